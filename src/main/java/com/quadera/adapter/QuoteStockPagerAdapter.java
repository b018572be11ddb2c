package com.quadera.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quadera.R;

import java.util.List;

/**
 * 个股行情图表的页面：分时、日K、周K。没有页面时 views 为 null。
 */
public class QuoteStockPagerAdapter extends PagerAdapter {
	private List<? extends View> mViews;
	private String[] mTitles;

	public QuoteStockPagerAdapter(Context context, List<View> views) {
		this(views, context.getResources().getStringArray(R.array.quote_tab_titles));
	}

	protected QuoteStockPagerAdapter(List<? extends View> views, String[] titles) {
		mViews = views;
		mTitles = titles;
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
		if (mTitles != null && position < mTitles.length && mTitles[position] != null) {
			return mTitles[position];
		}
		return "";
	}
}
