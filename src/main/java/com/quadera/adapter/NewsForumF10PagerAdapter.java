package com.quadera.adapter;

import android.content.Context;
import android.webkit.WebView;

import java.util.List;

/**
 * 资讯、F10 等网页的页面，titles 为页签标题。没有页面时 views 为 null。
 */
public class NewsForumF10PagerAdapter extends QuoteStockPagerAdapter {

	public NewsForumF10PagerAdapter(Context context, List<WebView> views, String[] titles) {
		super(views, titles);
	}
}
