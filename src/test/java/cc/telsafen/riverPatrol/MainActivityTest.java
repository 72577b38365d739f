/*
 * Checks MainActivity's first screen: the map and the 开始巡河 view show, a dialog with 立即下载 appears,
 * and the server receives a web socket carrying the stored token. It also checks that clicking 上报
 * and then 巡河 switches the screen away from the patrol view and back.
 */
package cc.telsafen.riverPatrol;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.fishcoo.neardoo.mycorelib.view.dialog.IosNormalDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    /**
     * Returns the first added IosNormalDialog among the activity's fragments, or null while none
     * is shown.
     */
    static IosNormalDialog shownDialog(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof IosNormalDialog && fragment.isAdded()) {
                return (IosNormalDialog) fragment;
            }
        }
        return null;
    }

    @Test
    public void startShowsPatrolTabChecksUpdateAndOpensSocket() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.findViewById(android.R.id.content);
        assertTrue(activity.findViewById(R.id.map).isShown());
        assertNotNull(findText(root, "开始巡河"));

        // Waiting is needed because the dialog and the socket come only after network threads
        // answer.
        waitFor("the update dialog", () -> shownDialog(activity) != null);
        assertNotNull(findText(shownDialog(activity).getView(), "立即下载"));
        waitFor("the web socket", () -> server.socketTokens().contains(TOKEN));

        click(root, "上报");
        assertNotNull(findText(root, "上报问题"));
        assertNull(findText(root, "开始巡河"));
        click(root, "巡河");
        assertNotNull(findText(root, "开始巡河"));
        assertFalse(activity.isFinishing());
    }
}
