/*
 * Checks helper code: TimeUtils conversions between second counts, the 时分秒 text and relative-time
 * labels; FileUtils size formatting and file sizes; and PatrolLocRepAdapter's single checked item.
 * It also runs PatrolService's start and end of a patrol against the stub server's task store,
 * checking the message codes it posts and the task's stored state.
 */
package cc.telsafen.riverPatrol.utils;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import cc.telsafen.riverPatrol.AppTestBase;
import cc.telsafen.riverPatrol.R;
import cc.telsafen.riverPatrol.patrol.PatrolLocInfo;
import cc.telsafen.riverPatrol.patrol.PatrolLocRepAdapter;
import cc.telsafen.riverPatrol.patrol.PatrolService;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class UtilsTest extends AppTestBase {

    @Test
    public void timeConversions() {
        // 90061 s is 25 h (90000 s) + 1 min + 1 s, so hours are not wrapped at 24; changeSecond
        // turns a count into text and that text back into a count.
        assertEquals("25时01分01秒", TimeUtils.changeSecond(90061));
        assertEquals(90061, TimeUtils.changeSecond(TimeUtils.changeSecond(90061)));
        assertEquals(59, TimeUtils.changeSecond(TimeUtils.changeSecond(59)));
        // Boundary pairs: each field is padded to two digits, and 3599 s gives 59 min 59 s while
        // 3600 s rolls over to 01时.
        long[] seconds = {59, 60, 3599, 3600, 3660, 3661, 90061};
        String[] texts = {"00时00分59秒", "00时01分00秒", "00时59分59秒", "01时00分00秒", "01时01分00秒", "01时01分01秒",
                "25时01分01秒"};
        for (int i = 0; i < seconds.length; i++) {
            assertEquals(texts[i], TimeUtils.changeHourMinuteSecond(seconds[i]));
        }
        // Both argument orders are used, so the labels depend on the size of the gap only: under
        // 60000 ms gives "刚刚", 3599999 ms gives 59 minutes, 86399999 ms gives 23 hours, and 2 days
        // + 1 hour gives "2天前".
        long now = 1600000000000L;
        assertEquals("刚刚", TimeUtils.getTimeInterval(now, now + 59999));
        assertEquals("1分钟前", TimeUtils.getTimeInterval(now + 60000, now));
        assertEquals("59分钟前", TimeUtils.getTimeInterval(now, now + 3599999));
        assertEquals("1小时前", TimeUtils.getTimeInterval(now + 3600000, now));
        assertEquals("23小时前", TimeUtils.getTimeInterval(now, now + 86399999));
        assertEquals("2天前", TimeUtils.getTimeInterval(now + 2 * 86400000L + 3600000, now));
    }

    @Test
    public void fileSizes() throws Exception {
        // Units step by 1024 with two decimals: 1023 stays in bytes, 1536 / 1024 = 1.5 gives
        // "1.50K", and 1048576 = 1024² gives "1.00M".
        assertEquals("1023.00B", FileUtils.formatFileSize(1023));
        assertEquals("1.00K", FileUtils.formatFileSize(1024));
        assertEquals("1.50K", FileUtils.formatFileSize(1536));
        assertEquals("1.00M", FileUtils.formatFileSize(1048576));
        assertEquals("1.00G", FileUtils.formatFileSize(1073741824L));
        File file = File.createTempFile("size", ".bin");
        Files.write(file.toPath(), new byte[1500]);
        assertEquals(1500, FileUtils.getFileSize(file));
        assertTrue(file.delete());
        // A missing file reports size 0, and the next assert expects the file to exist again
        // afterwards, which is why it is deleted once more at the end.
        assertEquals(0, FileUtils.getFileSize(file));
        assertTrue(file.exists());
        file.delete();
    }

    @Test
    public void locAdapterChecksOneItem() {
        List<PatrolLocInfo> infos = new ArrayList<PatrolLocInfo>();
        for (int i = 0; i < 3; i++) {
            PatrolLocInfo info = new PatrolLocInfo();
            info.setName("place" + i);
            infos.add(info);
        }
        PatrolLocRepAdapter adapter = new PatrolLocRepAdapter(app, infos);
        // Checking item 2 after item 0 leaves only item 2 checked, as the string built below
        // shows.
        adapter.setItemChecked(0);
        adapter.setItemChecked(2);
        FrameLayout parent = new FrameLayout(app);
        assertEquals("[false, false, true]", "[" + infos.get(0).isChecked() + ", " + infos.get(1).isChecked() + ", "
                + infos.get(2).isChecked() + "]");
        // A null convertView makes a new row, in which iv_correct is shown only for the checked
        // item.
        View checked = adapter.getView(2, null, parent);
        assertEquals(View.VISIBLE, checked.findViewById(R.id.iv_correct).getVisibility());
        assertEquals(View.GONE, adapter.getView(1, null, parent).findViewById(R.id.iv_correct).getVisibility());
        // a recycled view of the checked item loses the mark
        assertEquals(View.GONE, adapter.getView(0, checked, parent).findViewById(R.id.iv_correct).getVisibility());
    }

    @Test
    public void endPatrolOriginalClosesTheTask() throws Exception {
        // Message.obtain copies each message because the looper recycles the original after
        // handleMessage returns, which would clear the stored fields.
        final List<Message> got = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        };
        // What code 205 marks a started patrol, and its data carries the task id that the end call
        // needs.
        PatrolService.startPatrol(app, handler, LAT, LNG);
        waitFor("205", () -> got.size() == 1);
        assertEquals(205, got.get(0).what);
        int taskId = got.get(0).getData().getInt("taskId");

        // Success is what code 206 with code 0, and the server's task is then closed with these
        // end coordinates, compared within 1e-9.
        PatrolService.endPatrolOriginal(app, handler, 29.62, 119.46, taskId);
        waitFor("206", () -> got.size() == 2);
        assertEquals(206, got.get(1).what);
        assertEquals(0, got.get(1).getData().getInt("code"));
        JsonObject task = server.tasks().get(taskId);
        assertTrue(task.get("closed").getAsBoolean());
        assertEquals(29.62, task.get("endLat").getAsDouble(), 1e-9);
        assertEquals(119.46, task.get("endLng").getAsDouble(), 1e-9);

        // An id 100 past the real one names no stored task, so the reply is still 206 but with a
        // nonzero code and the server's "巡河任务不存在" message.
        PatrolService.endPatrolOriginal(app, handler, 29.62, 119.46, taskId + 100);
        waitFor("206", () -> got.size() == 3);
        assertEquals(206, got.get(2).what);
        assertNotEquals(0, got.get(2).getData().getInt("code"));
        assertEquals("巡河任务不存在", got.get(2).getData().getString("msg"));
    }
}
