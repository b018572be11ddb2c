/*
 * Portrait stock chart made of a tab strip over a ViewPager with three pages: intraday, day
 * candlesticks and week candlesticks. The pages are built once, 100 ms after construction, from
 * mStockCode and mOther, so callers set those before the delay ends. beginRefresh and stopRefresh
 * control the intraday page's live refresh and record the request in isRefresh, which is replayed
 * once pages exist. Page changes reported through the tab strip call refresh for the page now
 * shown.
 */
package com.quadera.ui.stock.chart;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.quadera.R;
import com.quadera.adapter.QuoteStockPagerAdapter;
import com.quadera.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class StockChartPort extends RelativeLayout implements ViewPager.OnPageChangeListener {
	private Context mContext;

	private ViewPager mViewPager;
	private PagerSlidingTabStrip mTabs;
	private DisplayMetrics dm;
	private String mStockCode;
	private TimingChartPort mTime;
	private KlineChartPort mDay;
	private KlineChartPort mWeek;
	private TimingChartLayout.OnRefreshForOther mOther;
	/**
	 * Remembers whether live refresh was requested, so a beginRefresh made before the pages exist
	 * takes effect when they are built.
	 */
	private boolean isRefresh = false;

	public StockChartPort(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public StockChartPort(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.stock_chart_port, this);
		mViewPager = (ViewPager) view.findViewById(R.id.quote_viewpager);
		mTabs = (PagerSlidingTabStrip) view.findViewById(R.id.quote_tabs);
		mTabs.setOnPageChangeListener(this);
		dm = getResources().getDisplayMetrics();
		// The pages are built 100 ms later, so setStockCode, setRefreshQuoteListener and
		// beginRefresh called right after construction are still applied. Until then the chart
		// fields are null.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// The order of views in the returned list fixes the page indexes that refresh
				// relies on: 0 intraday, 1 day, 2 week.
				mViewPager.setAdapter(new QuoteStockPagerAdapter(mContext, initPagerAdapter()));
				// 设置tabs
				mTabs.setViewPager(mViewPager);
				setTabsValue();
				// 设置刷新回调
				mTime.setRefreshForOther(mOther);
				// 构造后、页面建好前调用的 beginRefresh 在此补上
				if (isRefresh) {
					mTime.beginRefresh();
				}
			}
		}, 100);
	}

	/**
	 * 设置tab属性
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		mTabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		mTabs.setDividerColor(Color.TRANSPARENT);
		// 设置Tab底部线的高度
		mTabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab Indicator的高度
		mTabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		// 设置Tab标题文字的大小
		mTabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置选中Tab文字的颜色
		mTabs.setSelectedTextColor(Color.parseColor("#00A2E9"));
		mTabs.setSelectedTextColor(Color.parseColor("#00A2E9"));
		// 设置Tab的背景
		mTabs.setTabBackground(R.color.market_ranking);
	}

	/**
	 * 初始化viewpager节点
	 */
	private List<View> initPagerAdapter() {
		List<View> views = new ArrayList<View>();
		// Each chart is created only when its field is null; this runs once, so the list holds all
		// three pages.
		if (mTime == null) {
			mTime = new TimingChartPort(mContext);
			mTime.getData(mContext, mStockCode);
			mTime.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			views.add(mTime);
		}
		if (mDay == null) {
			mDay = new KlineChartPort(mContext);
			// 默认获取60根日线
			mDay.getData(mContext, mStockCode, "day", "", 60);
			mDay.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			views.add(mDay);
		}
		// The week chart also loads 60 bars, fewer than the 90 used by the landscape screen.
		if (mWeek == null) {
			mWeek = new KlineChartPort(mContext);
			mWeek.getData(mContext, mStockCode, "week", "", 60);
			mWeek.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			views.add(mWeek);
		}
		return views;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		refresh();
	}

	/**
	 * 设置代码
	 * 
	 * @param code
	 */
	public void setStockCode(String code) {
		mStockCode = code;
	}

	/**
	 * 设置刷新的回调接口
	 * 
	 * @param other
	 */
	public void setRefreshQuoteListener(TimingChartLayout.OnRefreshForOther other) {
		mOther = other;
	}

	/**
	 * 添加自选股票
	 */
	public void addOptional() {
		// Only the day chart handles adding to the optional list; before the pages are built this
		// does nothing.
		if (mDay != null) {
			mDay.addOptional();
		}
	}

	/**
	 * 开始刷新
	 */
	protected void beginRefresh() {
		// Before the delayed build mTime is null, so only the flag is set and the run block starts
		// refresh later.
		if (mTime != null) {
			mTime.beginRefresh();
		}
		isRefresh = true;
	}

	/**
	 * 停止刷新
	 */
	protected void stopRefresh() {
		if (mTime != null) {
			mTime.stopRefresh();
		}
		isRefresh = false;
	}

	/**
	 * 刷新当前页
	 */
	public void refresh() {
		// Maps the current page to its chart by index; before the adapter is set the index is 0
		// and mTime is null, so nothing happens.
		int index = mViewPager.getCurrentItem();
		if (index == 0 && mTime != null) {
			mTime.refreshOnce();
		}
		if (index == 1 && mDay != null) {
			mDay.refresh();
		}
		if (index == 2 && mWeek != null) {
			mWeek.refresh();
		}
	}

	/**
	 * 停止日K线的task
	 */
	protected void stopTask() {
		// Only the day chart's task is stopped; the week chart is not touched here.
		if (mDay != null) {
			mDay.stopTask();
		}
	}

}
