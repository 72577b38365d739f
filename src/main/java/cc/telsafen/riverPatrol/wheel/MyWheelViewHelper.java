/*
 * Builds a two-level OptionsPickerView of issue types. Parent names form the first column, and the
 * names of the children at the same index form the second. On confirm, the chosen parent, or its
 * chosen child when one exists, goes to the caller's Handler as message 4000, with the joined name
 * and the id in its Bundle.
 */
package cc.telsafen.riverPatrol.wheel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.bigkoo.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题类型两级选择，确定后向 handler 发送 4000（issueTypeStr、typeId）
 */
public class MyWheelViewHelper {

    public OptionsPickerView initWheelView(Activity activity, final Handler handler, final List<IssueType> parents, final List<List<IssueType>> children) {
        final List<String> parentNames = new ArrayList<>();
        final List<List<String>> childNames = new ArrayList<>();
        if (parents != null) {
            for (int i = 0; i < parents.size(); i++) {
                parentNames.add(parents.get(i).getName());
                List<String> names = new ArrayList<>();
                // children may be shorter than parents, and a missing or null entry gives that
                // parent an empty second column. children must be non-null whenever parents is.
                List<IssueType> items = i < children.size() ? children.get(i) : null;
                if (items != null) {
                    for (IssueType item : items) {
                        names.add(item.getName());
                    }
                }
                childNames.add(names);
            }
        }
        OptionsPickerView<String> pickerView = new OptionsPickerView<>(activity, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, View v) {
                IssueType parent = parents.get(options1);
                String issueTypeStr = parent.getName();
                int typeId = parent.getId();
                // The check runs against childNames, so an empty second column selects the parent
                // itself. Example: parent "A" (id 1) with child "B" (id 7) sends "A-B" and 7,
                // while a parent with no children sends "A" and 1.
                if (options2 >= 0 && options2 < childNames.get(options1).size()) {
                    IssueType child = children.get(options1).get(options2);
                    issueTypeStr = issueTypeStr + "-" + child.getName();
                    typeId = child.getId();
                }
                Bundle bundle = new Bundle();
                bundle.putString("issueTypeStr", issueTypeStr);
                bundle.putInt("typeId", typeId);
                Message message = new Message();
                message.what = 4000;
                message.setData(bundle);
                handler.sendMessage(message);
            }
        });
        pickerView.setPicker(parentNames, childNames);
        return pickerView;
    }
}
