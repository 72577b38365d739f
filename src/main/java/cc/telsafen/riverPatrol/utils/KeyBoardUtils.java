/*
 * Helpers that check whether the soft keyboard is in use and hide it for a given EditText.
 */
package cc.telsafen.riverPatrol.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtils {

    /**
     * 软键盘是否正在显示
     */
    public static boolean isSoftInputShow(Activity activity) {
        // peekDecorView returns null while the window has no decor yet, and the check never
        // creates one.
        View view = activity.getWindow().peekDecorView();
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // "Showing" is inferred from an active input method plus focus on an EditText; the
            // keyboard's visibility is not measured.
            return imm.isActive() && activity.getCurrentFocus() instanceof EditText;
        }
        return false;
    }

    public static void closeKeybord(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard attached to the EditText's window; flag 0 adds no extra conditions.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
