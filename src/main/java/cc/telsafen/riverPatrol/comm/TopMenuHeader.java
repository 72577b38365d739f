/*
 * Looks up the left icon, the title and the right text of a shared top bar inside a given root
 * view, and can bind any view so that clicking it finishes an activity.
 */
package cc.telsafen.riverPatrol.comm;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.telsafen.riverPatrol.R;

/**
 * 页面顶部标题栏 (layout_top_menu)
 */
public class TopMenuHeader {

    public ImageView topMenuLeft;
    public TextView topMenuTitle;
    public TextView topMenuRight;

    /**
     * The root must contain views with these ids; otherwise findViewById returns null and the
     * field stays null.
     */
    public TopMenuHeader(View root) {
        topMenuLeft = (ImageView) root.findViewById(R.id.top_menu_left);
        topMenuTitle = (TextView) root.findViewById(R.id.top_menu_title);
        topMenuRight = (TextView) root.findViewById(R.id.top_menu_right);
    }

    /**
     * 点击 view 关闭页面
     */
    public void BundleEvent(final Activity activity, View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }
}
