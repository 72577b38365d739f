/*
 * Broadcasts the elapsed time once a second on PatrolFragment.TIME_CHANGED_ACTION. Each start
 * command removes any pending tick and schedules a new one a second later, so repeated starts
 * never run two tick chains. The tick then reposts itself until onDestroy removes it. Elapsed time
 * is recomputed on every tick from the start time stored under STARTTIME rather than counted up.
 */
package cc.telsafen.riverPatrol.Service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cc.telsafen.riverPatrol.patrol.PatrolFragment;
import cc.telsafen.riverPatrol.utils.SharedPreferencesUtil;
import cc.telsafen.riverPatrol.utils.StringUtils;
import cc.telsafen.riverPatrol.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 计时服务：每秒广播一次从 "STARTTIME" 起经过的时长
 */
public class TimeService extends Service {

    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(PatrolFragment.TIME_CHANGED_ACTION);
            // For example, a start of 10:00:00 read at 10:01:05 gives 65 seconds, which
            // changeSecond turns into the display text.
            intent.putExtra("time", TimeUtils.changeSecond(elapsedSeconds()));
            sendBroadcast(intent);
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
        // START_STICKY asks the system to recreate the service after it is killed, and because the
        // time comes from the stored start, the restarted count carries on correctly.
        return START_STICKY;
    }

    private int elapsedSeconds() {
        String startTime = new SharedPreferencesUtil(this).getString("STARTTIME");
        try {
            // The pattern must match the way STARTTIME was written; text that does not parse falls
            // into the catch and yields 0 seconds.
            long start = new SimpleDateFormat(StringUtils.TIME_PATTERN, Locale.CHINA).parse(startTime).getTime();
            return (int) ((System.currentTimeMillis() - start) / 1000);
        } catch (ParseException e) {
            return 0;
        }
    }

    @Override
    public void onDestroy() {
        // Removing the pending tick stops the self-reposting loop, so no broadcasts are sent after
        // the service is gone.
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
