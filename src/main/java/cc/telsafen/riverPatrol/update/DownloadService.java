/*
 * Started service that downloads the file at the "url" extra on a background thread into a fixed
 * file in the cache. Back on the main thread, it opens the system installer on that file and stops
 * itself by start id. A missing url stops the service at once, and a failed download is logged and
 * stops without installing. Each run overwrites the same file.
 */
package cc.telsafen.riverPatrol.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载 "url" 指向的安装包，下载完成后交给系统安装器
 */
public class DownloadService extends Service {

    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Guards against a null intent as well as a missing extra, so both cases just stop the
        // service.
        final String url = intent == null ? null : intent.getStringExtra("url");
        if (url == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // The download runs on its own thread because the main thread may not do network I/O.
        new Thread() {
            @Override
            public void run() {
                final File apk = download(url);
                // The result is posted to the main-looper handler, so install and stopSelf run on
                // the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (apk != null) {
                            install(apk);
                        }
                        // stopSelf(startId) stops the service only if no newer start has arrived,
                        // so overlapping requests can each finish.
                        stopSelf(startId);
                    }
                });
            }
        }.start();
        return START_NOT_STICKY;
    }

    private File download(String url) {
        // External cache is preferred, with the internal cache as a fallback when external storage
        // is unavailable; the fixed name means every download replaces the previous one.
        File apk = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "riverPatrol.apk");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            return apk;
        } catch (Exception e) {
            Log.e("DownloadService", "download failed: " + e);
            return null;
        } finally {
            // Runs on both success and failure, so the connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context, which has
        // no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
