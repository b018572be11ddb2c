/*
 * Shows a pull-to-refresh list of funds below two index quote rows, and opens a popup with a
 * fund's details when a row is tapped. onStart fetches the Shanghai index quote and the fund list
 * on background threads. Each thread posts a Message to mHander, which runs on the thread that
 * created the fragment and applies the result to the views. The quote requests are chained:
 * handling the Shanghai reply (what 2) starts the Shenzhen request (what 3), so the second row
 * fills only after the first reply is handled. A missing network posts what 0, which shows a toast
 * and ends any running pull spinner.
 */
package com.quadera.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadera.MainActivity;
import com.quadera.R;
import com.quadera.adapter.FundAdapter;
import com.quadera.bean.FundInfoBean;
import com.quadera.bean.QuoteBean;
import com.quadera.dao.impl.FundDao;
import com.quadera.dao.impl.FundImpl;
import com.quadera.dao.impl.MarketQuoteDao;
import com.quadera.dao.impl.MarketQuoteImpl;
import com.quadera.util.UtilTool;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 投资
 * 
 */
@SuppressLint("InflateParams")
public class InvestmentFragment extends BaseFragment implements OnClickListener {

	/**
	 * Root layout kept so that a tapped row can anchor the popup on investment_fragment_layout.
	 */
	private View mView;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * One PopupWindow is created on first use and reused afterwards; initPopWin swaps in fresh
	 * content for each tap.
	 */
	private PopupWindow mPopWin;

	private ImageView imgSearch;
	private ListView actualLv;
	private PullToRefreshListView ptrLvFund;

	/**
	 * Backs the adapter and is also the list that item taps index into, so it must stay in step
	 * with what the list shows.
	 */
	private List<FundInfoBean> mFunds;
	private FundDao mDao;
	private FundAdapter mAdapter;

	private TextView txtIndexSH;// 上证指数
	private TextView txtIndexShZd;// 上证涨跌
	private TextView txtIndexSZ;
	private TextView txtIndexSzZd;
	private MarketQuoteDao mQuoteDao;

