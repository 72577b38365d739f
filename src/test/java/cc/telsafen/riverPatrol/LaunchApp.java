/*
 * A single test that starts MainActivity against the URLs UrlConstants holds by default. It lets
 * the activity run and then prints the visible view tree of the window, and of each dialog
 * fragment that has a view, to standard output. It asserts nothing, so the printed tree is its
 * result.
 */
package cc.telsafen.riverPatrol;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: launches the launcher activity against the server that the README's
 * other command started (UrlConstants' defaults) and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each round moves the looper clock 20 ms and sleeps 20 ms of real time, so 100 rounds
        // give about 2 s of each for the server to answer.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        print(activity.getWindow().getDecorView(), "");
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only dialog fragments with a view are printed, each under its own heading.
            if (fragment instanceof android.support.v4.app.DialogFragment && fragment.getView() != null) {
                System.out.println("=== dialog ===");
                print(fragment.getView(), "");
            }
        }
    }

    private static void print(View view, String indent) {
        // A view that is not shown hides its whole subtree, so returning here also skips its
        // children.
        if (!view.isShown()) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (view.getContentDescription() != null) {
            text += " [" + view.getContentDescription() + "]";
        }
        // A view is printed only if it has text, a content description, or is a map view. Its
        // children are still visited, each level indented two more spaces.
        if (!text.isEmpty() || view.getClass().getName().contains("MapView")) {
            System.out.println(indent + view.getClass().getSimpleName() + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
