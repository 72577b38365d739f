/*
 * Tests how the patrol tab handles caches left by an earlier patrol. seed writes the preferences a
 * dead process leaves behind: status "patroling", a trail, a task id, a start point and an elapsed
 * time. launch starts MainActivity, and answer taps start and clicks a button in the dialog that
 * follows. The tests then check the map, the timer, the server's task record and which caches
 * remain. newTask calls the start endpoint directly, so the server knows the task id that is
 * seeded.
 */
package cc.telsafen.riverPatrol.patrol;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import cc.telsafen.riverPatrol.AppTestBase;
import cc.telsafen.riverPatrol.MainActivity;
import cc.telsafen.riverPatrol.R;
import cc.telsafen.riverPatrol.Service.TimeService;
import cc.telsafen.riverPatrol.comm.Constants;
import cc.telsafen.riverPatrol.comm.UrlConstants;
import cc.telsafen.riverPatrol.comm.base.BasePatrolCacheReq;
import cc.telsafen.riverPatrol.server.StubServer;
import cc.telsafen.riverPatrol.utils.SharedPreferencesUtils;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.Polyline;
import com.fishcoo.neardoo.mycorelib.view.dialog.IosNormalDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Unfinished, offline-ended and back-key-ended patrols, through the patrol tab. */
public class PatrolCacheTest extends AppTestBase {

    /**
     * The elapsed time seed stores; after continuing, one second on the looper should show
     * 00时01分06秒.
     */
    private static final String CACHED_TIME = "00时01分05秒";

    @Test
    public void continueRedrawsCachedTrailAndCountsOnFromCachedTime() throws Exception {
        int task = newTask();
        seed(task, 3);
        MainActivity activity = launch();
        answer(activity, "继续");
        AMap map = ((MapView) activity.findViewById(R.id.map)).getMap();
        // A line of 3 points shows that the three cached points were drawn as one trail.
        waitFor("the cached trail", () -> longestLine(map) == 3);
        boolean startMarker = false;
        for (Marker marker : map.getMapScreenMarkers()) {
            // |= keeps the flag true once any marker sits on the cached start point.
            startMarker |= marker.getPosition().equals(new LatLng(LAT, LNG));
        }
        assertTrue(startMarker);
        assertTrue(activity.findViewById(R.id.iv_patrol_end).isShown());
        assertFalse(activity.findViewById(R.id.iv_patrol_start).isShown());

        // Robolectric only records the service start, so the test builds and starts TimeService
        // itself from that intent.
        Intent timer = shadowOf(app).getNextStartedService();
        assertEquals(TimeService.class.getName(), timer.getComponent().getClassName());
        Robolectric.buildService(TimeService.class, timer).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second of looper time moves the display from the cached 00时01分05秒 to 00时01分06秒.
        assertEquals("巡河(渠)时长：00时01分06秒", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());

        // A new fix goes on after the cached points; the end closes the cached task.
        fix(LAT + 0.003, LNG + 0.003);
        confirmEnd(activity);
        waitFor("the end", () -> closed(task));
        // 3 cached points plus the new fix give 4 points, and the first uploaded point is the
        // cached one at LAT.
        assertEquals(4, trails(task).size());
        assertEquals(LAT, trails(task).get(0).getAsJsonObject().get("lat").getAsDouble(), 1e-9);
    }

    @Test
    public void continueWithoutCachedStartPointRedrawsTrail() throws Exception {
        seed(newTask(), 3);
        // Only the start-point file is cleared: the trail still redraws, but no start marker is
        // placed.
        SharedPreferencesUtils.clear(app, Constants.SP_FILE_NAME_FOR_TRAIL_START_POINT_CACHE);
        MainActivity activity = launch();
        answer(activity, "继续");
        AMap map = ((MapView) activity.findViewById(R.id.map)).getMap();
        waitFor("the cached trail", () -> longestLine(map) == 3);
        assertTrue(map.getMapScreenMarkers().isEmpty());
        assertTrue(activity.findViewById(R.id.iv_patrol_end).isShown());
    }

