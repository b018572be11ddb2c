/*
 * Shows a tabbed pager of web pages, with one page for each supplied bean except those whose id is
 * 102, and a tab strip above it. On the first setData it builds a WebView per page, which carries
 * its URL as a tag and holds an inflated loading overlay. It then installs the adapter and, 100 ms
 * later, binds and styles the tabs and posts message 3 so page 0 loads. Each tab selection reloads
 * that page through initData, which shows a connection toast instead when offline. The WebView
 * client removes the overlay when a page finishes, resizes the pager when a page asks for it, and
 * opens InfomationActivity for any other link.
 */
package com.quadera.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quadera.R;
import com.quadera.adapter.NewsForumF10PagerAdapter;
import com.quadera.bean.NewsForumF10Bean;
import com.quadera.dao.impl.MarketQuoteImpl;
import com.quadera.ui.stock.InfomationActivity;
import com.quadera.util.KEXLog;
import com.quadera.util.UtilTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewsForumF10 extends RelativeLayout {
	/**
	 * Page type ids compared with NewsForumF10Bean.getId(); a bean whose id equals forumId gets no
	 * WebView and no tab.
	 */
	private final int newsId = 101,forumId = 102,f10Id = 103;
	private String[] mTitles = null;
	private PagerSlidingTabStrip mTabs;
	private ViewPager mPager;
	private Context mContext;
	private String mForumData;
	private List<NewsForumF10Bean> mInfos;
	private LayoutInflater mInflater;
	private View mLine;
	private WebView mWebView;
	private Timer mTimer;
	private TimerTask mTask;
	private long timeout = 5000;
	private DisplayMetrics dm;
	private List<WebView> mWebViews;
	/**
	 * Runs on the main thread so worker threads and delayed callbacks can reach the views: 0 shows
	 * the connection toast, 1 reloads the WebView at the index in msg.obj, 3 loads page 0, and 4
	 * cancels and clears mTimer.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, R.string.connection_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				int id = (Integer) msg.obj;
				if(mWebViews != null)
				LoadForumUrl(mWebViews.get(id));
				break;
			case 3:
				initData(0);
				break;
			case 4:
				mTimer.cancel();
				mTimer = null;
				break;
			default:
				break;
			}
		};
	};

	public NewsForumF10(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initView();
	}
	public NewsForumF10(Context context,AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initView();
	}
	public NewsForumF10(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initView();
	}
	/**
	 * Shared by all three constructors; the tab strip, pager and line exist only after this
	 * inflation, so every other method relies on it having run.
	 */
	private void initView() {
		dm = getResources().getDisplayMetrics();
		mInflater.inflate(R.layout.news_forum_f10_layout, this);
		mTabs = (PagerSlidingTabStrip) findViewById(R.id.news_tabs);
		mPager = (ViewPager) findViewById(R.id.news_viewpager);
		mTabs.setOnPageChangeListener(pageChangeLisener);
		mLine = findViewById(R.id.news_txt_line);
	}
	private ViewPager.OnPageChangeListener pageChangeLisener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Every selection loads the page again from its URL, so returning to a tab refreshes
			// it rather than keeping the earlier content.
			initData(position);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	private void setTabsValue() {
		//设置Tab是自动填充满屏幕的
		mTabs.setShouldExpand(true);
		//设置Tab的分割线是透明的
		mTabs.setDividerColor(Color.TRANSPARENT);
		// Sizes are given in dp or sp and turned into pixels with the screen metrics, e.g. 2 dp at
		// density 3 gives a 6 px indicator.
		mTabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		//设置Tab Indicator的高度
		mTabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		//设置Tab标题文字的大小
		mTabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		//设置Tab Indicator的颜色
		mTabs.setIndicatorColor(Color.parseColor("#00A2E9"));
		//设置选中Tab文字的颜色
		mTabs.setSelectedTextColor(Color.parseColor("#00A2E9"));
		//取消点击Tab时的背景色
		mTabs.setTabBackground(R.color.market_ranking);
	}
	
	/**
	 * Returns null and leaves mTitles as it was when there are no beans; mWebViews then becomes
	 * null, which turns initData into a no-op.
	 */
	private List<WebView> initPagerAdapter() {
		List<WebView> list = null;
        if (mInfos != null && mInfos.size() > 0) {
        	list = new ArrayList<WebView>();
        	// Each page's title takes the slot of its page, wherever the forum entry stands; slots
        	// past the last page stay empty.
        	mTitles = new String[mInfos.size()];
            for (int i = 0; i < mInfos.size(); i++) {
            	if(mInfos.get(i).getId() != forumId){
            		WebView wv = new WebView(mContext);
            		wv.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            		wv.setAlpha(10);
            		wv.getSettings().setJavaScriptEnabled(true);
            		wv.setWebViewClient(new RelatedInfosWebViewClient());
            		wv.setId(mInfos.get(i).getId());
            		wv.setTag(R.id.tag_one,mInfos.get(i).getCode());
            		wv.setTag(R.id.tag_two,mInfos.get(i).getUrl());
            		// Clears focusability on every touch; returning false still lets the WebView
            		// handle the event itself.
            		wv.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							v.setFocusable(false);
							v.setFocusableInTouchMode(false);
							return false;
						}
					});
            		// The overlay stays a child of the WebView until onPageFinished or an offline
            		// initData removes all of its children.
            		initProgressLayout(wv);
            		list.add(wv);
            		mTitles[list.size()-1] = mInfos.get(i).getTitle();
            	}
			}
        }
        mWebViews = list;
        return list;
	}
	
	/**
	 * Height is the full screen height minus h dp, e.g. 1920 px at density 3 with h = 120 gives
	 * 1920 - 360 = 1560 px, placed below the tab strip.
	 */
	private void setPagerHeigh(int h) {
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		rlp.height = dm.heightPixels - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h, dm) ;
		rlp.addRule(RelativeLayout.BELOW, R.id.news_tabs);
		mPager.setLayoutParams(rlp);
	}
	
	private void initData(int position) {
		if(mWebViews != null){
			// position indexes mWebViews, which holds only the non-forum pages, so it follows
			// pager positions rather than positions in the bean list.
			WebView view = mWebViews.get(position);
			if(view != null){
				if(!UtilTool.checkNetworkState(mContext)){
					// Offline, the loading overlay is dropped and a toast is posted instead of
					// starting a load.
					view.removeAllViews();
					mHandler.sendEmptyMessage(0);
				}else{
					view.loadUrl((String) view.getTag(R.id.tag_two));
				}
			}
		}
	}
	
	public void setData(List<NewsForumF10Bean> list){
		// Once pages exist, a later call ignores list and only reloads the current page; the page
		// set is built only while mInfos is null or the pager has no children.
		if(mInfos != null && mPager.getChildCount() > 0){
			initData(mPager.getCurrentItem());
		}else{
			mInfos = list;
			// A non-null list hides the separator line and sizes the pager; a null list shows the
			// line and leaves the pager with no pages.
			if(mInfos != null){
				if(mLine.getVisibility() == VISIBLE){
					mLine.setVisibility(GONE);
				}
				setPagerHeigh(120);
			}else{
				if(mLine.getVisibility() == GONE){
					mLine.setVisibility(VISIBLE);
				}
			}
			mPager.setAdapter(new NewsForumF10PagerAdapter(mContext, initPagerAdapter(), mTitles));
			// Tab binding waits 100 ms after the adapter is set, and page 0 is loaded through
			// message 3 so that the load follows the tab setup.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mTabs.setViewPager(mPager);
					setTabsValue();
					mHandler.sendEmptyMessage(3);
				}
			}, 100);
		}
	}
	
	/**
	 * Fetches forum data on a worker thread into mForumData, then posts message 1 with position so
	 * the main thread reloads that page's WebView.
	 */
	private void getForumData(final String code, final int topN,final int position){
		new Thread(){
			public void run() {
				mForumData = new MarketQuoteImpl(mContext).getForumData(code, topN);
				Message msg = new Message();
				msg.obj = position;
				msg.what = 1;
				mHandler.sendMessage(msg);
			};
		}.start();
	}
	private void LoadForumUrl(WebView wv) {
		if(wv != null)
			wv.loadUrl((String) wv.getTag(R.id.tag_two));
	}
	/**
	 * Full-width overlay, 80 dp high, added as a child view of the WebView.
	 */
	private void initProgressLayout(WebView wv){
		View v = mInflater.inflate(R.layout.view_data_loading_progress_layout, null);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, dm);
		wv.addView(v,rlp);
	}
	
	private class RelatedInfosWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A URL containing sethigh carries a height in dp after its first '='; e.g.
			// ...sethigh=600 sets the pager to 600 dp below the tabs, so the page sets its own
			// container height.
			if(url.contains("sethigh")){
				int height = Integer.valueOf(url.substring(url.indexOf("=")+1));
				LayoutParams rlp = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rlp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, dm);
				rlp.addRule(RelativeLayout.BELOW, R.id.news_tabs);
				mPager.setLayoutParams(rlp);
			}else{
			// Any other link opens InfomationActivity, passing the text after the first '=' as the
			// extra id when there is one; the transition call needs mContext to be an Activity.
			Intent intent = new Intent();
			if (url.contains("=")) {
				String id = url.substring(url.indexOf("=") + 1, url.length());
				intent.putExtra("id", id);
			}
			intent.setClass(mContext, InfomationActivity.class);
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
			// Returning true keeps every link from loading inside the WebView.
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			// A finished page cancels and clears any timer and removes the loading overlay.
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			view.removeAllViews();
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Remembers the page that started last and keeps one mTimer shared by all pages; the
			// task built here cancels that timer if, when run, the page is below 100% progress.
			mWebView = view;
			if (mTimer == null) {
				mTimer = new Timer();
			}
			mTask = new TimerTask() {
				
				@Override
				public void run() {
					if (mWebView.getProgress() < 100) {
						mTimer.cancel();
						mTimer = null;
					}
				}
			};
			KEXLog.i("kexLog", url);
		}
		

	}
}
