/*
 * Shows chat messages in a RecyclerView with two row kinds: messages of type "0" get a compact
 * layout with name and text only, and all others also show the sender's avatar. The view type
 * comes from each message's type, and onBindViewHolder picks its branch by holder class. There are
 * two refresh paths. notifyAllData rebinds everything for a new list. notifyData assumes the new
 * list extends the old one at the end and notifies only from the old size onward.
 */
package com.jalrator.com.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalrator.com.R;
import com.jalrator.com.im.WsMessage;
import com.jalrator.com.view.CircleImageView;

import java.util.List;

public class SmallPhoneSocketAdapter extends RecyclerView.Adapter {
    /**
     * View type codes returned by getItemViewType: ADD for type "0" messages, ITEM for the rest.
     */
    public static int ITEM=1,ADD=0;
    private Context context;
    private List<WsMessage> list;
    public SmallPhoneSocketAdapter(Context con,List<WsMessage> list){
        this.context=con;
        this.list=list;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Any view type other than ADD, not only ITEM, gets the avatar layout.
        if(viewType==ADD){
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_interacion_small_item2, null);
            viewHolder=new SmallHolderAdd(view);

        }else{
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_interacion_small_item, null);
            viewHolder=new SmallHolderItem(view);

        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String imageUrl = list.get(position).getImUserHead();
        String imName = list.get(position).getImUserName();
        String imType = list.get(position).getImType();
        if(holder instanceof SmallHolderAdd){
            SmallHolderAdd smallHolderAdd=(SmallHolderAdd)holder;
            smallHolderAdd.play_name.setText(imName);
            smallHolderAdd.play_text.setText(list.get(position).getImContent());
        }else if(holder instanceof SmallHolderItem){
            SmallHolderItem smallHolderItem=(SmallHolderItem)holder;
            // An empty avatar URL sets the icon directly, so a recycled row drops the previous
            // sender's picture.
            if(!TextUtils.isEmpty(imageUrl)){
                Glide.with(context).load(imageUrl).placeholder(R.drawable.icon).into(smallHolderItem.circle_image_view);
            }else{
                smallHolderItem.circle_image_view.setImageResource(R.drawable.icon);
            }
            smallHolderItem.play_name.setText(imName);
            smallHolderItem.play_text.setText(list.get(position).getImContent());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        String imType = list.get(position).getImType();
        if("0".equals(imType)){
            return ADD;
        }else {
            return ITEM;
        }
    }
    public void notifyAllData(List<WsMessage> bindList) {
        this.list=bindList;
        this.notifyDataSetChanged();
    }
    /**
     * Expects bindList to be the old list with entries appended. With 5 old items and 6 new ones,
     * it reports one insertion at 5 and stops. With 8 new ones, it reports the insertion at 5 and
     * then calls notifyItemRangeChanged(5, 7).
     */
    public void notifyData(List<WsMessage> bindList) {
        // Read before the reference is swapped, because afterwards this.list is the new list.
        int oldSize=this.list.size();

        this.list=bindList;
        this.notifyItemInserted(oldSize);
        if(oldSize!=bindList.size()-1){
            this.notifyItemRangeChanged(oldSize,bindList.size()-1);
        }
    }

  class  SmallHolderItem extends RecyclerView.ViewHolder{
       CircleImageView circle_image_view;
       TextView play_name, play_text;
       LinearLayout relative_name_date ;

      public SmallHolderItem(View itemView) {
          super(itemView);
          circle_image_view = (CircleImageView)itemView.findViewById(R.id.circle_image_view);
          play_name = (TextView)itemView.findViewById(R.id.play_name);
          play_text = (TextView)itemView.findViewById(R.id.play_text);
          relative_name_date = (LinearLayout)itemView.findViewById(R.id.relative_name_date);
      }
  }
    class  SmallHolderAdd extends RecyclerView.ViewHolder{
        TextView  play_name, play_text;
        LinearLayout relative_name_date ;

        public SmallHolderAdd(View itemView) {
            super(itemView);
            play_name = (TextView)itemView.findViewById(R.id.play_name);
            play_text = (TextView)itemView.findViewById(R.id.play_text);
            relative_name_date = (LinearLayout)itemView.findViewById(R.id.relative_name_date);
        }
    }
}