    @Test
    public void endPreviousUploadsCachedTrailAndDropsAShortOne() throws Exception {
        int task = newTask();
        seed(task, 3);
        MainActivity activity = launch();
        answer(activity, "结束上一次");
        // The success toast is the sign that the upload's answer has been handled.
        waitFor("the upload", () -> "成功上报巡河(渠)记录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(closed(task));
        assertEquals(3, trails(task).size());
        assertCachesCleared();

        // A second run with a one-point trail checks that such a trail is dropped rather than
        // uploaded.
        int shortTask = newTask();
        seed(shortTask, 1);
        answer(activity, "结束上一次");
        newTask(); // a server round trip
        shadowOf(getMainLooper()).idle();
        // The one-point trail never closes its task, yet the caches are cleared as after a full
        // upload.
        assertFalse(closed(shortTask));
        assertCachesCleared();
    }

    @Test
    public void refusedEndShowsServerMessageAndKeepsTrail() throws Exception {
        // This test never calls newTask, so the server holds no task 99 and refuses to end it with
        // 巡河任务不存在.
        seed(99, 3);
        MainActivity activity = launch();
        answer(activity, "继续");
        AMap map = ((MapView) activity.findViewById(R.id.map)).getMap();
        waitFor("the cached trail", () -> longestLine(map) == 3);
        confirmEnd(activity);
        waitFor("the refusal", () -> "巡河任务不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, cachedTrail().size());
        // After the refusal the trail stays and the status is endPatrol, the state from which the
        // connectivity broadcast below tries again.
        assertEquals("endPatrol", pref(Constants.SP_KEY_PATROL_STATUS, "", Constants.SP_FILE_NAME_FOR_IS_KILL_PROCESS));

        // The automatic upload is refused the same way: the trail stays for a later try.
        ShadowToast.reset();
        // ShadowToast.reset just above makes the wait below see only a toast from this new
        // attempt.
        connectivityChanged();
        waitFor("the refused upload", () -> "巡河任务不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, cachedTrail().size());
    }

    @Test
    public void failedUploadOfPreviousPatrolLeavesNextPatrolEndingNormally() throws Exception {
        seed(newTask(), 3);
        MainActivity activity = launch();
        // With the server stopped, ending the earlier patrol fails with the network-error toast,
        // and the three-point trail stays cached.
        server.stop();
        answer(activity, "结束上一次");
        waitFor("the network error", () -> "网络异常,请稍后".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, cachedTrail().size());

        // A new server has new URLs, so MAIN is pointed at it again.
        server = new StubServer(0, 0);
        server.start();
        UrlConstants.MAIN = server.baseUrl();
        patrolTwoPoints(activity);
        confirmEnd(activity);
        waitFor("the start button back", () -> activity.findViewById(R.id.iv_patrol_start).isShown());
        // The start button returning together with the timer text hiding shows that the new patrol
        // ended fully.
        assertFalse(activity.findViewById(R.id.tv_time).isShown());
    }

    @Test
    public void offlineEndedPatrolIsUploadedWhenNetworkReturns() throws Exception {
        int task = newTask();
        seed(task, 3);
        MainActivity activity = launch();
        // Still patrolling: a network change sends nothing.
        connectivityChanged();
        newTask(); // a server round trip
        shadowOf(getMainLooper()).idle();
        // No toast at all means nothing was uploaded or refused while the status was still
        // patroling.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(closed(task));

        setOnline(false);
        answer(activity, "结束上一次");
        // Offline, the answer is handled without a request, so the toast is already shown when
        // answer returns.
        assertEquals("网络异常，已保存巡河(渠)记录在本地", ShadowToast.getTextOfLatestToast());
        assertEquals(3, cachedTrail().size());
        // The elapsed time and the endPatrol status are kept along with the trail for the later
        // upload.
        assertEquals(CACHED_TIME, pref(Constants.SP_KEY_PATROL_TIME, "", Constants.SP_FILE_NAME_FOR_TIME_PERIOD));
        assertEquals("endPatrol", pref(Constants.SP_KEY_PATROL_STATUS, "", Constants.SP_FILE_NAME_FOR_IS_KILL_PROCESS));
        assertFalse(closed(task));

        setOnline(true);
        // Back online, the broadcast uploads the saved three-point trail to the cached task and
        // then clears the caches.
        connectivityChanged();
        waitFor("the automatic upload", () -> "自动上传巡河(渠)记录成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, trails(task).size());
        assertCachesCleared();
    }

    @Test
    public void backKeyEndsPatrolThenExits() throws Exception {
        MainActivity activity = launch();
        fix(LAT, LNG);
        // Not patrolling: back does nothing.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertNull(dialogWith(activity, "确定"));
        assertFalse(activity.isFinishing());

        // A temporary SecurityManager turns System.exit into a SecurityException carrying the
        // status, and allows every other permission check. The old manager is restored in finally
        // even if an assertion fails.
        SecurityManager old = System.getSecurityManager();
        String exit = null;
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        // task stays 0 if an exception leaves the try block before the second patrolTwoPoints
        // returns.
        int task = 0;
        try {
            // A normal end after that back press stays in the app.
            patrolTwoPoints(activity);
            confirmEnd(activity);
            waitFor("the start button back", () -> activity.findViewById(R.id.iv_patrol_start).isShown());

            task = patrolTwoPoints(activity);
            activity.onBackPressed();
            shadowOf(getMainLooper()).idle();
            click(dialogWith(activity, "确定").getView(), "确定");
            // The condition never holds, so the loop keeps running the looper until the exit
            // throws out of it, or it fails after 10 s.
            waitFor("System.exit", () -> false);
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            System.setSecurityManager(old);
        }
        // exit 0 shows System.exit(0) ran. The task was closed with the two fixes recorded after
        // the start; the fix taken before the start is not part of the trail.
        assertEquals("exit 0", exit);
        assertTrue(activity.isFinishing());
        assertEquals("endPatrol", pref(Constants.SP_KEY_PATROL_STATUS, "", Constants.SP_FILE_NAME_FOR_IS_KILL_PROCESS));
        assertTrue(closed(task));
        assertEquals(2, trails(task).size());
    }

    private static MainActivity launch() {
        // setup() creates, starts, resumes and shows the activity, so its views can be found and
        // clicked.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts a patrol with the start button and records two more fixes; returns its task id. */
    private int patrolTwoPoints(MainActivity activity) throws Exception {
        fix(LAT, LNG);
        activity.findViewById(R.id.iv_patrol_start).performClick();
        // Waits because the end button appears only after the server has answered the start
        // request.
        waitFor("the patrol to start", () -> activity.findViewById(R.id.iv_patrol_end).isShown());
        fix(LAT + 0.001, LNG + 0.001);
        fix(LAT + 0.002, LNG + 0.002);
        // The app caches the task id the server returned; reading it back tells the caller which
        // server task to check.
        return (Integer) pref(Constants.SP_KEY_TRAIL_TASK_ID, 0, Constants.SP_FILE_NAME_TRAIL_TASK_ID_CACHE);
    }

    /** Taps the end button and confirms. */
    private static void confirmEnd(MainActivity activity) {
        // Idling first adds the confirm dialog, so dialogWith can find it.
        activity.findViewById(R.id.iv_patrol_end).performClick();
        shadowOf(getMainLooper()).idle();
        click(dialogWith(activity, "确定").getView(), "确定");
    }

    /** A task the server knows, started as the app starts one. */
    private int newTask() throws Exception {
        // Uses the same start endpoint and token as the app, so the server records an open task;
        // its id is data.id in the JSON answer.
        URL url = new URL(server.baseUrl() + "app/patrol/start?token=" + TOKEN);
        try (InputStreamReader in = new InputStreamReader(url.openStream(), "UTF-8")) {
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("data").get("id").getAsInt();
        }
    }

    /** The caches an unfinished patrol leaves behind when the process dies. */
    private void seed(int task, int points) {
        List<BasePatrolCacheReq> trail = new ArrayList<>();
        for (int i = 0; i < points; i++) {
            BasePatrolCacheReq point = new BasePatrolCacheReq();
            // Points step 0.001 degrees on both axes from LAT/LNG and are 3 s apart from a fixed
            // epoch-millisecond base. The first point equals the cached start point.
            point.setLat(LAT + i * 0.001);
            point.setLng(LNG + i * 0.001);
            point.setTime(String.valueOf(1700000000000L + i * 3000));
            trail.add(point);
        }
        // Status "patroling" is the seeded state in which tapping start brings up the
        // unfinished-patrol dialog in these tests.
        SharedPreferencesUtils.setParam(app, Constants.SP_KEY_PATROL_STATUS, "patroling", Constants.SP_FILE_NAME_FOR_IS_KILL_PROCESS);
        SharedPreferencesUtils.setDataList(app, Constants.SP_KEY_TRAIL_DATA, trail, Constants.SP_FILE_NAME_FOR_TRAIL_CACHE);
        SharedPreferencesUtils.setParam(app, Constants.SP_KEY_TRAIL_TASK_ID, task, Constants.SP_FILE_NAME_TRAIL_TASK_ID_CACHE);
        // The start coordinates are stored as strings, so they must be read back with a String
        // default.
        SharedPreferencesUtils.setParam(app, Constants.SP_KEY_TRAIL_START_LAT_CACHE, String.valueOf(LAT), Constants.SP_FILE_NAME_FOR_TRAIL_START_POINT_CACHE);
        SharedPreferencesUtils.setParam(app, Constants.SP_KEY_TRAIL_START_LNG_CACHE, String.valueOf(LNG), Constants.SP_FILE_NAME_FOR_TRAIL_START_POINT_CACHE);
        SharedPreferencesUtils.setParam(app, Constants.SP_KEY_PATROL_TIME, CACHED_TIME, Constants.SP_FILE_NAME_FOR_TIME_PERIOD);
    }

    /** Taps start and answers the unfinished-patrol dialog. */
    private static void answer(MainActivity activity, String button) {
        activity.findViewById(R.id.iv_patrol_start).performClick();
        shadowOf(getMainLooper()).idle();
        // The button text picks the answer, for example 继续 or 结束上一次.
        click(dialogWith(activity, button).getView(), button);
    }

    private static IosNormalDialog dialogWith(MainActivity activity, String text) {
        // Returns the first added dialog whose view holds a shown view with exactly this text, or
        // null if there is none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof IosNormalDialog && fragment.isAdded() && fragment.getView() != null
                    && findText(fragment.getView(), text) != null) {
                return (IosNormalDialog) fragment;
            }
        }
        return null;
    }

    private void connectivityChanged() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling runs the receivers that the broadcast reached.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The point count of the longest polyline on the map, or 0 when there is none.
     */
    private static int longestLine(AMap map) {
        int longest = 0;
        for (Polyline line : map.getPolylines()) {
            longest = Math.max(longest, line.getPoints().size());
        }
        return longest;
    }

    private boolean closed(int task) {
        // task must be an id the server holds, or get returns null and this line throws.
        return server.tasks().get(task).get("closed").getAsBoolean();
    }

    private JsonArray trails(int task) {
        return server.tasks().get(task).getAsJsonArray("trails");
    }

    private List<BasePatrolCacheReq> cachedTrail() {
        return SharedPreferencesUtils.getDataList(app, Constants.SP_KEY_TRAIL_DATA, Constants.SP_FILE_NAME_FOR_TRAIL_CACHE);
    }

    /**
     * The state after a patrol has been fully handled: no trail, no elapsed time, and status
     * endPatrol.
     */
    private void assertCachesCleared() {
        assertTrue(cachedTrail().isEmpty());
        assertEquals("", pref(Constants.SP_KEY_PATROL_TIME, "", Constants.SP_FILE_NAME_FOR_TIME_PERIOD));
        assertEquals("endPatrol", pref(Constants.SP_KEY_PATROL_STATUS, "", Constants.SP_FILE_NAME_FOR_IS_KILL_PROCESS));
    }
}
