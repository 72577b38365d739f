/*
 * Drives PatrolFragment through MainActivity. It covers starting a patrol while offline, with the
 * server down and with a working server, the timer and trail drawing during a patrol, and ending
 * with cancel, with two points, with one point, and offline. Each test opens the activity online,
 * takes the fragment's view and feeds GPS fixes. Results are read from the views, the map's
 * markers and polylines, the stored preferences and the server's task records.
 */
package cc.telsafen.riverPatrol.patrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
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
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PatrolFragmentTest extends AppTestBase {

    /**
     * Two fixes north of the start, used to check trail order, line segments and uploaded values.
     */
    private static final LatLng P1 = new LatLng(LAT + 0.001, LNG);
    private static final LatLng P2 = new LatLng(LAT + 0.002, LNG + 0.001);

    private MainActivity activity;
    private View root;

    /**
     * root comes from the PatrolFragment among the activity's fragments, and view() and map() need
     * it to be set.
     */
    private void open() {
        setOnline(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PatrolFragment) {
                root = f.getView();
            }
        }
    }

    private AMap map() {
        return ((MapView) root.findViewById(R.id.map)).getMap();
    }

    private View view(int id) {
        return root.findViewById(id);
    }

    /**
     * "" means no status has been stored yet, as before any patrol has started.
     */
    private String status() {
        return String.valueOf(pref(Constants.SP_KEY_PATROL_STATUS, "", Constants.SP_FILE_NAME_FOR_IS_KILL_PROCESS));
    }

    /**
     * The task id the app cached from the server's start answer; 0 when none is cached.
     */
    private int cachedTaskId() {
        return (Integer) pref(Constants.SP_KEY_TRAIL_TASK_ID, 0, Constants.SP_FILE_NAME_TRAIL_TASK_ID_CACHE);
    }

    private List<BasePatrolCacheReq> trail() {
        return SharedPreferencesUtils.getDataList(app, Constants.SP_KEY_TRAIL_DATA, Constants.SP_FILE_NAME_FOR_TRAIL_CACHE);
    }

    private void fix(LatLng p) {
        fix(p.latitude, p.longitude);
    }

    /** A fix for the helper, then the start button, until the server's 205 has been handled. */
    private void startPatrol() throws Exception {
        // The fix before the start gives the app the position that becomes the task's start point
        // and start marker.
        fix(LAT, LNG);
        view(R.id.iv_patrol_start).performClick();
        // Status patroling in the preferences marks the start as handled.
        waitFor("the patrol start", () -> "patroling".equals(status()));
    }

    /** Taps the end button and answers the confirm dialog with the given button. */
    private void endPatrol(String button) {
        view(R.id.iv_patrol_end).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IosNormalDialog shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The dialog is found by its question text; without a break, the last match wins if
            // there is more than one.
            if (f instanceof IosNormalDialog && f.isAdded() && findText(f.getView(), "您确认要结束本次巡河(渠)吗？") != null) {
                shown = (IosNormalDialog) f;
            }
        }
        assertNotNull("the end confirm dialog", shown);
        // Both answers must be offered; the button argument picks which one is clicked.
        assertNotNull(findText(shown.getView(), "取消"));
        click(shown.getView(), button);
    }

    /**
     * The counts must match, and trail point i must equal points[i] exactly.
     */
    private static void assertPoints(List<BasePatrolCacheReq> trail, LatLng... points) {
        assertEquals(points.length, trail.size());
        for (int i = 0; i < points.length; i++) {
            assertEquals(points[i], new LatLng(trail.get(i).getLat(), trail.get(i).getLng()));
        }
    }

    @Test
    public void startPatrolCachesServerTaskAndShowsPatrolScreen_notOfflineOrServerDown() throws Exception {
        open();
        fix(LAT, LNG);
        View start = view(R.id.iv_patrol_start);

        setOnline(false);
        start.performClick();
        // Offline, the app refuses before sending any request, so the toast is already there
        // without waiting.
        assertEquals("请检查网络连接是否正常！", ShadowToast.getTextOfLatestToast());

        setOnline(true);
        // With the server down the request fails: no task is created, the start button stays, and
        // no status is stored.
        server.stop();
        start.performClick();
        waitFor("the network error toast", () -> "网络异常,请稍后".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.tasks().isEmpty());
        assertTrue(start.isShown());
        assertEquals("", status());

        // A new server has new URLs, so both URL fields are set again.
        server = new StubServer(0, 0);
        server.start();
        UrlConstants.MAIN = server.baseUrl();
        UrlConstants.WEB_SOCKET_URL = server.wsUrl();
        start.performClick();
        waitFor("the patrol start", () -> "patroling".equals(status()));

        assertEquals(1, server.tasks().size());
        // The only task, since only one start has succeeded.
        int id = server.tasks().keySet().iterator().next();
        JsonObject task = server.tasks().get(id);
        assertEquals(id, cachedTaskId());
        assertEquals(LAT, task.get("lat").getAsDouble(), 1e-9);
        assertFalse(task.get("closed").getAsBoolean());
        // One marker, at the position of the fix taken before the start.
        List<Marker> markers = map().getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertEquals(new LatLng(LAT, LNG), markers.get(0).getPosition());
        assertFalse(start.isShown());
        assertTrue(view(R.id.ll_patroling).isShown());
        assertTrue(view(R.id.tv_time).isShown());
        assertNotNull(startedTimeService());
    }

    /**
     * Drains the recorded started-service intents until one for TimeService. Intents taken before
     * it are consumed and not seen again.
     */
    private Intent startedTimeService() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (TimeService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void patrolTimerShowsAndCachesTimeAndFixesDrawAndCacheTrail() throws Exception {
        open();
        startPatrol();
        TextView time = (TextView) view(R.id.tv_time);

        Intent service = startedTimeService();
        assertNotNull(service);
        // Robolectric does not run started services, so the test creates and starts TimeService
        // itself.
        Robolectric.buildService(TimeService.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String shown = String.valueOf(pref(Constants.SP_KEY_PATROL_TIME, "", Constants.SP_FILE_NAME_FOR_TIME_PERIOD));
        // After one second of looper time, the cached elapsed time shows zero minutes and a
        // single-digit second, and the view shows the same text with its prefix.
        assertTrue(shown, shown.matches("00时00分0\\d秒"));
        assertEquals("巡河(渠)时长：" + shown, time.getText().toString());

        fix(P1);
        fix(P2);
        // The trail holds only the fixes after the start, not the start fix itself.
        assertPoints(trail(), P1, P2);
        List<Polyline> lines = map().getPolylines();
        assertEquals(2, lines.size());
        // Each fix adds a two-point segment from the previous point: start to P1, then P1 to P2.
        assertEquals(Arrays.asList(new LatLng(LAT, LNG), P1), lines.get(0).getPoints());
        assertEquals(Arrays.asList(P1, P2), lines.get(1).getPoints());
    }

    @Test
    public void endPatrolWithTrailClosesServerTaskAndClearsCaches_cancelDoesNothing() throws Exception {
        open();
        startPatrol();
        fix(P1);
        fix(P2);
        final int id = cachedTaskId();

        // Cancel leaves everything as it was: still patrolling, the trail kept and the task open.
        endPatrol("取消");
        assertTrue(view(R.id.ll_patroling).isShown());
        assertEquals("patroling", status());
        assertPoints(trail(), P1, P2);
        assertFalse(server.tasks().get(id).get("closed").getAsBoolean());

        endPatrol("确定");
        // The closed task and the reset screen are awaited separately, since both follow the
        // server's answer.
        waitFor("the server's task closed", () -> server.tasks().get(id).get("closed").getAsBoolean());
        waitFor("the start button back", () -> view(R.id.iv_patrol_start).isShown());
        // The server received the trail points in order, P1 first and P2 second.
        JsonArray points = server.tasks().get(id).getAsJsonArray("trails");
        assertEquals(2, points.size());
        assertEquals(P1.latitude, points.get(0).getAsJsonObject().get("lat").getAsDouble(), 1e-9);
        assertEquals(P2.longitude, points.get(1).getAsJsonObject().get("lng").getAsDouble(), 1e-9);
        assertTrue(trail().isEmpty());
        assertEquals("endPatrol", status());
        assertFalse(view(R.id.ll_patroling).isShown());
        assertFalse(view(R.id.tv_time).isShown());
    }

    @Test
    public void endPatrolWithOnePointEndsLocallyAndOfflineEndKeepsCaches() throws Exception {
        open();
        startPatrol();
        fix(P1);
        int first = cachedTaskId();
        endPatrol("确定");
        // With a single point the end completes at once without waiting for the server, and the
        // caches are cleared.
        assertTrue(view(R.id.iv_patrol_start).isShown());
        assertFalse(view(R.id.ll_patroling).isShown());
        assertTrue(trail().isEmpty());
        assertEquals("endPatrol", status());

        startPatrol();
        int second = cachedTaskId();
        // The second start gets a new server task.
        assertNotEquals(first, second);
        // by now a request for the first task would have been answered
        assertFalse(server.tasks().get(first).get("closed").getAsBoolean());
        fix(P1);
        fix(P2);
        // Offline, the end keeps the two-point trail, sets status endPatrol and keeps the task id
        // for a later upload, while the server's task stays open.
        setOnline(false);
        endPatrol("确定");
        assertEquals("网络异常，已保存巡河(渠)记录到本地", ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.iv_patrol_start).isShown());
        assertEquals("endPatrol", status());
        assertPoints(trail(), P1, P2);
        assertEquals(second, cachedTaskId());
        assertFalse(server.tasks().get(second).get("closed").getAsBoolean());
    }
}
