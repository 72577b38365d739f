// Stand-in for the maker's own dialog library (not available here): factory for IosNormalDialog.
package com.fishcoo.neardoo.mycorelib.view.dialog;

public class IosDialogUtil {

    public static IosNormalDialog getNormalDialog(String title, String content, OnButtonListener listener) {
        IosNormalDialog dialog = new IosNormalDialog();
        dialog.init(title, content, listener);
        return dialog;
    }
}
