// Stand-in for the maker's own dialog library (not available here): a title, a message and
// cancel/confirm buttons, built in code.
package com.fishcoo.neardoo.mycorelib.view.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IosNormalDialog extends DialogFragment {

    private String title;
    private String content;
    private OnButtonListener listener;
    private String cancelText = "取消";
    private String confirmText = "确定";
    private Button cancelButton;
    private Button confirmButton;

    public IosNormalDialog() {
    }

    void init(String title, String content, OnButtonListener listener) {
        this.title = title;
        this.content = content;
        this.listener = listener;
    }

    public void setCancle(String text) {
        cancelText = text;
        if (cancelButton != null) {
            cancelButton.setText(text);
        }
    }

    public void setComfirm(String text) {
        confirmText = text;
        if (confirmButton != null) {
            confirmButton.setText(text);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int pad = dp(16);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad / 2);

        TextView titleView = new TextView(getActivity());
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);

        TextView contentView = new TextView(getActivity());
        contentView.setText(content);
        contentView.setTextColor(Color.DKGRAY);
        contentView.setTextSize(15);
        contentView.setGravity(Gravity.CENTER);
        contentView.setPadding(0, pad / 2, 0, pad);
        root.addView(contentView);

        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton = addButton(buttons, cancelText);
        confirmButton = addButton(buttons, confirmText);
        root.addView(buttons);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCanceClick();
                }
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onComfirmClick(null);
                }
                dismiss();
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelButton = null;
        confirmButton = null;
    }

    private Button addButton(LinearLayout parent, String text) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setTextColor(Color.rgb(0, 122, 255));
        button.setAllCaps(false);
        parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
