/*
 * Drives the app-update flow against the stub server. MainActivity's version check shows a dialog,
 * and its "立即下载" button records a DownloadService start carrying the apk URL. The test then runs
 * that service from the recorded intent and expects a VIEW intent whose file matches the test
 * resource byte for byte. The other tests feed an HTML error page straight to CheckUpdateTask and
 * expect no dialog. They also check that "以后再说" finishes the activity only when isForce is 1.
 */
package cc.telsafen.riverPatrol.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cc.telsafen.riverPatrol.AppTestBase;
import cc.telsafen.riverPatrol.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class UpdateTest extends AppTestBase {

    private static View dialogView() {
        // getLatestDialog is null until some dialog has been shown; the decor view lets findText
        // search the dialog's whole view tree.
        return ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void newerVersionDownloadsApkAndOpensInstaller() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the update dialog", () -> dialogView() != null && findText(dialogView(), "立即下载") != null);
        click(dialogView(), "立即下载");

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(server.baseUrl() + "app/download/riverPatrol.apk", service.getStringExtra("url"));
        // Robolectric records started services instead of running them, so the service is built
        // from the recorded intent; startCommand gets flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        final Intent[] installer = new Intent[1];
        waitFor("the installer", () -> {
            // Each getNextStartedActivity call consumes one recorded intent, so non-VIEW starts
            // are skipped and the first VIEW intent is kept across checks.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
                installer[0] = started;
            }
            return installer[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        byte[] expected;
        try (InputStream in = getClass().getResourceAsStream("/riverPatrol.apk")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            expected = out.toByteArray();
        }
        // The installer's data URI path is a local file, read back whole and compared with the
        // bundled apk.
        assertArrayEquals(expected, Files.readAllBytes(new File(installer[0].getData().getPath()).toPath()));
    }

    @Test
    public void errorPageInsteadOfVersionInfoIsIgnored() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Calling onPostExecute directly skips the network step and hands over a 502 page as if it
        // were the response body.
        new CheckUpdateTask(activity).onPostExecute("<html><body>502 Bad Gateway</body></html>");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(dialogView());
    }

    @Test
    public void laterClosesTheScreenOnlyForForcedUpdate() {
        // Runs isForce 0 and then 1, each on a fresh activity, and in both cases expects no
        // download service to be started.
        for (int isForce = 0; isForce <= 1; isForce++) {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            UpdateIOSStyleDialog.show(activity, "desc", server.baseUrl() + "app/download/riverPatrol.apk", isForce);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            click(dialogView(), "以后再说");
            assertEquals(isForce == 1, activity.isFinishing());
            assertNull(shadowOf(app).getNextStartedService());
        }
    }
}
