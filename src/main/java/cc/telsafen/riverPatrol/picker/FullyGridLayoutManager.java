/*
 * A GridLayoutManager subclass that only passes its constructor arguments through and adds no
 * behaviour of its own.
 */
package cc.telsafen.riverPatrol.picker;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 图片选择列表的网格布局
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
