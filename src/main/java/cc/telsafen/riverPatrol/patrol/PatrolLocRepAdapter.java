/*
 * Feeds a list of PatrolLocInfo candidate places, showing each one's name and address and a check
 * mark on the selected one. The adapter keeps the caller's list object, so changes to that list
 * show on the next refresh. setItemChecked enforces a single selection by clearing every flag
 * before setting one, and it leaves the refresh to the caller.
 */
package cc.telsafen.riverPatrol.patrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.telsafen.riverPatrol.R;

import java.util.List;

public class PatrolLocRepAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<PatrolLocInfo> patrolLocInfos;

    public PatrolLocRepAdapter(Context context, List<PatrolLocInfo> patrolLocInfos){
        this.patrolLocInfos = patrolLocInfos;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return patrolLocInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return patrolLocInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids are not stable if the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A recycled row reuses the ViewHolder stored in its tag. The check mark's visibility is
        // set in both branches below, because a reused row may still show the previous item's
        // state.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.item_layout_search_loc_patrol, null);
            viewHolder.ivCorrect = (ImageView) view.findViewById(R.id.iv_correct);
            viewHolder.name = (TextView) view.findViewById(R.id.poi_name);
            viewHolder.address = (TextView) view.findViewById(R.id.poi_address);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }
        PatrolLocInfo patrolLocInfo = patrolLocInfos.get(i);
        if(patrolLocInfo.isChecked()){
            viewHolder.ivCorrect.setVisibility(View.VISIBLE);
        }else{
            viewHolder.ivCorrect.setVisibility(View.GONE);
        }
        viewHolder.name.setText(patrolLocInfo.getName());
        viewHolder.address.setText(patrolLocInfo.getAddress());
        return view;
    }

    /**
     * index must lie in 0..size-1, or get throws after every flag has already been cleared; e.g.
     * index 2 of five items leaves only item 2 checked. No notifyDataSetChanged is called here.
     */
    public void setItemChecked(int index){
        for(int i = 0; i<patrolLocInfos.size();i++){
            patrolLocInfos.get(i).setChecked(false);
        }
        patrolLocInfos.get(index).setChecked(true);
    }

    class ViewHolder{
        public ImageView ivCorrect;
        public TextView name;
        public TextView address;
    }
}
