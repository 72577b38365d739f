/*
 * Hosts the patrol and report tab fragments in one container, checks for an app update and opens a
 * WebSocket when created. Tab clicks go through showTab, which hides whichever other tab is
 * already added and then shows or adds the chosen one. The socket helper is handed this activity's
 * handler, and each 2000 message it receives schedules one reconnect attempt 5 seconds later. Back
 * presses go first to the PatrolFragment that registered itself through setSelectedFragment.
 */
package cc.telsafen.riverPatrol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import cc.telsafen.riverPatrol.comm.BackHandlerInterface;
import cc.telsafen.riverPatrol.patrol.PatrolFragment;
import cc.telsafen.riverPatrol.report.ReportFragment;
import cc.telsafen.riverPatrol.socket.MyWebSocket;
import cc.telsafen.riverPatrol.update.CheckUpdateTask;

import java.net.URISyntaxException;

/**
 * 启动页：巡河、上报两个标签页
 */
public class MainActivity extends FragmentActivity implements BackHandlerInterface {

    private PatrolFragment patrolFragment;
    private ReportFragment reportFragment;
    /**
     * Set by the child fragment through setSelectedFragment and null until then; while null, back
     * presses go straight to the default activity behaviour.
     */
    private PatrolFragment selectedFragment;
    private MyWebSocket myWebSocket;

    /**
     * The no-argument Handler binds to the looper of the thread running this field initializer,
     * which is the main thread creating the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 2000: 连接已关闭，稍后重连
            if (msg.what == 2000) {
                // This is the handler's own postDelayed, so the reconnect runs on the same thread
                // 5000 ms later.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectSocket();
                    }
                }, 5000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.tab_patrol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(patrolFragment);
            }
        });
        findViewById(R.id.tab_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report tab is created lazily on its first click, while the patrol tab is
                // created eagerly in onCreate.
                if (reportFragment == null) {
                    reportFragment = new ReportFragment();
                }
                showTab(reportFragment);
            }
        });
        // Must be assigned before showTab, which calls isAdded on the fragment it is given.
        patrolFragment = new PatrolFragment();
        showTab(patrolFragment);

        new CheckUpdateTask(this).execute();
        // The socket helper must exist before connectSocket, which calls into it.
        myWebSocket = new MyWebSocket(this, handler);
        connectSocket();
    }

    /**
     * 显示选中的标签页，其它页隐藏但保留，巡河不会因切换而中断
     */
    private void showTab(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // reportFragment may still be null at this point, hence the null check before hiding.
        for (Fragment tab : new Fragment[]{patrolFragment, reportFragment}) {
            if (tab != null && tab != fragment && tab.isAdded()) {
                transaction.hide(tab);
            }
        }
        // On a fragment's first visit it is added to fl_content once; every later visit only shows
        // it again, so its state survives tab switches.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_content, fragment);
        }
        transaction.commit();
    }

    private void connectSocket() {
        try {
            // initSocketClient runs before connect on every attempt, including the retries
            // scheduled by the handler; a bad URL is only logged and schedules no retry.
            myWebSocket.initSocketClient();
            myWebSocket.connect();
        } catch (URISyntaxException e) {
            Log.e("MainActivity", "socket url error: " + e);
        }
    }

    @Override
    public void setSelectedFragment(PatrolFragment patrolFragment) {
        this.selectedFragment = patrolFragment;
    }

    @Override
    public void onBackPressed() {
        // If the fragment's onBackPressed returns true, it has consumed the press and the activity
        // is left open.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
