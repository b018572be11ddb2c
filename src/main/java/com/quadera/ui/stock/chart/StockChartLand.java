/*
 * Landscape stock chart screen. It has a header with the name, code, last price and change, a
 * radio group choosing between an intraday chart and day and week candlestick charts, and a frame
 * that shows the selected chart. setBasicQuote fills the header and picks a tab through initData,
 * which routes to onClick; onClick clears the frame and builds or reuses a chart. While a
 * crosshair is dragged, the charts call slideQuoteData, slideData and maData, which hide last
 * price and change and show a detail panel. Messages 400 and 401 on mHandler, which the charts
 * hold, restore the header.
 */
package com.quadera.ui.stock.chart;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadera.R;
import com.quadera.bean.QuoteBean;
import com.quadera.util.UtilTool;

public class StockChartLand extends RelativeLayout implements TimingChartLayout.OnTimingChartLayoutI,
		KlineChart.OnKLineChartI, View.OnClickListener {
	private Context mContext;
	private LayoutInflater mInflater;
	private TextView txtName, txtCode, txtLast, txtChange;
	private RadioGroup mGroup;
	private RadioButton rbtnTime, rbtnDay, rbtnWeek;
	private String mCode;
	private FrameLayout mChart;
	private TimingChartLand mTimingLand;
	private KlineChartLand dayKline, weekKline;
	/**
	 * Holds at most one detail panel, because both slide callbacks add their panel only when this
	 * area is empty.
	 */
	private FrameLayout mUpperContent;
	/**
	 * Both panels are inflated once and kept detached; they are added to and removed from
	 * mUpperContent on demand, so their TextViews stay valid between drags.
	 */
	private RelativeLayout mUpperTimingLayout, mUpperKlineLayout;
	private TextView txtLast2, txtChange2, txtVolume, txtTime; // 分时横屏 -
																// 十字花头部
	private TextView txtOpen, txtHi, txtLow, txtClose, txtChange3, txtDate; // K线横屏
																			// -
																			// 十字花头部
	private ImageView imgBack; // 返回按钮
	private RelativeLayout layoutMa;// 均线数据显示
	private TextView txtMa5, txtMa10, txtMa20; // 5,10,20均线

	public StockChartLand(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.initView();
	}

	public StockChartLand(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.initView();
	}

	public StockChartLand(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.initView();
	}

	/**
	 * The layout must be inflated into this view before any findViewById call, or the lookups
	 * return null.
	 */
	private void initView() {
		mInflater.inflate(R.layout.stock_chart_land, this);
		txtName = (TextView) findViewById(R.id.landchart_txt_name);
		txtCode = (TextView) findViewById(R.id.landchart_txt_code);
		txtLast = (TextView) findViewById(R.id.landchart_txt_last);
		txtChange = (TextView) findViewById(R.id.landchart_txt_change);
		mGroup = (RadioGroup) findViewById(R.id.landchart_radiogroup);
		rbtnTime = (RadioButton) findViewById(R.id.landchart_rbtn_timing);
		rbtnDay = (RadioButton) findViewById(R.id.landchart_rbtn_day_kline);
		rbtnWeek = (RadioButton) findViewById(R.id.landchart_rbtn_week_kline);
		mChart = (FrameLayout) findViewById(R.id.landchart_framelayout);
		mUpperContent = (FrameLayout) findViewById(R.id.landchart_upper_content);
		imgBack = (ImageView) findViewById(R.id.landchart_img_back);
		layoutMa = (RelativeLayout) findViewById(R.id.landchart_layout_ma);
		txtMa5 = (TextView) findViewById(R.id.landchart_txt_ma5);
		txtMa10 = (TextView) findViewById(R.id.landchart_txt_ma10);
		txtMa20 = (TextView) findViewById(R.id.landchart_txt_ma20);

		rbtnTime.setOnClickListener(this);
		rbtnDay.setOnClickListener(this);
		rbtnWeek.setOnClickListener(this);

		initTimingDetail();
		initKlineDetail();
	}

	private void initTimingDetail() {
		// Inflated with a null parent so the panel is not attached until slideQuoteData adds it.
		mUpperTimingLayout = (RelativeLayout) mInflater.inflate(R.layout.landchart_slide_data_show_timing, null);
		txtLast2 = (TextView) mUpperTimingLayout.findViewById(R.id.landchart_quote_detail_txt_last);
		txtChange2 = (TextView) mUpperTimingLayout.findViewById(R.id.landchart_quote_detail_txt_change);
		txtVolume = (TextView) mUpperTimingLayout.findViewById(R.id.landchart_quote_detail_txt_volume);
		txtTime = (TextView) mUpperTimingLayout.findViewById(R.id.landchart_quote_detail_txt_date);
	}

	private void initKlineDetail() {
		mUpperKlineLayout = (RelativeLayout) mInflater.inflate(R.layout.landchart_slide_data_show_kline, null);
		txtOpen = (TextView) mUpperKlineLayout.findViewById(R.id.landchart_kline_detail_txt_open);
		txtHi = (TextView) mUpperKlineLayout.findViewById(R.id.landchart_kline_detail_txt_hi);
		txtLow = (TextView) mUpperKlineLayout.findViewById(R.id.landchart_kline_detail_txt_low);
		txtClose = (TextView) mUpperKlineLayout.findViewById(R.id.landchart_kline_detail_txt_close);
		txtChange3 = (TextView) mUpperKlineLayout.findViewById(R.id.landchart_kline_detail_txt_change);
		txtDate = (TextView) mUpperKlineLayout.findViewById(R.id.landchart_kline_detail_txt_date);
	}

	/**
	 * checkedPosition is a child index of mGroup, so 1 selects the second button (day
	 * candlesticks). It must be in range, since getChildAt returns null otherwise. A null qb
	 * leaves the header and mCode unchanged but still selects and loads a tab.
	 */
	public void setBasicQuote(QuoteBean qb, int checkedPosition) {
		if (qb != null) {
			// 换了股票：已建的图表还是旧代码的数据，下次选中时按新代码重建
			if (!qb.getCode().equals(mCode)) {
				mTimingLand = null;
				dayKline = null;
				weekKline = null;
			}
			mCode = qb.getCode();
			txtCode.setText(UtilTool.GetCodeWithType(mCode));
			txtName.setText(qb.getName());
			txtLast.setText(qb.getLast());
			txtChange.setText(qb.getNetChange() + "%");
		}
		int id = mGroup.getChildAt(checkedPosition).getId();
		initData(id);
	}

	/**
	 * check() does not fire click listeners, so onClick is called directly to show and load the
	 * chart for that button.
	 */
	public void initData(int id) {
		mGroup.check(id);
		if (id == R.id.landchart_rbtn_timing) {
			onClick(rbtnTime);
		}
		if (id == R.id.landchart_rbtn_day_kline) {
			onClick(rbtnDay);
		}
		if (id == R.id.landchart_rbtn_week_kline) {
			onClick(rbtnWeek);
		}
	}

	/**
	 * Called by the intraday chart while its crosshair moves; the header's last and change views
	 * are hidden so the panel's values replace them.
	 */
	@Override
	public void slideQuoteData(String last, String change, String volume, String time) {
		txtLast.setVisibility(GONE);
		txtChange.setVisibility(GONE);
		txtLast2.setText(last);
		txtChange2.setText(change);
		txtVolume.setText(volume);
		txtTime.setText(time);
		if (mUpperContent.getChildCount() == 0) {
			mUpperContent.addView(mUpperTimingLayout);
		}
	}

	/**
	 * Resets the intraday panel to "--" after message 401; the candlestick panel is blanked
	 * instead.
	 */
	private void clearTimingDetail() {
		txtLast2.setText("--");
		txtChange2.setText("--");
		txtVolume.setText("--");
		txtTime.setText("--");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Clearing first keeps only the chosen chart in the frame; the chart objects stay in
		// fields so they can be reattached later.
		mChart.removeAllViews();
		if (id == R.id.landchart_rbtn_timing) {
			if (layoutMa.getVisibility() == VISIBLE) {
				layoutMa.setVisibility(GONE);
			}
			if (mTimingLand == null) {
				mTimingLand = new TimingChartLand(mContext);
				mTimingLand.setTimingChartI(this);
				mTimingLand.setLandHandler(mHandler);
			}
			// Unlike the candlestick charts, the intraday chart fetches data for mCode on every
			// selection, including reuse.
			mTimingLand.getData(mContext, mCode);
			mChart.addView(mTimingLand);
		}
		if (id == R.id.landchart_rbtn_day_kline) {
			// The moving-average row is shown only for candlestick tabs, and the intraday branch
			// hides it.
			if (layoutMa.getVisibility() == GONE) {
				layoutMa.setVisibility(VISIBLE);
			}
			// Kline charts load 90 bars only when first created. Later selections reuse the loaded
			// data; setBasicQuote drops the charts when mCode changes.
			if (dayKline == null) {
				dayKline = new KlineChartLand(mContext);
				if (dayKline.getKlineChartI() == null) {
					dayKline.setKlineChartI(this);
				}
				if (dayKline.getLandHandler() == null) {
					dayKline.setLandHandler(mHandler);
				}
				// 默认获取90根日线
				dayKline.getData(mContext, mCode, "day", "", 90);
			}
			mChart.addView(dayKline);
		}
		if (id == R.id.landchart_rbtn_week_kline) {
			if (layoutMa.getVisibility() == GONE) {
				layoutMa.setVisibility(VISIBLE);
			}
			if (weekKline == null) {
				weekKline = new KlineChartLand(mContext);
				if (weekKline.getKlineChartI() == null) {
					weekKline.setKlineChartI(this);
				}
				if (weekKline.getLandHandler() == null) {
					weekKline.setLandHandler(mHandler);
				}
				// 默认获取90根周线
				weekKline.getData(mContext, mCode, "week", "", 90);
			}
			mChart.addView(weekKline);
		}
	}

	/**
	 * Candlestick counterpart of slideQuoteData, called by the day or week chart during a
	 * crosshair drag.
	 */
	@Override
	public void slideData(String hi, String open, String low, String close, String change, String date) {
		txtLast.setVisibility(GONE);
		txtChange.setVisibility(GONE);
		txtHi.setText(hi);
		txtOpen.setText(open);
		txtLow.setText(low);
		txtClose.setText(close);
		txtChange3.setText(change);
		txtDate.setText(date);
		if (mUpperContent.getChildCount() == 0) {
			mUpperContent.addView(mUpperKlineLayout);
		}
	}

	/**
	 * Updates the 5, 10 and 20 moving-average values; they are only visible while a candlestick
	 * tab is selected.
	 */
	@Override
	public void maData(String ma5, String ma10, String ma20) {
		txtMa5.setText(ma5);
		txtMa10.setText(ma10);
		txtMa20.setText(ma20);
	}

	/**
	 * Blanks the candlestick panel after message 400 so stale values are not shown when it is next
	 * added.
	 */
	private void clearKlineDetail() {
		txtHi.setText("");
		txtOpen.setText("");
		txtLow.setText("");
		txtClose.setText("");
		txtChange3.setText("");
		txtDate.setText("");
	}

	/**
	 * 设置返回按钮的监听
	 * 
	 * @param listener
	 */
	public void setBackListener(OnClickListener listener) {
		imgBack.setOnClickListener(listener);
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that built
	 * this view. Both handled messages re-show the header views hidden by the slide callbacks;
	 * removing a panel that is not attached has no effect. Other message codes are ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 400: // 清除K线十字花头部
				txtLast.setVisibility(VISIBLE);
				txtChange.setVisibility(VISIBLE);
				mUpperContent.removeView(mUpperKlineLayout);
				clearKlineDetail();
				break;
			case 401: // 清除分时十字花头部
				txtLast.setVisibility(VISIBLE);
				txtChange.setVisibility(VISIBLE);
				mUpperContent.removeView(mUpperTimingLayout);
				clearTimingDetail();
				break;
			default:
				break;
			}
		};
	};
}
