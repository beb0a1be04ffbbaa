/*
 * Renders live chat messages in a ListView and picks how to show each row's content from its
 * message type. Types "0", "1" and "2" show plain text with different text colours and row
 * backgrounds, and type "web" shows HTML in a WebView. A blank sender name is shown as "游客".
 * htmlWebPic is a separate helper: on a background thread it turns HTML into styled text,
 * downloading embedded images there, then posts the result to a TextView on the UI thread. It
 * needs the context to be an Activity.
 */
package com.jalrator.com.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalrator.com.R;
import com.jalrator.com.im.WsMessage;
import com.jalrator.com.view.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InteractionPhoneSocketAdapter extends BaseAdapter {

	private Context context;
	private List<WsMessage> list;
	public InteractionPhoneSocketAdapter(Context con, List<WsMessage> list) {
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
		// New rows inflate the layout and cache five views in a holder kept in the tag; reused
		// rows take the holder back.
		if (one == null) {
			handle = new HandleItem();
			one = LayoutInflater.from(context).inflate(R.layout.fragment_interacion_item2, null);
			handle.image = (CircleImageView) one.findViewById(R.id.circle_image_view);
			handle.name =  one.findViewById(R.id.play_name);
			handle.txt =  one.findViewById(R.id.play_text);
			handle.web_text =  one.findViewById(R.id.web_text);
			handle.rela =  one.findViewById(R.id.relative_name_date);
			one.setTag(handle);
		} else {
			handle = (HandleItem) one.getTag();
		}
		String imageUrl = list.get(position).getImUserHead();
		String imName = list.get(position).getImUserName();
		if(TextUtils . isEmpty(imName)){
			imName="游客";
		}

		String imType = list.get(position).getImType();
		if(!TextUtils.isEmpty(imageUrl)) {

			Glide.with(context).load(imageUrl).placeholder(R.drawable.icon).into(handle.image);
		}else {

			handle.image.setImageResource(R.drawable.icon);
		}
		// Each branch sets the visibility of both the WebView and the TextView because rows are
		// reused across types. A type matching no branch keeps the visibility, colour and content
		// the reused row had.
		if("0".equals(imType)) {
			handle.rela.setBackgroundResource(R.color.transparent);
			handle.image.setVisibility(View.VISIBLE);
			handle.web_text.setVisibility(View.GONE);
			handle.txt.setVisibility(View.VISIBLE);
			handle.txt.setTextColor(context.getResources().getColor(R.color.white));
			handle.txt.setText(list.get(position).getImContent());
		}else if("web".equals(imType)) {
			handle.image.setVisibility(View.VISIBLE);
			handle.web_text.setVisibility(View.VISIBLE);
			handle.txt.setVisibility(View.GONE);
			handle.web_text.loadDataWithBaseURL(null, list.get(position).getImContent(), "text/html", "utf-8", null);
			handle.web_text.getSettings().setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			handle.web_text.getSettings().setJavaScriptEnabled(true);
			handle.web_text.setBackgroundColor(0);
		} else if("1".equals(imType)) {
			handle.rela.setBackgroundResource(R.drawable.semi_round_backgroud);
			handle.image.setVisibility(View.VISIBLE);
			handle.web_text.setVisibility(View.GONE);
			handle.txt.setVisibility(View.VISIBLE);
			handle.txt.setTextColor(context.getResources().getColor(R.color.white1));
			handle.txt.setText(list.get(position).getImContent());
		}else if("2".equals(imType)) {
			handle.rela.setBackgroundResource(R.drawable.semi_round_backgroud);
			handle.image.setVisibility(View.VISIBLE);
			handle.web_text.setVisibility(View.GONE);
			handle.txt.setVisibility(View.VISIBLE);
			handle.txt.setTextColor(context.getResources().getColor(R.color.svag_item));
			handle.txt.setText(list.get(position).getImContent());
		}

		handle.name.setText(imName);

		return one;
	}

	/**
	 * Html.fromHtml runs off the UI thread because the image getter opens network streams
	 * synchronously; only the final setText is posted back with runOnUiThread.
	 */
	public void htmlWebPic(final TextView textview, final String htmlContent) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Html.ImageGetter imgGetter = new Html.ImageGetter() {
					@Override
					public Drawable getDrawable(String source) {
						Drawable drawable = null;
						URL url;
						try {
							url = new URL(source);
							try (InputStream stream = url.openStream()) {
								drawable = Drawable.createFromStream(stream, null); //获取网路图片
							}
							// Content that is no image decodes to null; fromHtml shows a placeholder then.
							if (drawable == null) {
								return null;
							}
							// Small images are drawn larger: under 200 wide they are scaled four
							// times, under 600 twice, otherwise kept at size. For example, a 150
							// by 100 image gets bounds of 600 by 400, and a 300 wide image becomes
							// 600 wide.
							int curr = 4;
							if (drawable.getIntrinsicWidth() < 200) {
								curr = 4;
							} else if (drawable.getIntrinsicWidth() < 600) {
								curr = 2;
							} else {
								curr = 1;
							}
							drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * curr,
									drawable.getIntrinsicHeight() * curr);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						return drawable;
					}
				};

				final Spanned span = Html.fromHtml(htmlContent, imgGetter, null);
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() { // 这个方法是运行在UI线程中的

						textview.setText(span); // 更新UI的方法一定要放到这里来
					}
				});

			}
		}).start();
	}
	/**
	 * Formats epoch milliseconds as "yyyy-MM-dd HH:mm" in the device's default time zone.
	 */
	public String LongDateToString(long time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return simpleDateFormat.format(new Date(time));
	}

	class HandleItem {
		TextView txt,name;
		CircleImageView image;
		WebView web_text;
		LinearLayout rela;
	}
}
