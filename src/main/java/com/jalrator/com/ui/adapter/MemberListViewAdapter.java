/*
 * Lists member avatars in a ListView. The from string given to the constructor picks, at inflate
 * time, between a horizontal and a default item layout. Each row holds a single avatar view that
 * Glide loads from the member's image path, with a default placeholder. The from value is fixed at
 * construction, so every row in one adapter uses the same layout.
 */
package com.jalrator.com.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.jalrator.com.R;
import com.jalrator.com.WatchMemberInfo;
import com.jalrator.com.view.CircleImageView;

import java.util.List;

/**
 * 类说明：成员ListView的适配器
 * 
 */
public class MemberListViewAdapter extends BaseAdapter {

	private List<WatchMemberInfo> numberMembersList;
	private LayoutInflater inflater;
	private Context mContext;
	private String from;

	public MemberListViewAdapter(List<WatchMemberInfo> numberMembersList,
			Context mContext, String from) {
		this.numberMembersList = numberMembersList;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		this.from = from;
	}

	public int getCount() {
		return numberMembersList.size();
	}

	public Object getItem(int position) {
		return numberMembersList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// 回收view
		if (convertView == null) {
			// Only the exact string "horizontal" picks the horizontal layout; any other value,
			// null included, uses the default one.
			if ("horizontal".equals(from)) {
				convertView = inflater.inflate(
						R.layout.chengyuan_list_item_horizontal, parent, false);
			} else {
				convertView = inflater.inflate(R.layout.chengyuan_list_item,
						parent, false);
			}
			holder = new ViewHolder();
			holder.circleImageView = (CircleImageView) convertView
					.findViewById(R.id.circle_image_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 绑定实数据
		String path = numberMembersList.get(position).getImagePath();
		String huanxinUserName = numberMembersList.get(position)
				.getHxUserName();
		// 防止出现图片显示错位的情况
		holder.circleImageView.setTag(path);
		Log.i("member_adapter", " holder.circleImageViewpath:"+path);
		// The tag was just set to path, so this check passes for any non-null path. A null path
		// leaves a null tag and skips the load, which also keeps it away from path.equals. The
		// view then keeps whatever image it showed before.
		if (holder.circleImageView.getTag() != null) {
			if (path.equals(holder.circleImageView.getTag())) {
				Log.i("member_adapter", " holder.circleImageViewpathnei:"+path);
				Glide.with(mContext).load(path).placeholder(R.drawable.default_share).into(holder.circleImageView);
			}

		}
		return convertView;
	}

	public static class ViewHolder {
		public CircleImageView circleImageView;
	}

}
