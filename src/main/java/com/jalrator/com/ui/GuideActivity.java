/*
 * Shows four guide images in a ViewPager, with a row of dots and a button that leads to
 * MainActivity from the last page. initView creates the empty views list and an adapter over it.
 * initData fills the list, sets the adapter and the page listener, and then initPoint binds the
 * dots. onPageSelected moves the disabled current dot and shows or hides btn_goin. goinClick
 * starts MainActivity only when the current index is 3.
 */
package com.jalrator.com.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.jalrator.com.R;
import com.jalrator.com.ui.adapter.ViewPagerAdapter;

import java.util.ArrayList;

public class GuideActivity extends Activity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {
	
	// 图片数组
	private int[] pics = { 
			R.drawable.guide1,
			R.drawable.guide2,
			R.drawable.guide3, 
			R.drawable.guide4 
			};
	// 底部小点数组
	private ImageView[] points;
	// 记录当前选中位置
	private int currentIndex;
	private ViewPager viewPager;
	private ViewPagerAdapter vpAdapter;
	private ArrayList<ImageView> views;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		// 初始化控件
		initView();
		initData();

	}

	private void initView() {
		// 设定列表
		views = new ArrayList<ImageView>();
		viewPager = (ViewPager) findViewById(R.id.pager);
		// The adapter holds the views list, which initData fills before setAdapter is called.
		vpAdapter = new ViewPagerAdapter(views);
	}

	private void initData() {
		// 初始化引导图片列表
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < pics.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(mParams);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(pics[i]);
			views.add(iv);
		}

		viewPager.setAdapter(vpAdapter);
		viewPager.addOnPageChangeListener(this);
		initPoint();
	}

	/**
	 * 初始化小点
	 */
	private void initPoint() {
		// The ll layout must hold at least four ImageView children. A missing child makes
		// getChildAt return null and setEnabled throw; extra children are ignored.
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll);
		points = new ImageView[pics.length];
		for (int i = 0; i < pics.length; i++) {
			points[i] = (ImageView) linearLayout.getChildAt(i);
			points[i].setEnabled(true);
			points[i].setOnClickListener(this);
			points[i].setTag(i);
		}
		currentIndex = 0;
		// A disabled dot marks the current page and the enabled dots mark the others, so dot 0
		// starts disabled.
		points[currentIndex].setEnabled(false);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {


	}

	@Override
	public void onPageSelected(int position) {
		// 设置底部小点选中状态
        setCurDot(position);
	}

	@Override
	public void onClick(View v) {
	}


	/**
	 * 设置当前视图
	 */
	private void setCurView(int position) {
		// Positions outside 0 to 3 are ignored; for example, 4 with four images returns without
		// moving.
		if (position < 0 || position >= pics.length) {
			return;
		}
		viewPager.setCurrentItem(position);
	}

	/**
	 * 设置当前的小点的位置
	 */
	private void setCurDot(int positon) {
		// Also returns when the page is already current, so selecting page 2 again leaves the dots
		// and the button unchanged.
		if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
			return;
		}
		
		points[positon].setEnabled(false);
		points[currentIndex].setEnabled(true);
		currentIndex = positon;
		Button button = (Button) findViewById(R.id.btn_goin);
		// Pages 0 to 2 hide the enter button, so only page 3 shows it.
		if (positon == 0 || positon ==1 || positon == 2) {
			button.setVisibility(View.INVISIBLE);
		}else {
			button.setVisibility(View.VISIBLE);
		}


		
	}
	
	/**
	 * Does nothing unless the last of the four pages, index 3, is current. Otherwise it starts
	 * MainActivity and finishes this screen.
	 */
	public void goinClick(View view) {
		if (currentIndex == 3) {
			Intent intent = new Intent(this,com.jalrator.com.ui.MainActivity.class);
			startActivity(intent);
			finish();
		}
		
	}

	@Override
	protected void onDestroy() {
		// The image views are cleared and the fields nulled before the superclass teardown.
		views.clear();
		points = null;
		viewPager = null;
		super.onDestroy();
	}
}
