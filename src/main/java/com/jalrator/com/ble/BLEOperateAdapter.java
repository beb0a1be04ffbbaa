/*
 * Shows BLEOperateInfo entries in a RecyclerView, each row with a device code and a start and end
 * date. Dates are split onto separate lines at their spaces, and empty dates clear the field.
 * notifyData swaps in a new list and redraws every row.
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

public class BLEOperateAdapter extends RecyclerView.Adapter {
    List<BLEOperateInfo> list = new ArrayList<>();
    Context mContext;

    public BLEOperateAdapter(Context mContext, List<BLEOperateInfo> list) {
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
            // Fields are read directly from BLEOperateInfo rather than through getters.
            handle.device_code.setText(list.get(position).device_code);
            if (!TextUtils.isEmpty(list.get(position).start_date)) {
                // Every space becomes a line break, not just the first: a value "A B C" is shown
                // on three lines.
                handle.operate_start_date_tv.setText(list.get(position).start_date.replace(" ", "\n"));
            }else{
                handle.operate_start_date_tv.setText("");
            }
            // An empty or null end date clears the field so a recycled row does not keep the
            // previous entry's text.
            if (!TextUtils.isEmpty(list.get(position).end_date)) {
                handle.operate_end_date_tv.setText(list.get(position).end_date.replace(" ", "\n"));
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
     * Keeps the caller's list itself rather than a copy; notifyDataSetChanged redraws every row
     * rather than only the changed ones.
     */
    public void notifyData(List<BLEOperateInfo> list) {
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
