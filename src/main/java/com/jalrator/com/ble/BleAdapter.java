/*
 * Shows a list of BlePojo as rows of device name and "address,rssi", each with a connect control
 * that reports its row position to an OnItemClick listener. The caller's list is kept by reference
 * and not copied, so the caller's appends, together with its notify calls, decide what is shown.
 * The two getPosition lookups let callers find an entry by its full string form or by address.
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
import com.jalrator.com.pojo.BlePojo;

import java.util.List;

public class BleAdapter extends RecyclerView.Adapter {

    Context mContext;
    List<BlePojo> mList;
    public OnItemClick itemClick;

    public BleAdapter(Context context, List<BlePojo> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Linear search that returns the first index whose toString equals the argument's, or -1 when
     * none or the list is empty.
     */
    public int getPosition(BlePojo bluetoothDevice) {
        if (mList.size() < 1) {
            return -1;
        } else {
            for (int i = 0; i < mList.size(); i++) {
                if (TextUtils.equals(mList.get(i).toString(), bluetoothDevice.toString())) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Matches by address only; deviceAddress must not be null, because toString is called on it.
     */
    public int getPosition(String deviceAddress) {
        if (mList.size() < 1) {
            return -1;
        } else {
            for (int i = 0; i < mList.size(); i++) {
                if (TextUtils.equals(mList.get(i).getDeviceAddress(), deviceAddress.toString())) {
                    return i;
                }
            }
            return -1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses type 0, so onCreateViewHolder always takes its first branch.
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(mContext).inflate(R.layout.ble_recycle_item, parent, false);
                return new BleHolder(view);
            case 1:
                break;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int index) {
        if (holder instanceof BleHolder) {
            BleHolder mHolder = (BleHolder) holder;
            mHolder.ble_title.setText(mList.get(index).getDeviceName());
            // The second line joins the address and the stored RSSI text with a comma.
            mHolder.ble_info.setText(mList.get(index).getDeviceAddress() + "," + mList.get(index).getRssi());
            mHolder.connect_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClick != null) {
                        // The position passed is the index this row was bound at, which is also
                        // its index in mList.
                        itemClick.OnClick(v, index);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setItemClick(OnItemClick itemClick) {
        this.itemClick = itemClick;
    }

    class BleHolder extends RecyclerView.ViewHolder {
        TextView ble_title;
        TextView ble_info;
        TextView connect_tv;

        public BleHolder(@NonNull View itemView) {
            super(itemView);
            ble_title = itemView.findViewById(R.id.ble_title);
            ble_info = itemView.findViewById(R.id.ble_info);
            connect_tv = itemView.findViewById(R.id.connect_tv);
        }
    }

    /**
     * Package-private, so listeners are written inside this package, as the scan activity does.
     */
    interface OnItemClick {
        void OnClick(View view, int position);
    }
}
