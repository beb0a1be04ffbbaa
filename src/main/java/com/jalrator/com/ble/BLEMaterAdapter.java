/*
 * Shows BleMaterPojo items in a RecyclerView, one row per item with its goods name and its time
 * followed by a minutes suffix. There is a single view type, so every row uses the same layout and
 * holder. A row click listener can be stored through setItemClick.
 */
package com.jalrator.com.ble;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrator.com.R;
import com.jalrator.com.pojo.BleMaterPojo;

import java.util.List;

public class BLEMaterAdapter extends RecyclerView.Adapter {
    Context mContext;
    List<BleMaterPojo> mList;
    public OnItemClick itemClick;

    public BLEMaterAdapter(Context context, List<BleMaterPojo> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getItemViewType(int position) {
        // Always 0, the only case onCreateViewHolder handles; any other value would make it return
        // a null holder.
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder handle = null;
        View view = null;
        switch (viewType) {
            case 0:
                // Inflated against the parent, so the item's root keeps its declared width and height.
                view = LayoutInflater.from(mContext).inflate(R.layout.ble_mater_recycle_item, parent, false);
                handle = new BleMaterHolder(view);
                break;
        }
        return handle;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof BleMaterHolder) {
            BleMaterHolder bleMaterHolder = (BleMaterHolder) viewHolder;
            bleMaterHolder.ble_mater_title.setText(mList.get(position).getGoods_name());
            // The time is joined with a unit suffix, so a value of 30 is shown as 30 followed by
            // the minutes text.
            bleMaterHolder.ble_mater_time.setText(mList.get(position).getGoods_time() + "分钟");
        }
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must not be null, since its size is read directly
        // here.
        return mList.size();
    }

    interface OnItemClick {
        public void OnClick(View view, int position);
    }

    public void setItemClick(OnItemClick click) {
        this.itemClick = click;
    }

    class BleMaterHolder extends RecyclerView.ViewHolder {
        TextView ble_mater_title;
        TextView ble_mater_time;

        public BleMaterHolder(@NonNull View itemView) {
            super(itemView);
            ble_mater_title = itemView.findViewById(R.id.ble_mater_title);
            ble_mater_time = itemView.findViewById(R.id.ble_mater_time);
        }
    }
}
