/*
 * Shows a trading account's cash figures and its held stocks on one page of the TradeActivity
 * pager. refresh() runs initData, which fetches the fund list on a worker thread. Handler message
 * 1 stores it in mFunds, fills purchasing power and the currency buttons, then calls getPositions.
 * That call's result returns as message 4, which fills the list and the market value. Choosing a
 * currency posts message 2, which redraws that currency's balances; worker results reach the views
 * only through mHandler on the main thread, and messages 0 and 3 end loading and report failures.
 */
package com.quadera.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadera.MainActivity;
import com.quadera.R;
import com.quadera.adapter.FundStockAdapter;
import com.quadera.bean.AccountFundBean;
import com.quadera.bean.Parameter;
import com.quadera.bean.PositionStockBean;
import com.quadera.constant.Constant;
import com.quadera.dao.impl.LoginDao;
import com.quadera.dao.impl.LoginImpl;
import com.quadera.dao.impl.StockTradeDao;
import com.quadera.dao.impl.StockTradeImpl;
import com.quadera.dao.impl.SystemSetingImpl;
import com.quadera.ui.stock.TradeActivity;
import com.quadera.util.UtilTool;
import com.quadera.view.SelectableButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 现金股票
 */
public class FundStockFragment extends BaseFragment implements SelectableButton.SelectableButtonCallback {
	private LoginDao mDao = null;
	private TextView txtAccount, txtRealName, txtBalance, txtBlockedFund,
			txtMortgage, txtCreditLimit, txtPower, txtMarketCap;
	private SelectableButton btnsCur;
	private ProgressBar mBar;

	private StockTradeDao mTradeDao;
	private PullToRefreshListView ptrLv;
	private ListView actualLv;
	private List<PositionStockBean> mPositions;
	private TextView emptyView;

	/**
	 * Entry 0 is read only for purchasing power. Entries from index 1 on are per-currency rows
	 * that supply balances, button labels and exchange rates.
	 */
	public List<AccountFundBean> mFunds;
	private TradeActivity mActivity;
	
	/**
	 * A value of 1 makes getCurrencys use the traditional-script labels; any other value gives the
	 * simplified ones.
	 */
	private int localeFlag = 0;

	/**
	 * onAttach runs before onCreate, so mActivity is already set when the two DAOs are built with
	 * it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = "FundStockFragment";
		mDao = new LoginImpl(mActivity);
		mTradeDao = new StockTradeImpl(mActivity);

		localeFlag = new SystemSetingImpl(mActivity).getLocaleFlag();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fundstock, null);
		initView(view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/** 初始化UI */
	private void initView(View view) {
		txtAccount = (TextView) view.findViewById(R.id.txt_trade_account);
		txtRealName = (TextView) view.findViewById(R.id.txt_account_name);
		// The account number and name come from the static MainActivity.mTraAccount; with no
		// account they keep the layout's text.
		if (MainActivity.mTraAccount != null) {
			txtAccount.setText(MainActivity.mTraAccount.getAccountId());
			txtRealName.setText(MainActivity.mTraAccount.getRealUserName());
		}
		txtBalance = (TextView) view.findViewById(R.id.txt_accountblance);
		txtBlockedFund = (TextView) view.findViewById(R.id.txt_blockedfund);
		txtMortgage = (TextView) view.findViewById(R.id.txt_mortgagevalue);
		txtCreditLimit = (TextView) view.findViewById(R.id.txt_creditlimit);
		txtPower = (TextView) view.findViewById(R.id.txt_purchasepower);
		txtMarketCap = (TextView) view.findViewById(R.id.txt_marketcap);

		btnsCur = (SelectableButton) view.findViewById(R.id.btn_currency);
		btnsCur.setViewBorder(true);
		// After this call, onButtonClick receives the currency code the user picks.
		btnsCur.setCallBack(this);

		mBar = (ProgressBar) view.findViewById(R.id.fundstock_bar);

		initPtrlv(view);
	}

