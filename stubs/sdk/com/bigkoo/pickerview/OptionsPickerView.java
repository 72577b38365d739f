// Stand-in for the two-level option picker, which is not served under this package: a Dialog
// holding two NumberPickers, built in code.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, View v);
    }

    private final Dialog dialog;
    private final NumberPicker firstPicker;
    private final NumberPicker secondPicker;
    private final OnOptionsSelectListener listener;
    private List<T> options1Items;
    private List<List<T>> options2Items;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        this.listener = listener;
        // Shown as a plain Dialog here, whereas the library's picker by default is attached as a
        // bottom panel over the activity's content.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = addButton(buttons, "取消");
        Button confirm = addButton(buttons, "确定");
        root.addView(buttons);

        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        firstPicker = addPicker(pickers);
        secondPicker = addPicker(pickers);
        root.addView(pickers);
        dialog.setContentView(root);

        firstPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showChildren(newVal);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && options1Items != null && !options1Items.isEmpty()) {
                    int first = firstPicker.getValue();
                    List<T> children = childrenOf(first);
                    int second = children.isEmpty() ? -1 : secondPicker.getValue();
                    listener.onOptionsSelect(first, second, v);
                }
                dismiss();
            }
        });
        setPicker(null, null);
    }

    /**
     * Only two levels are kept. The library's setPicker also has a form that takes a third-level
     * list, which this stub does not offer.
     */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        fill(firstPicker, options1Items);
        showChildren(0);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    private void showChildren(int parent) {
        fill(secondPicker, childrenOf(parent));
    }

    private List<T> childrenOf(int parent) {
        if (options1Items == null || parent >= options1Items.size()
                || options2Items == null || parent >= options2Items.size()
                || options2Items.get(parent) == null) {
            return Collections.emptyList();
        }
        return options2Items.get(parent);
    }

    private void fill(NumberPicker picker, List<T> items) {
        int size = items == null ? 0 : items.size();
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(0, size - 1));
        picker.setValue(0);
        if (size > 0) {
            String[] labels = new String[size];
            for (int i = 0; i < size; i++) {
                labels[i] = String.valueOf(items.get(i));
            }
            picker.setDisplayedValues(labels);
        }
        picker.setWrapSelectorWheel(false);
        picker.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
    }

    private static Button addButton(LinearLayout parent, String text) {
        Button button = new Button(parent.getContext());
        button.setText(text);
        button.setTextColor(Color.rgb(0, 122, 255));
        parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private static NumberPicker addPicker(LinearLayout parent) {
        NumberPicker picker = new NumberPicker(parent.getContext());
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }
}
