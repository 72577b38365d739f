/*
 * Base for the Robolectric app tests. Before each test it starts a new StubServer, points
 * UrlConstants at the server's base and web-socket URLs, stores a login token, grants location
 * permissions and resets PatrolFragment's static patrol fields. After each test it stops the
 * server. The helpers drive the main looper: waitFor polls a condition while network threads
 * answer, fix feeds a GPS location, setOnline switches the reported network, and findText and
 * click find views by their exact text.
 */
package cc.telsafen.riverPatrol;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.telsafen.riverPatrol.comm.Constants;
import cc.telsafen.riverPatrol.comm.UrlConstants;
import cc.telsafen.riverPatrol.patrol.PatrolFragment;
import cc.telsafen.riverPatrol.server.StubServer;
import cc.telsafen.riverPatrol.utils.SharedPreferencesUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Starts the stand-in server for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Saved as the login token before each test; MainActivityTest checks that the server received
     * it on the web socket.
     */
    protected static final String TOKEN = "test-token";
    /** 澜溪大桥 in the search stand-in's data. */
    protected static final double LAT = 29.612;
    protected static final double LNG = 119.455;
    /** 龙潭坑口: no township or road near it. */
    protected static final double FAR_LAT = 29.7;
    protected static final double FAR_LNG = 119.3;

    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // A fresh server for each test keeps tasks created in one test out of the next.
        server = new StubServer(0, 0);
        server.start();
        // These URL fields are static and are set again here for every test, so a test that starts
        // a new server must set them again itself.
        UrlConstants.MAIN = server.baseUrl();
        UrlConstants.WEB_SOCKET_URL = server.wsUrl();
        app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.setParam(app, Constants.SP_KEY_TOKEN, TOKEN, Constants.SP_FILE_NAME);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // PatrolFragment keeps its patrol state in static fields, which outlive one test.
        for (String name : new String[]{"isBackExit", "isPatrolingStatus", "isPatrolCacheCommit"}) {
            setStatic(name, false);
        }
        setStatic("taskId", 0);
        setStatic("lat", 0d);
        setStatic("lng", 0d);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * name must be a field declared on PatrolFragment itself, or getDeclaredField throws
     * NoSuchFieldException.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field field = PatrolFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, while the network threads answer. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Ten-second deadline. Each round idles the main looper so callbacks posted by network
        // threads run, then sleeps 20 ms of real time to give those threads time to answer.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // fail throws AssertionError, so a caller never continues past a timeout.
        fail("timed out waiting for " + what);
    }

    /** A GPS fix from the device, 3 s (the trace interval) after the last one. */
    protected void fix(double lat, double lng) {
        // Moving the main looper's clock 3 s ahead first runs any work due before this fix
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // The fix carries the current wall time and elapsed-realtime along with a 5 m accuracy.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Runs the listener callbacks that the simulated location posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline; otherwise the active network is a connected
        // Wi-Fi network.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    protected Object pref(String key, Object defaultValue, String file) {
        return SharedPreferencesUtils.getParam(app, key, defaultValue, file);
    }

    /** The shown view under root whose text is exactly text, or null. */
    protected static View findText(View root, String text) {
        // Only views that are shown count, and the whole text must match, not a substring.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // Depth-first search in child order, so the first match found wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void click(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            // fail throws, so performClick is never called on null.
            fail("no shown view with text " + text);
        }
        view.performClick();
        // Idling runs the click's handlers before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
