/*
 * Feeds a ListView with chat messages, each row showing the sender's avatar, the name followed by
 * a colon, and the message text. Rows are reused through a holder stored in the view tag, so every
 * bound field is set again on each call. Messages of type "1" show their text in orange and all
 * others in black. setList only swaps the reference, and BaseAdapter redraws nothing until the
 * caller notifies it.
 */
package com.jalrator.com.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalrator.com.R;
import com.jalrator.com.im.WsMessage;
import com.jalrator.com.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InteractionAdapter extends BaseAdapter {

	private Context context;
	private List<WsMessage> list;
	public InteractionAdapter(Context con, List<WsMessage> list) {
		this.context = con;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public void setList(List<WsMessage> list){
		this.list=list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HandleItem handle;
		View one = convertView;
		// A null convertView means a new row: inflate it, look up its views once and keep them in
		// the tag. A reused row gets them back from the tag.
		if (one == null) {
			handle = new HandleItem();
			one = LayoutInflater.from(context).inflate(R.layout.fragment_interacion_item, null);
			handle.image = (CircleImageView) one.findViewById(R.id.circle_image_view);
			handle.name =  one.findViewById(R.id.play_name);
			handle.txt =  one.findViewById(R.id.play_text);
			one.setTag(handle);
		} else {
			handle = (HandleItem) one.getTag();
		}
		String imageUrl = list.get(position).getImUserHead();
		String imName = list.get(position).getImUserName();
		String imType = list.get(position).getImType();
		// The avatar is set on both paths because a reused row still shows the previous sender's
		// picture.
		if(!TextUtils.isEmpty(imageUrl)) {

			Glide.with(context).load(imageUrl).placeholder(R.drawable.icon).into(handle.image);
		}else {

			handle.image.setImageResource(R.drawable.icon);
		}
		if("1".equals(imType)) {
			handle.txt.setTextColor(context.getResources().getColor(R.color.orange_txt));
		}else {

			handle.txt.setTextColor(context.getResources().getColor(R.color.black));
		}
		handle.name.setText(imName+":");
		handle.txt.setText(list.get(position).getImContent().toString());
		return one;
	}
	/**
	 * Formats epoch milliseconds as "yyyy-MM-dd HH:mm" in the device's default time zone, e.g. 0
	 * becomes "1970-01-01 00:00" under UTC.
	 */
	public String LongDateToString(long time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return simpleDateFormat.format(new Date(time));
	}

	class HandleItem {
		TextView txt,name;
		CircleImageView image;
	}
}