	private void initPtrlv(View view) {
		ptrLv = (PullToRefreshListView) view.findViewById(R.id.prlv_hold_stock);
		ptrLv.getLoadingLayoutProxy().setTextTypeface(Typeface.DEFAULT);
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull reloads only positions, not funds, and does nothing while
				// mActivity.barIsShow() is true.
				if (!mActivity.barIsShow()) {
					getPositions();
				}
			}
		});
		actualLv = ptrLv.getRefreshableView();
		actualLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long id) {
				if (!mActivity.barIsShow() && !UtilTool.isListNull(mPositions)) {
					// The row id, not the position, indexes mPositions. The tapped stock is
					// preset as a sell order on pager page 1.
					TradeActivity.mCode = mPositions.get((int) id).getCode();
					TradeActivity.mTradeFlag = "sell";
					mActivity.setPagerViewItem(1);
				}
			}
		});
	}

	/** 初始化数据 */
	private void initData() {
		// The activity's refresh image is hidden and mBar shown here; handler messages 0, 3 and 4
		// restore both.
		if (isAdded()) {
			mActivity.hideImgRefresh();
			mBar.setVisibility(View.VISIBLE);
			if (UtilTool.checkNetworkState(mActivity)) {
				// The network call runs off the main thread. The result is handed to mHandler in
				// message 1, which stores it in mFunds on the main thread, where the currency
				// buttons read it.
				new Thread() {
					public void run() {
						if (MainActivity.mTraAccount != null) {
							List<AccountFundBean> funds = mDao.getAccountFund(
									MainActivity.mTraAccount.getSessionId(),
									MainActivity.mTraAccount.getAccountId());
							// A null list counts as failure; message 0 then reads the reason from
							// mDao.
							if (funds != null) {
								mHandler.obtainMessage(1, funds).sendToTarget();
							} else {
								mHandler.sendEmptyMessage(0);
							}
						}
					};
				}.start();
			} else {
				mHandler.sendEmptyMessage(3);
			}
		}
	}

	/** 获取持仓 */
	private void getPositions() {
		if (isAdded()) {
			if (UtilTool.checkNetworkState(mActivity)) {
				new Thread() {
					public void run() {
						if (MainActivity.mTraAccount != null) {
							// The positions are handed to the handler in message 4, which stores
							// them in mPositions on the main thread.
							mHandler.obtainMessage(4, mTradeDao
									.getPositions(
											MainActivity.mTraAccount
													.getSessionId(),
											MainActivity.mTraAccount
													.getAccountId())).sendToTarget();
						}
					};
				}.start();
			} else {
				mHandler.sendEmptyMessage(3);
			}
		}
	}

	private void setViewText(AccountFundBean bean) {
		if (isAdded()) {
			txtBalance.setText(UtilTool.double2String(bean.getAvailableBalance()));
			txtBlockedFund.setText(UtilTool.double2String(bean.getCashOnHold()));
		}
	}

	/**
	 * Builds code/label pairs from index 1 on, so the total at index 0 gets no button. For
	 * example, [total, HKD, USD] with localeFlag 1 gives (HKD, 港幣) and (USD, 美元). An unlisted code
	 * gets an empty label.
	 */
	private List<Parameter> getCurrencys() {
		int size = mFunds.size();
		List<Parameter> list = new ArrayList<Parameter>();
		for (int i = 1; i < size; i++) {
			String flag = mFunds.get(i).getCurrency();
			String type = "";
			if (localeFlag == 1) {
				if (flag.equals("HKD")) {
					type = "港幣";
				} else if (flag.equals("CNY")) {
					type = "人民幣";
				} else if (flag.equals("USD")) {
					type = "美元";
				}
			} else {
				if (flag.equals("HKD")) {
					type = "港币";
				} else if (flag.equals("CNY")) {
					type = "人民币";
				} else if (flag.equals("USD")) {
					type = "美元";
				}
			}
			list.add(new Parameter(flag, type));
		}
		return list;
	}

	@Override
	public void onButtonClick(String type) {
		for (int i = 1; i < mFunds.size(); i++) {
			AccountFundBean bean = mFunds.get(i);
			if (type.equals(bean.getCurrency())) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = bean;
				mHandler.sendMessage(msg);
				break;
			}
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mActivity.showImgRefresh();
				mBar.setVisibility(View.GONE);
				// A reset value of 1 passes the error text to existAccount instead of showing a
				// toast; an empty text shows nothing.
				if (mDao.getResetValue() == 1) {
					mActivity.existAccount(mDao.getErrorMsg());
				} else if (!UtilTool.isNull(mDao.getErrorMsg())) {
					showToast(mDao.getErrorMsg());
				}
				break;
			case 1:// 资金列表请求返回
				mFunds = (List<AccountFundBean>) msg.obj;
				// Positions are requested only after mFunds is stored, because countMarketCap in
				// message 4 looks up exchange rates in mFunds.
				getPositions();
				// The server may send fewer entries: no currency, or not even the total.
				double power = mFunds.size() > 0 ? mFunds.get(0).getPurchasingPower() : 0;
				txtPower.setText(UtilTool.double2String(power));
				// Entry 1 is shown first as the default currency. With only the total entry there
				// is nothing to choose, so the button row is hidden.
				if (mFunds.size() > 1) {
					setViewText(mFunds.get(1));
					btnsCur.setData(getCurrencys());
				} else {
					btnsCur.setViewVisiablity(View.GONE);
				}
				break;
			case 2:// 根据币种填充界面
				AccountFundBean bean = (AccountFundBean) msg.obj;
				setViewText(bean);
				// Market value is recomputed along with the balances, from the current mPositions
				// and mFunds.
				txtMarketCap
						.setText(UtilTool.double2String(countMarketCap()));
				break;
			case 3:
				// No network was found, so both loading indicators are ended and any
				// pull-to-refresh is finished before the toast.
				mBar.setVisibility(View.GONE);
				mActivity.showImgRefresh();
				if (ptrLv.isRefreshing()) {
					ptrLv.onRefreshComplete();
				}
				showToast(getResources().getString(R.string.connection_error));
				break;
			case 4:
				mPositions = (List<PositionStockBean>) msg.obj;
				mBar.setVisibility(View.GONE);
				mActivity.showImgRefresh();
				if (ptrLv.isRefreshing()) {
					ptrLv.onRefreshComplete();
				}
				// A new adapter is built on each successful load, and the market value is
				// recomputed from the new list.
				if (mPositions != null) {
					FundStockAdapter adapter = new FundStockAdapter(mActivity,
							mPositions);
					actualLv.setAdapter(adapter);
					txtMarketCap
							.setText(UtilTool.double2String(countMarketCap()));
				} else {
					// For a null list, a reset value of 1 leads to existAccount, and otherwise any
					// error text becomes a toast. Only with no error text is the empty view shown.
					if (mTradeDao.getResetValue() == 1) {
						mActivity
								.existAccount(mTradeDao.getErrorMessage());
					} else if (!UtilTool.isNull(mTradeDao.getErrorMessage())) {
						showToast(mTradeDao.getErrorMessage());
					} else {
						if (mPositions == null) {
							// The empty view is created once and reused; refresh() blanks its text
							// before the next load.
							if (emptyView == null) {
								emptyView = new TextView(mActivity);
								emptyView.setPadding(15, 15, 15, 15);
							}
							emptyView.setText(R.string.temporarily_no_position_data);
							actualLv.setEmptyView(emptyView);
						}
					}
				}
				break;
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a TradeActivity; any other host throws
		// ClassCastException here.
		mActivity = (TradeActivity) activity;
	}

	/** 刷新数据 */
	public void refresh() {
		if (emptyView != null) {
			// Blanking the text keeps an old "no positions" notice from showing while the reload
			// runs.
			emptyView.setText("");
		}
		initData();
	}

	/** 计算市值 */
	private double countMarketCap() {
		double cap = 0;
		if (mPositions != null && mPositions.size() > 0) {
			for (int i = 0; i < mPositions.size(); i++) {
				PositionStockBean bean = mPositions.get(i);
				cap += bean.getQuantity()
						* Double.valueOf(bean.getCurrentPrice())
						* getExRate(bean.getCcy());
			}
		}

		return cap;

	}

	/** 获取汇率 */
	private double getExRate(String cur) {
		double exRate = 0;
		if (mFunds != null && mFunds.size() > 0) {
			for (int i = 1; i < mFunds.size(); i++) {
				if (cur.equals(mFunds.get(i).getCurrency())) {
					exRate = mFunds.get(i).getExRate();
					break;
				}
				if (cur.equals("HKD")) {
					exRate = 1;
				} else if (cur.equals("USD")) {
					exRate = Constant.USD_TO_HKD_DEFAULT_EXRATE;
				} else if (cur.equals("CNY")) {
					exRate = Constant.CNY_TO_HKD_DEFAULT_EXRATE;
				}
			}
		}
		return exRate;
	}

	private void showToast(String text) {
		// Handler messages can arrive after the fragment is detached; isAdded() stops the toast
		// then.
		if (isAdded()) {
			Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
		}
	}

	private List<PositionStockBean> getTestData() {
		// Three fixed positions replace whatever list mPositions held, and the same list is
		// returned.
		mPositions = new ArrayList<PositionStockBean>();
		PositionStockBean bean1 = new PositionStockBean();
		bean1.setName("腾讯控股");
		bean1.setCode("E00700");
		bean1.setPositionPrice("151.4");
		bean1.setQuantity(2000);
		bean1.setQtySell(2000);
		bean1.setCurrentPrice("160.1");
		bean1.setPl(5000);
		bean1.setPlp("20");
		bean1.setCost("145.2");
		mPositions.add(bean1);

		PositionStockBean bean2 = new PositionStockBean();
		bean2.setName("招商银行");
		bean2.setCode("B600036");
		bean2.setPositionPrice("17.4");
		bean2.setQuantity(2080);
		bean2.setQtySell(2080);
		bean2.setCurrentPrice("18.1");
		bean2.setPl(5000);
		bean2.setPlp("20");
		bean2.setCost("17.2");
		mPositions.add(bean2);

		PositionStockBean bean3 = new PositionStockBean();
		bean3.setName("浦发银行");
		bean3.setCode("B600000");
		bean3.setPositionPrice("17.4");
		bean3.setQuantity(2080);
		bean3.setQtySell(2080);
		bean3.setCurrentPrice("18.1");
		bean3.setPl(5000);
		bean3.setPlp("20");
		bean3.setCost("17.2");
		mPositions.add(bean3);
		return mPositions;
	}
}
