/*
 * Binds BLEMaterRecordInfo records into rows of the shared ble_operate_recycle layout, showing
 * each record's consumable name, use count and date. notifyData swaps in a new list and redraws
 * every row.
 */
package com.jalrator.com.ble;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrator.com.R;

import java.util.ArrayList;
import java.util.List;

public class BLEMaterRecordAdapter extends RecyclerView.Adapter {
    List<BLEMaterRecordInfo> list = new ArrayList<>();
    Context mContext;

    public BLEMaterRecordAdapter(Context mContext, List<BLEMaterRecordInfo> list) {
        // Replaces the empty default list, so passing null here would make getItemCount throw.
        this.list = list;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder handle = null;
        View view = null;
        view = LayoutInflater.from(mContext).inflate(R.layout.ble_operate_recycle, parent, false);
        handle = new BLEOperateHandle(view);
        return handle;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BLEOperateHandle) {
            BLEOperateHandle handle = (BLEOperateHandle) holder;
            handle.device_code.setText(list.get(position).getConsumable_name());
            // use_num is a String, so it is shown as text; a null value leaves the field empty.
            handle.operate_start_date_tv.setText(list.get(position).getUse_num());
            // The date is set on both branches so a recycled row never keeps the previous record's
            // date.
            if (!TextUtils.isEmpty(list.get(position).getDate())) {
                handle.operate_end_date_tv.setText(list.get(position).getDate());
            }else{
                handle.operate_end_date_tv.setText("");
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it show after the
     * next notify.
     */
    public void notifyData(List<BLEMaterRecordInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }
    class BLEOperateHandle extends RecyclerView.ViewHolder {
        TextView index_tx;
        TextView device_code;
        TextView operate_start_date_tv;
        TextView operate_end_date_tv;
        public BLEOperateHandle(@NonNull View itemView) {
            super(itemView);
            device_code = itemView.findViewById(R.id.device_code);
            operate_start_date_tv = itemView.findViewById(R.id.operate_start_date_tv);
            operate_end_date_tv = itemView.findViewById(R.id.operate_end_date_tv);
        }
    }
}
