package com.quadera.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;

/**
 * 资讯、F10 等网页的页面，titles 为页签标题。没有页面时 views 为 null。
 */
public class NewsForumF10PagerAdapter extends PagerAdapter {
	private List<WebView> mViews;
	private String[] mTitles;

	public NewsForumF10PagerAdapter(Context context, List<WebView> views, String[] titles) {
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
		WebView view = mViews.get(position);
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
