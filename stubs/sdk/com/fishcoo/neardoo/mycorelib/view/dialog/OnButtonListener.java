// Stand-in for the maker's own dialog library (not available here): button callbacks of IosNormalDialog.
package com.fishcoo.neardoo.mycorelib.view.dialog;

public interface OnButtonListener {

    void onCanceClick();

    void onComfirmClick(Object value);
}
