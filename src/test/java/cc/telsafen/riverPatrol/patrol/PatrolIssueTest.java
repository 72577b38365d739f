/*
 * Robolectric tests of the issue flow during a patrol. The main screen starts a patrol and opens
 * PatrolIssueActivity with the current place in intent extras. The issue screen then takes a type
 * from a two-wheel dialog, photos from the gallery and a note, and submits them. Its result is
 * handed back to the main screen's map. Other tests drive PatrolRepLocActivity, the place picker,
 * through its list, search box, location button and camera moves, and check what it returns. Each
 * test reads what the inherited server recorded (reports, uploads, tasks) to confirm what was
 * sent.
 */
package cc.telsafen.riverPatrol.patrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cc.telsafen.riverPatrol.AppTestBase;
import cc.telsafen.riverPatrol.MainActivity;
import cc.telsafen.riverPatrol.R;
import cc.telsafen.riverPatrol.comm.Constants;
import cc.telsafen.riverPatrol.utils.SharedPreferencesUtils;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PatrolIssueTest extends AppTestBase {

    /**
     * Each test gets a fresh directory for the photo files it hands to the gallery result, and
     * JUnit deletes the directory afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs the tasks queued on the main looper, so that posted callbacks run before the next
     * assertion reads a view.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if no view
     * has that id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first walk that appends each NumberPicker in child order, so the first one found is
     * the first in the layout tree. It does not search inside a NumberPicker.
     */
    private static void collectPickers(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectPickers(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Taps the type row, waits for the server's types, turns the two wheels and taps 确定. */
    private static void chooseType(Activity activity, int parent, int child) throws Exception {
        ((View) activity.findViewById(R.id.tv_issue_type).getParent()).performClick();
        // The wheel dialog appears only after the types arrive, so each poll clears the list and
        // collects again. Without the clear, pickers from earlier polls would pile up; the wait
        // ends once exactly two are found.
        List<NumberPicker> wheels = new ArrayList<>();
        waitFor("the issue type wheel", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            wheels.clear();
            if (dialog != null && dialog.isShowing()) {
                collectPickers(dialog.getWindow().getDecorView(), wheels);
            }
            return wheels.size() == 2;
        });
        // NumberPicker.setValue does not call the change listener, so the listener is invoked by
        // hand, with old value 0, before the second wheel is set for the chosen parent.
        wheels.get(0).setValue(parent);
        shadowOf(wheels.get(0)).getOnValueChangeListener().onValueChange(wheels.get(0), 0, parent);
        wheels.get(1).setValue(child);
        // Looks up the latest dialog again instead of keeping one from the wait.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
    }

    private static void submit(Activity activity, String note) {
        ((EditText) activity.findViewById(R.id.et_issue_content)).setText(note);
        // Finds the submit button by its label anywhere under the content root, after the note is
        // written.
        click(activity.findViewById(android.R.id.content), "提交");
    }

    /** The rows as the list shows them: name, and whether the check mark is shown. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Each row comes from getView with no recycled view, so it is read as the adapter renders
        // it even if the ListView never laid it out. A visible iv_correct appends " ✓", for
        // example "澜溪大桥 ✓".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            boolean checked = row.findViewById(R.id.iv_correct).getVisibility() == View.VISIBLE;
            rows.add(((TextView) row.findViewById(R.id.poi_name)).getText() + (checked ? " ✓" : ""));
        }
        return rows;
    }

    /**
     * The centre must match to 1e-9 and the zoom must be exactly 18, the level the screens under
     * test are expected to jump to.
     */
    private static void assertCamera(AMap map, double lat, double lng) {
        assertEquals(lat, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(lng, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(18f, map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void issueReportedWhilePatrollingIsMarkedOnThePatrolMap() throws Exception {
        // Online mode is set before the activity is built, so the patrol start can reach the
        // server.
        setOnline(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.findViewById(android.R.id.content);
        // The fix is set before the start tap, and iv_find_iuess being shown is taken as the sign
        // that the patrol started.
        fix(LAT, LNG);
        root.findViewById(R.id.iv_patrol_start).performClick();
        waitFor("the patrol to start", () -> root.findViewById(R.id.iv_find_iuess).isShown());
        // With a single patrol started, the first task key is the new task's id.
        int taskId = server.tasks().keySet().iterator().next();
        // A second fix before the issue tap. The extras below must describe this spot, not the
        // start point.
        fix(29.6121, 119.4552);

        root.findViewById(R.id.iv_find_iuess).performClick();
        // Idling lets the click's startActivityForResult be recorded before it is read; getNext
        // also removes it from the queue.
        idle();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PatrolIssueActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(taskId, started.getIntExtra("taskId", 0));
        assertEquals("澜溪大桥", started.getStringExtra("locationName"));
        // "towmStreet" is spelled as the screens read it.
        assertEquals("澜溪镇", started.getStringExtra("towmStreet"));
        assertEquals("浙江省临澜市澜川县滨河路与人民路交叉口", started.getStringExtra("detailAddress"));

        // The issue screen is built from the exact intent the main screen sent.
        PatrolIssueActivity issue = Robolectric.buildActivity(PatrolIssueActivity.class, started).setup().get();
        assertEquals("澜溪大桥", text(issue, R.id.tv_patrol_loc_change));
        // Parent index 1 and child index 1 give "违法行为-违法排污", which the server later records as
        // typeId 22.
        chooseType(issue, 1, 1);
        assertEquals("违法行为-违法排污", text(issue, R.id.tv_issue_type));

        RecyclerView recycler = issue.findViewById(R.id.recycler);
        // The last child of the photo list is the tile that opens the gallery.
        recycler.getChildAt(recycler.getChildCount() - 1).findViewById(R.id.fiv).performClick();
        Intent gallery = shadowOf(issue).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File a = tmp.newFile("a.jpg");
        File b = tmp.newFile("b.jpg");
        Files.write(a.toPath(), new byte[]{1, 2, 3});
        Files.write(b.toPath(), new byte[]{4, 5});
        // Two URIs in one ClipData stand for a multi-select. Afterwards the adapter holds 3 items:
        // the two photos and the tile.
        ClipData clip = ClipData.newRawUri("photos", Uri.fromFile(a));
        clip.addItem(new ClipData.Item(Uri.fromFile(b)));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(issue).receiveResult(gallery, Activity.RESULT_OK, picked);
        assertEquals(3, recycler.getAdapter().getItemCount());

        submit(issue, "桥下有人排污");
        // The commit is asynchronous, so the test waits for the screen to finish instead of
        // asserting right away.
        waitFor("the report to be committed", issue::isFinishing);
        // Uploads keep pick order, a then b, and both image ids end up in the report.
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), server.uploadNames());
        assertEquals(1, server.reports().size());
        JsonObject report = server.reports().get(0);
        assertEquals(taskId, report.get("taskId").getAsInt());
        assertEquals(22, report.get("typeId").getAsInt());
        assertEquals("桥下有人排污", report.get("note").getAsString());
        assertEquals(2, report.getAsJsonArray("imgIds").size());
        assertEquals(Constants.ATY_RESULT_CODE, shadowOf(issue).getResultCode());
        Intent result = shadowOf(issue).getResultIntent();
        // The result carries the fix from the moment of the issue tap (29.6121, 119.4552), not the
        // patrol start.
        assertEquals(29.6121, result.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(119.4552, result.getDoubleExtra("lng", 0), 1e-9);

        AMap map = ((MapView) root.findViewById(R.id.map)).getMap();
        // The camera is first moved away to zoom 12, so that assertCamera proves the result moved
        // it back. The marker list is captured first, so the new marker is the difference.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(29.621, 119.456), 12));
        List<Marker> markers = map.getMapScreenMarkers();
        shadowOf(main).receiveResult(started, Constants.ATY_RESULT_CODE, result);
        List<Marker> added = map.getMapScreenMarkers();
        added.removeAll(markers);
        assertEquals(1, added.size());
        assertEquals(new LatLng(29.6121, 119.4552), added.get(0).getPosition());
        assertCamera(map, 29.6121, 119.4552);

        // Far from any township or road, the issue screen gets an empty area.
        fix(FAR_LAT, FAR_LNG);
        root.findViewById(R.id.iv_find_iuess).performClick();
        idle();
        // The first launch was already taken off the queue, so this is the second tap's intent.
        Intent far = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("龙潭坑口", far.getStringExtra("locationName"));
        assertEquals("", far.getStringExtra("towmStreet"));
    }

    @Test
    public void issueWithoutTypeOrTextIsRefusedAndNotSent() throws Exception {
        // Built without the main screen: taskId 7 and 澜溪镇 stand in for what a running patrol would
        // pass.
        Intent intent = new Intent(app, PatrolIssueActivity.class).putExtra("taskId", 7).putExtra("towmStreet", "澜溪镇")
                .putExtra("lat", LAT).putExtra("lng", LNG).putExtra("locationName", "澜溪大桥");
        PatrolIssueActivity issue = Robolectric.buildActivity(PatrolIssueActivity.class, intent).setup().get();
        // A place chosen far from any township or road empties the area.
        issue.findViewById(R.id.ll_patrol_loc_change).performClick();
        // Delivering ATY_RESULT_CODE with a far place mimics the picker returning. The idle lets
        // the screen update its area before the submits.
        shadowOf(issue).receiveResult(shadowOf(issue).getNextStartedActivityForResult().intent, Constants.ATY_RESULT_CODE,
                new Intent().putExtra("lat", FAR_LAT).putExtra("lng", FAR_LNG).putExtra("locationName", "龙潭坑口"));
        idle();
        // The type is checked before the text: a note is given here and the type error still wins.
        submit(issue, "岸边有垃圾");
        assertEquals("问题类型不能为空，请选择问题类型", ShadowToast.getTextOfLatestToast());
        // Parent 0 and child 1, later recorded as typeId 12.
        chooseType(issue, 0, 1);
        submit(issue, "");
        assertEquals("问题内容不能为空，请输入问题内容", ShadowToast.getTextOfLatestToast());
        // After both refusals the screen stays open.
        assertFalse(issue.isFinishing());

        // Once both are given the report goes out, and it is the only one the server got.
        submit(issue, "岸边有垃圾");
        waitFor("the report to be committed", issue::isFinishing);
        assertEquals(1, server.reports().size());
        assertEquals(12, server.reports().get(0).get("typeId").getAsInt());
        // The far pick replaced 澜溪镇 with an empty area. Without photos, nothing is uploaded.
        assertEquals("", server.reports().get(0).get("area").getAsString());
        assertTrue(server.uploadNames().isEmpty());
    }

    @Test
    public void placePickerWithoutFixOrNearbyPlaceReturnsNothing() {
        // Only lat/lng are given: no stored city or last fix, as the test name says, so no markers
        // appear and confirm ends with RESULT_CANCELED.
        Intent intent = new Intent(app, PatrolRepLocActivity.class).putExtra("lat", 30.5).putExtra("lng", 120.5);
        PatrolRepLocActivity loc = Robolectric.buildActivity(PatrolRepLocActivity.class, intent).setup().get();
        idle();
        assertTrue(((MapView) loc.findViewById(R.id.map)).getMap().getMapScreenMarkers().isEmpty());
        click(loc.getWindow().getDecorView(), "确认");
        assertTrue(loc.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(loc).getResultCode());
    }

    @Test
    public void placeChosenWhilePatrollingIsSentWithTheIssue() throws Exception {
        // What the patrol screen has stored by then: the city and its last fix.
        SharedPreferencesUtils.setParam(app, Constants.SP_KEY_CUR_CITY, "临澜市", Constants.SP_FILE_NAME);
        // Coordinates are stored as strings, the form these preferences are set in here.
        SharedPreferencesUtils.setParam(app, Constants.SP_KEY_PATROL_CUR_LAT, String.valueOf(LAT), Constants.SP_FILE_NAME);
        SharedPreferencesUtils.setParam(app, Constants.SP_KEY_PATROL_CUR_LNG, String.valueOf(LNG), Constants.SP_FILE_NAME);
        Intent intent = new Intent(app, PatrolIssueActivity.class)
                .putExtra("taskId", 7).putExtra("towmStreet", "澜溪镇").putExtra("detailAddress", "滨河路")
                .putExtra("lat", LAT).putExtra("lng", LNG).putExtra("locationName", "澜溪大桥");
        PatrolIssueActivity issue = Robolectric.buildActivity(PatrolIssueActivity.class, intent).setup().get();
        issue.findViewById(R.id.ll_patrol_loc_change).performClick();
        Intent started = shadowOf(issue).getNextStartedActivityForResult().intent;
        // The picker is built from the intent the issue screen started.
        PatrolRepLocActivity loc = Robolectric.buildActivity(PatrolRepLocActivity.class, started).setup().get();
        idle();
        ListView list = loc.findViewById(R.id.lv_search_content);
        AMap map = ((MapView) loc.findViewById(R.id.map)).getMap();
        // Only the first five rows are fixed; the nearest place comes first and is checked.
        assertEquals(Arrays.asList("澜溪大桥 ✓", "澜溪滨水公园", "澜溪客运站", "澜溪镇人民政府", "澜溪水闸"),
                rows(list).subList(0, 5));

        // 定位, after a drag and again later, brings the map and the list to the device's fix.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(29.6196, 119.4468), 18));
        // The location button is pressed first and the fix comes after. The map then centres on
        // that fix at zoom 18 and the nearest village committee becomes the checked first row. A
        // second press works the same way.
        loc.findViewById(R.id.tv_location).performClick();
        fix(29.6052, 119.4478);
        assertCamera(map, 29.6052, 119.4478);
        assertEquals("柳湾村村民委员会 ✓", rows(list).get(0));
        loc.findViewById(R.id.tv_location).performClick();
        fix(29.6023, 119.4590);
        assertCamera(map, 29.6023, 119.4590);
        assertEquals("下埠村村民委员会 ✓", rows(list).get(0));

        ((EditText) loc.findViewById(R.id.et_search)).setText("水");
        // The idle runs the search. "水" leaves four rows, the first checked, and the camera sits
        // on 澜溪水闸 (29.6089, 119.4513).
        idle();
        assertEquals(Arrays.asList("澜溪水闸 ✓", "澜溪滨水公园", "双溪口水文站", "北渠翻水站"), rows(list));
        assertCamera(map, 29.6089, 119.4513);

        // Dragging the map lists the places around the new centre.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(29.6196, 119.4468), 18));
        // A camera move on its own, with no button, refreshes the list around the new centre.
        idle();
        List<String> around = rows(list);
        assertEquals("双溪口水文站 ✓", around.get(0));
        assertEquals("石埠桥", around.get(1));

        // Picking position 1 moves the check from row 0 to row 1 and centres on 石埠桥 (29.6167,
        // 119.4502). The expected list is the earlier one with the mark shifted.
        list.performItemClick(null, 1, 1);
        idle();
        around.set(0, "双溪口水文站");
        around.set(1, "石埠桥 ✓");
        assertEquals(around, rows(list));
        assertCamera(map, 29.6167, 119.4502);

        click(loc.getWindow().getDecorView(), "确认");
        assertEquals(Constants.ATY_RESULT_CODE, shadowOf(loc).getResultCode());
        Intent place = shadowOf(loc).getResultIntent();
        assertEquals("浙江省临澜市澜川县古埠街北端", place.getStringExtra("detailAddress"));
        // The picker's own result intent is delivered to the issue screen.
        shadowOf(issue).receiveResult(started, Constants.ATY_RESULT_CODE, place);
        idle();
        assertEquals("石埠桥", text(issue, R.id.tv_patrol_loc_change));

        // Parent 3 and child 0, recorded as typeId 4. The report must carry the picked place,
        // name, address and coordinates, not the one in the launch intent.
        chooseType(issue, 3, 0);
        submit(issue, "桥墩开裂");
        waitFor("the report to be committed", issue::isFinishing);
        JsonObject report = server.reports().get(0);
        assertEquals("石埠桥", report.get("locationName").getAsString());
        assertEquals("浙江省临澜市澜川县古埠街北端", report.get("address").getAsString());
        assertEquals(29.6167, report.get("lat").getAsDouble(), 1e-9);
        assertEquals(119.4502, report.get("lng").getAsDouble(), 1e-9);
        assertEquals(4, report.get("typeId").getAsInt());
    }
}
