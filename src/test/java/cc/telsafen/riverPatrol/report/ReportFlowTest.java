/*
 * Robolectric tests of the report tab that MainActivity hosts through ReportFragment, and of the
 * screens it opens: the RepLocActivity place picker, the ReportContentActivity and
 * ReportContentSrcActivity forms, ReportSuccessActivity, and the web record pages. Tab tests must
 * call openReportTab first; it sets main, tab and map, which moveMap and text then use. Tests move
 * the camera, deliver activity results by hand, and check the tab's name and address text, the
 * JSON reports the server recorded, and the record pages fetched over HTTP.
 */
package cc.telsafen.riverPatrol.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.telsafen.riverPatrol.AppTestBase;
import cc.telsafen.riverPatrol.MainActivity;
import cc.telsafen.riverPatrol.R;
import cc.telsafen.riverPatrol.comm.Constants;
import cc.telsafen.riverPatrol.patrol.PatrolRecordWvActivity;
import cc.telsafen.riverPatrol.utils.SharedPreferencesUtils;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReportFlowTest extends AppTestBase {

    /**
     * The detail address expected for LAT/LNG, checked on the tab, in intents and on the success
     * screen.
     */
    private static final String ADDRESS = "浙江省临澜市澜川县滨河路与人民路交叉口";
    /** 澜溪水闸. */
    private static final LatLng SLUICE = new LatLng(29.6089, 119.4513);

    /**
     * Set by openReportTab and null before it runs.
     */
    private MainActivity main;
    private View tab;
    private AMap map;

    /** The launcher on the report tab, its map loaded. */
    private void openReportTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(android.R.id.content), "上报");
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ReportFragment) {
                tab = f.getView();
            }
        }
        map = ((MapView) tab.findViewById(R.id.map)).getMap();
    }

    private void moveMap(LatLng to) {
        // Zoom is fixed at 18. The idle lets the tab react to the move before its text is read.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(to, 18));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private static void assertAt(LatLng expected, CameraPosition camera) {
        // A looser tolerance, 1e-6, than the 1e-9 used for extras.
        assertEquals(expected.latitude, camera.target.latitude, 1e-6);
        assertEquals(expected.longitude, camera.target.longitude, 1e-6);
    }

    /** Launches the record screen the intent names and returns its page, fetched from the loaded url. */
    private String recordPage(Intent started, Class<? extends Activity> expected) throws Exception {
        assertEquals(expected.getName(), started.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(expected, started).setup().get();
        // The page URL is read from the WebView shadow. It must start with the server's base URL
        // and end with the token query.
        String url = shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl()) && url.endsWith("?token=" + TOKEN));
        // The page is fetched with a real OkHttp request to that URL; body().string() reads the
        // whole body.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    @Test
    public void reportTabNamesTheMapCentreAfterEachMove() throws Exception {
        openReportTab();
        moveMap(new LatLng(LAT, LNG));
        assertEquals("澜溪大桥", text(R.id.tv_loc_name));
        assertEquals(ADDRESS, text(R.id.tv_loc_address));

        // about 2.3 km north of 北渠翻水站, the nearest place
        moveMap(new LatLng(29.642, 119.456));
        // 2.3 km from the nearest place, the name gets the "(附近)" suffix and that place's address.
        assertEquals("北渠翻水站(附近)", text(R.id.tv_loc_name));
        assertEquals("浙江省临澜市澜川县北渠路9号", text(R.id.tv_loc_address));

        click(tab, "上报记录");
        assertEquals(ReportRecordWvActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void placePickedFromListReachesReportTab() throws Exception {
        SharedPreferencesUtils.setParam(app, Constants.SP_KEY_CUR_CITY, "临澜市", Constants.SP_FILE_NAME);
        openReportTab();
        // Until the map centre is known, the place row and the report button wait for it.
        tab.findViewById(R.id.ll_report_loc).performClick();
        tab.findViewById(R.id.tv_to_report_content).performClick();
        // A null peek means neither tap started an activity before the map centre was known.
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        moveMap(new LatLng(LAT, LNG));
        tab.findViewById(R.id.ll_report_loc).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LAT, started.getDoubleExtra("lat", 0), 1e-9);

        Activity picker = Robolectric.buildActivity(RepLocActivity.class, started).setup().get();
        final ListView list = picker.findViewById(R.id.lv_search_content);
        // The adapter is set asynchronously, so the wait is on its presence. 14 nearby places
        // follow, 澜溪大桥 first.
        waitFor("nearby places", () -> list.getAdapter() != null);
        assertEquals(14, list.getAdapter().getCount());
        assertEquals("澜溪大桥", ((Map<?, ?>) list.getAdapter().getItem(0)).get("name"));

        ((EditText) picker.findViewById(R.id.et_search)).setText("水闸");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Constants.ATY_RESULT_CODE, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("澜溪水闸", result.getStringExtra("name"));
        assertEquals(SLUICE.latitude, result.getDoubleExtra("lat", 0), 1e-9);

        // The picker's result is delivered by hand. After idling, the camera is on 澜溪水闸 and the
        // name is the picked one.
        shadowOf(main).receiveResult(started, Constants.ATY_RESULT_CODE, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertAt(SLUICE, map.getCameraPosition());
        assertEquals("澜溪水闸", text(R.id.tv_loc_name));
        // the list's address (no district), not a fresh geocode of the new centre
        assertEquals("浙江省临澜市滨河路西段1号", text(R.id.tv_loc_address));
    }

    @Test
    public void reportIsSentAndItsPlaceComesBackToReportTab() throws Exception {
        openReportTab();
        moveMap(new LatLng(LAT, LNG));
        tab.findViewById(R.id.tv_to_report_content).performClick();
        // The content intent carries the tab's current name and address.
        Intent contentIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("澜溪大桥", contentIntent.getStringExtra("locationName"));
        assertEquals(ADDRESS, contentIntent.getStringExtra("detailAddress"));
        // the first move after leaving keeps the name, the next one geocodes
        moveMap(SLUICE);
        assertEquals("澜溪大桥", text(R.id.tv_loc_name));
        moveMap(SLUICE);
        // The second identical move does change the name, so it is the count of moves that
        // matters, not the position.
        assertEquals("澜溪水闸", text(R.id.tv_loc_name));

        final ReportContentActivity content = Robolectric.buildActivity(ReportContentActivity.class, contentIntent).setup().get();
        View root = content.findViewById(android.R.id.content);
        // With nothing filled in, the type error is shown first.
        click(root, "提交");
        assertEquals("问题类型不能为空，请选择问题类型", ShadowToast.getTextOfLatestToast());

        ((View) findText(root, "问题类型：").getParent()).performClick();
        waitFor("the type wheel", () -> picker() != null);
        // Confirming the wheels untouched gives "河道保洁-漂浮物", sent as typeId 11.
        click(picker().getWindow().getDecorView(), "确定");
        assertEquals("河道保洁-漂浮物", ((TextView) content.findViewById(R.id.tv_issue_type)).getText().toString());
        click(root, "提交");
        assertEquals("问题内容不能为空，请输入问题内容", ShadowToast.getTextOfLatestToast());

        ((EditText) content.findViewById(R.id.et_issue_content)).setText("桥墩下有漂浮垃圾");
        RecyclerView photos = content.findViewById(R.id.recycler);
        // With no photos yet, the first child of the list opens the gallery.
        photos.getChildAt(0).performClick();
        Intent gallery = shadowOf(content).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File photo = File.createTempFile("issue", ".jpg");
        photo.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        // A single photo comes back through setData rather than ClipData.
        shadowOf(content).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();

        click(root, "提交");
        // Two waits: first for the server to hold the report, then for the success screen to be
        // launched.
        waitFor("the report", () -> !server.reports().isEmpty());
        waitFor("the success screen", () -> shadowOf(content).peekNextStartedActivityForResult() != null);
        assertEquals(1, server.reports().size());
        JsonObject report = server.reports().get(0);
        assertEquals("桥墩下有漂浮垃圾", report.get("note").getAsString());
        assertEquals(11, report.get("typeId").getAsInt());
        assertEquals("澜溪大桥", report.get("locationName").getAsString());
        assertEquals("澜溪镇", report.get("area").getAsString());
        assertEquals(1, report.getAsJsonArray("imgIds").size());
        assertEquals(1, server.uploadNames().size());

        Intent successIntent = shadowOf(content).getNextStartedActivityForResult().intent;
        assertEquals(ReportSuccessActivity.class.getName(), successIntent.getComponent().getClassName());
        assertEquals("澜溪大桥", successIntent.getStringExtra("name"));
        assertEquals(ADDRESS, successIntent.getStringExtra("address"));
        assertEquals(LNG, successIntent.getDoubleExtra("lng", 0), 1e-9);

        Activity success = Robolectric.buildActivity(ReportSuccessActivity.class, successIntent).setup().get();
        click(success.findViewById(android.R.id.content), "返回");
        assertTrue(success.isFinishing());
        assertTrue(content.isFinishing());
        // The content screen's own result code and intent are passed to main. The tab then shows
        // 澜溪大桥 and its address again, and the camera is back on LAT/LNG.
        shadowOf(main).receiveResult(contentIntent, shadowOf(content).getResultCode(), shadowOf(content).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("澜溪大桥", text(R.id.tv_loc_name));
        assertEquals(ADDRESS, text(R.id.tv_loc_address));
        assertAt(new LatLng(LAT, LNG), map.getCameraPosition());
        // The next move renames at once.
        moveMap(SLUICE);
        assertEquals("澜溪水闸", text(R.id.tv_loc_name));

        // 查看我的上报 on a second success screen opens my records, which list the report
        Activity again = Robolectric.buildActivity(ReportSuccessActivity.class, successIntent).setup().get();
        click(again.findViewById(android.R.id.content), "查看我的上报");
        assertTrue(again.isFinishing());
        String page = recordPage(shadowOf(again).getNextStartedActivity(), ReportRecordWvActivity.class);
        assertTrue(page, page.contains("桥墩下有漂浮垃圾") && page.contains("澜溪大桥"));
    }

    @Test
    public void reportsFarFromAnyRoadGoOutWithTheirTypeAndAnEmptyArea() throws Exception {
        // Both screens go through the same steps.
        for (Class<? extends Activity> screen : Arrays.asList(ReportContentActivity.class, ReportContentSrcActivity.class)) {
            Intent intent = new Intent(app, screen).putExtra("lat", FAR_LAT).putExtra("lng", FAR_LNG)
                    .putExtra("locationName", "龙潭坑口").putExtra("detailAddress", "浙江省临澜市澜川县龙潭坑上游");
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ((View) activity.findViewById(R.id.tv_issue_type).getParent()).performClick();
            waitFor("the type wheel", () -> picker() != null);
            click(picker().getWindow().getDecorView(), "确定");
            ((EditText) activity.findViewById(R.id.et_issue_content)).setText("水库边有垃圾");
            // The report count is taken before each submit, so each pass waits for and reads its
            // own report. The screen's simple name labels any failed assertion.
            int sent = server.reports().size();
            click(activity.findViewById(android.R.id.content), "提交");
            waitFor("the report", () -> server.reports().size() > sent);
            JsonObject report = server.reports().get(sent);
            assertEquals(screen.getSimpleName(), 11, report.get("typeId").getAsInt());
            assertEquals("", report.get("area").getAsString());
        }
    }

    /**
     * Returns the first shown dialog that is still showing and contains "确定", or null, so it can
     * serve as a wait condition.
     */
    private static Dialog picker() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && findText(dialog.getWindow().getDecorView(), "确定") != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void patrolRecordPageListsStartedPatrol() throws Exception {
        setOnline(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_patrol_start).performClick();
        // Waits until the server has a task, then takes its id.
        waitFor("the patrol task", () -> !server.tasks().isEmpty());
        int id = server.tasks().keySet().iterator().next();

        click(main.findViewById(android.R.id.content), "巡河(渠)记录");
        String page = recordPage(shadowOf(main).getNextStartedActivity(), PatrolRecordWvActivity.class);
        // The record page must list that id in a table cell and show the state "进行中".
        assertTrue(page, page.contains("<td>" + id + "</td>") && page.contains("进行中"));
    }

    @Test
    public void olderReportScreenPreviewsPointZoomsAndChecksType() throws Exception {
        Intent intent = new Intent(app, ReportContentSrcActivity.class)
                .putExtra("lat", LAT).putExtra("lng", LNG)
                .putExtra("locationName", "澜溪大桥").putExtra("detailAddress", ADDRESS);
        Activity screen = Robolectric.buildActivity(ReportContentSrcActivity.class, intent).setup().get();
        View root = screen.findViewById(android.R.id.content);
        AMap srcMap = ((MapView) screen.findViewById(R.id.map)).getMap();
        // The form shows exactly one marker, titled "issuePoint", at LAT, with the camera on it at
        // zoom 18.
        List<Marker> markers = srcMap.getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertEquals("issuePoint", markers.get(0).getTitle());
        assertEquals(LAT, markers.get(0).getPosition().latitude, 1e-9);
        assertAt(new LatLng(LAT, LNG), srcMap.getCameraPosition());
        assertEquals(18f, srcMap.getCameraPosition().zoom, 0f);

        // Each "+" or "-" changes the zoom by one: 18, 19, then 18, then 17. "定位" then recentres
        // on the point.
        click(root, "+");
        assertEquals(19f, srcMap.getCameraPosition().zoom, 0f);
        click(root, "-");
        click(root, "-");
        assertEquals(17f, srcMap.getCameraPosition().zoom, 0f);
        click(root, "定位");
        assertAt(new LatLng(LAT, LNG), srcMap.getCameraPosition());

        ((EditText) screen.findViewById(R.id.et_issue_content)).setText("堤岸有裂缝");
        // A note without a type is refused. "取消" then closes the screen, and no report reaches the
        // server.
        click(root, "提交");
        assertEquals("问题类型不能为空，请选择问题类型", ShadowToast.getTextOfLatestToast());
        click(root, "取消");
        assertTrue(screen.isFinishing());
        assertTrue(server.reports().isEmpty());
    }
}
