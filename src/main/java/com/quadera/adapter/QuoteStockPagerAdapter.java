package com.quadera.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quadera.R;

import java.util.List;

/**
 * 个股行情图表的页面：分时、日K、周K。
 */
public class QuoteStockPagerAdapter extends PagerAdapter {
	private List<View> mViews;
	private String[] mTitles;

	public QuoteStockPagerAdapter(Context context, List<View> views) {
		mViews = views;
		mTitles = context.getResources().getStringArray(R.array.quote_tab_titles);
	}

	@Override
	public int getCount() {
		return mViews != null ? mViews.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return position < mTitles.length ? mTitles[position] : "";
	}
}
