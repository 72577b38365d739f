/*
 * RecyclerView adapter that shows picked images as thumbnails. While fewer than selectMax images
 * are picked, it adds one "add" cell at the end. setList stores the given list reference without
 * notifying, so callers must call the notify methods after changing it. Thumbnail taps go to the
 * optional item listener, and the add cell goes to the listener given at construction.
 */
package cc.telsafen.riverPatrol.picker;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.telsafen.riverPatrol.R;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片的缩略图，图片数少于 selectMax 时末尾显示添加按钮
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    private LayoutInflater mInflater;
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * Defaults to 9 until setSelectMax is called.
     */
    private int selectMax = 9;
    private onAddPicClickListener mOnAddPicClickListener;
    private OnItemClickListener mItemClickListener;

    public GridImageAdapter(Context context, onAddPicClickListener mOnAddPicClickListener) {
        this.mInflater = LayoutInflater.from(context);
        this.mOnAddPicClickListener = mOnAddPicClickListener;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    /**
     * The list must not be null, because getItemCount reads its size.
     */
    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // With selectMax 9, three images give 4 cells (three thumbnails plus the add cell), while
        // nine images give 9 cells and no add cell.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    private boolean isShowAddItem(int position) {
        // Only the position equal to the list size, the last cell, is the add cell, and it exists
        // only when getItemCount counted it.
        return position == list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.gv_filter_image, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        if (isShowAddItem(position)) {
            // A recycled holder gets its click listener replaced on every bind, so a cell never
            // keeps the action of its previous role.
            viewHolder.mImg.setImageResource(R.drawable.img_add_pic);
            viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The constructor's listener is called without a null check, so one must be
                    // supplied.
                    mOnAddPicClickListener.onAddPicClick();
                }
            });
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 4 decodes at a quarter of the width and height, one sixteenth of the
            // pixels, which is enough for a thumbnail.
            options.inSampleSize = 4;
            // The compressed path is decoded, not the original; if the file can't be decoded,
            // decodeFile returns null and the cell shows no image.
            viewHolder.mImg.setImageBitmap(BitmapFactory.decodeFile(list.get(position).getCompressPath(), options));
            viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        // getAdapterPosition is read at click time rather than taken from the
                        // bound position, so it stays right after items shift.
                        mItemClickListener.onItemClick(viewHolder.getAdapterPosition(), v);
                    }
                }
            });
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView mImg;

        public ViewHolder(View view) {
            super(view);
            mImg = (ImageView) view.findViewById(R.id.fiv);
        }
    }
}