	/**
	 * Message codes: 0 no network, 1 fund list in obj, 2 Shanghai quote in obj, 3 Shenzhen quote
	 * in obj; other codes are ignored.
	 */
	private Handler mHander = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// A pull without a network ends here too, so its spinner is ended.
				if (ptrLvFund.isRefreshing())
					ptrLvFund.onRefreshComplete();
				showToast(R.string.connection_error);
				break;
			case 1:
				if (ptrLvFund.isRefreshing())
					ptrLvFund.onRefreshComplete();
				List<FundInfoBean> list = (List<FundInfoBean>) msg.obj;
				// The list is created once and then cleared and refilled, so a null result leaves
				// an empty list rather than the old funds.
				if (mFunds == null)
					mFunds = new ArrayList<FundInfoBean>();
				else
					mFunds.clear();
				if (list != null)
					mFunds.addAll(list);
				// A new adapter is built on every load instead of notifying the old one.
				mAdapter = new FundAdapter(mContext, mFunds);
				actualLv.setAdapter(mAdapter);
				break;
			case 2:// 查询上证指数的返回
				QuoteBean shQb = (QuoteBean) msg.obj;
				if (shQb != null) {
					txtIndexSH.setText(shQb.getLast());
					// The change text is parsed to pick the colours. For example, "1.25" shows
					// "+1.25" on red, and "-0.30" is shown as given on green because it already
					// carries its sign.
					double zd = Double.valueOf(shQb.getChange());
					if (zd > 0.0) {// 涨
						txtIndexShZd.setText("+" + shQb.getChange());
						txtIndexShZd.setBackgroundResource(R.color.red);
						txtIndexSH.setBackgroundResource(R.color.red);
					} else if (zd < 0.0) {// 跌
						txtIndexShZd.setText(shQb.getChange());
						txtIndexShZd.setBackgroundResource(R.color.green);
						txtIndexSH.setBackgroundResource(R.color.green);
					} else {
						// A zero change gets the neutral colour on the change cell.
						txtIndexShZd.setText(shQb.getChange());
						txtIndexShZd.setBackgroundResource(R.color.price_unchange);
						txtIndexSH.setBackgroundResource(R.color.red);
					}
				}
				// Runs whether or not the Shanghai quote was null, so the Shenzhen row is still
				// requested.
				getSzIndexQuote();// 获取深证指数行情
				break;
			case 3:// 查询深证指数的返回
				QuoteBean szQb = (QuoteBean) msg.obj;
				if (szQb != null) {
					txtIndexSZ.setText(szQb.getLast());
					double zd = Double.valueOf(szQb.getChange());
					if (zd > 0.0) {// 涨
						txtIndexSzZd.setText("+" + szQb.getChange());
						txtIndexSzZd.setBackgroundResource(R.color.red);
						txtIndexSZ.setBackgroundResource(R.color.red);
					} else if (zd < 0.0) {// 跌
						txtIndexSzZd.setText(szQb.getChange());
						txtIndexSzZd.setBackgroundResource(R.color.green);
						txtIndexSZ.setBackgroundResource(R.color.green);
					} else {
						txtIndexSzZd.setText(szQb.getChange());
						txtIndexSzZd.setBackgroundResource(R.color.price_unchange);
						txtIndexSZ.setBackgroundResource(R.color.red);
					}
				}
				break;
			}
		};
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		// Inflated without a parent, so the layout's root parameters are not applied from a
		// container.
		mView = inflater.inflate(R.layout.fragment_investment, null);
		initViews(mView);
		return mView;
	}

	private void initViews(View view) {
		imgSearch = (ImageView) view.findViewById(R.id.investment_img_search);
		imgSearch.setOnClickListener(this);

		txtIndexSH = (TextView) view.findViewById(R.id.investment_txt_index_sh);
		txtIndexShZd = (TextView) view
				.findViewById(R.id.investment_txt_index_sh_zd);
		txtIndexSZ = (TextView) view.findViewById(R.id.investment_txt_index_sz);
		txtIndexSzZd = (TextView) view
				.findViewById(R.id.investment_txt_index_sz_zd);

		ptrLvFund = (PullToRefreshListView) view
				.findViewById(R.id.investment_listView);
		ptrLvFund.getLoadingLayoutProxy().setTextTypeface(Typeface.DEFAULT);
		ptrLvFund.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}
		});
		actualLv = ptrLvFund.getRefreshableView();
		actualLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long id) {
				// The row id is used as the index into mFunds, so the adapter's item ids must
				// equal list positions.
				initPopWin(mFunds.get((int) id));
				mPopWin.showAtLocation(
						(View) mView.findViewById(R.id.investment_fragment_layout),
						Gravity.CENTER, 0, 0);
			}
		});
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The attached Activity serves as the context for the DAOs, adapters and toasts.
		mContext = activity;
	}

	public void onStart() {
		super.onStart();
		// MainActivity.onStop cleared the shown tab: this tab names itself again.
		if (UtilTool.isNull(MainActivity.currFragTag))
			MainActivity.currFragTag = "investment";
		// Only the Shanghai quote is requested here; the Shenzhen quote follows from the handler's
		// what 2 branch.
		getShIndexQuote();// 获取上证指数行情

		getData();
	}

	public void onClick(View v) {
	}

	/**
	 * 获取基金信息
	 */
	private void getData() {
		if (UtilTool.checkNetworkState(mContext)) {
			// The DAO is created lazily once and reused by later refreshes.
			if (mDao == null)
				mDao = new FundImpl(mContext);
			new Thread() {
				public void run() {
					Message msg = new Message();
					msg.what = 1;
					// The blocking DAO call runs off the main thread; its list, or null, reaches
					// the handler as what 1.
					msg.obj = mDao.getFunds();
					mHander.sendMessage(msg);
				};
			}.start();
		} else {
			mHander.sendEmptyMessage(0);
		}
	}

	/**
	 * 初始化基金详情的窗口
	 * 
	 * @param fund
	 */
	private void initPopWin(FundInfoBean fund) {
		// A fresh content view is inflated on every tap, so the listeners and texts below bind
		// only to this fund.
		View view = mInflater.inflate(R.layout.pop_fundinfo_layout, null);
		if (mPopWin == null)
			mPopWin = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		mPopWin.setContentView(view);
		mPopWin.setFocusable(true);

		// 给返回按钮加上监听事件
		ImageView imgClose = (ImageView) view.findViewById(R.id.pop_fund_img_close);
		imgClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopWin.isShowing())
					mPopWin.dismiss();
			}
		});

		// 给买入按钮加上监听事件
		ImageView imgBuy = (ImageView) view.findViewById(R.id.pop_fund_img_buy);
		imgBuy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, "功能暂未实现", Toast.LENGTH_SHORT).show();
			}
		});

		TextView popCompany = (TextView) view
				.findViewById(R.id.pop_fund_txt_company);// 公司
		TextView popName = (TextView) view.findViewById(R.id.pop_fund_txt_name);// 名称
		TextView popUnitNetWorth = (TextView) view
				.findViewById(R.id.pop_fund_txt_unit_net_worth);// 单位净值
		TextView popQgSum = (TextView) view
				.findViewById(R.id.pop_fund_txt_qg_sum);// 全购规模
		TextView popSxf = (TextView) view.findViewById(R.id.pop_fund_txt_sxf);// 手续费
		TextView popDayChange = (TextView) view
				.findViewById(R.id.pop_fund_txt_day_change);// 日涨幅
		TextView popSevenChange = (TextView) view
				.findViewById(R.id.pop_fund_txt_seven_change);// 近七日涨幅
		TextView popMonthChange = (TextView) view
				.findViewById(R.id.pop_fund_txt_month_change);// 月涨幅

		if (fund != null) {
			popCompany.setText(fund.getCompany());
			popName.setText(fund.getName());

			// For example, a net value of 1.23456 prints as "1.2346", and a change of 0.0123
			// prints as "1.23%" because the percent pattern multiplies by 100.
			DecimalFormat longNumberFormat = new DecimalFormat("##0.0000");// 格式化参数数字
			DecimalFormat shortNumberFormat = new DecimalFormat("##0.00%");// 格式化百分比数字

			popUnitNetWorth.setText(longNumberFormat
					.format(fund.getNetValue()));
			// The subscription sum is shown unformatted, as its plain string value.
			popQgSum.setText(fund.getQgSum() + "");
			popSxf.setText(shortNumberFormat.format(fund.getSxf()));
			popDayChange.setText(shortNumberFormat.format(fund.getDayZdf()));
			popSevenChange.setText(shortNumberFormat.format(fund.getZdf7()));
			popMonthChange.setText(shortNumberFormat.format(fund.getZdf30()));
		}

	}

	/**
	 * 获取上证指数股票行情
	 */
	private void getShIndexQuote() {
		// With no network, what 0 is sent and nothing posts what 2, so the Shenzhen request is
		// never made either.
		if (!UtilTool.checkNetworkState(mContext)) {
			mHander.sendEmptyMessage(0);
		} else {
			if (mQuoteDao == null)
				mQuoteDao = new MarketQuoteImpl(mContext);
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = mQuoteDao.getQuoteInfoFromWeb("B1A0001");// 查询上证指数的股票行情
					mHander.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * 获取深证指数股票行情
	 */
	private void getSzIndexQuote() {
		// Reached only from the handler's what 2 branch; the DAO is reused if the Shanghai request
		// created it.
		if (!UtilTool.checkNetworkState(mContext)) {
			mHander.sendEmptyMessage(0);
		} else {
			if (mQuoteDao == null)
				mQuoteDao = new MarketQuoteImpl(mContext);
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = mQuoteDao.getQuoteInfoFromWeb("A399001");// 查询深证指数的股票行情
					mHander.sendMessage(msg);
				}
			}.start();
		}
	}

	private void showToast(int resId) {
		// A reply can arrive after the fragment is detached, so the toast is shown only while it
		// is added.
		if (isAdded())
			Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}
}
