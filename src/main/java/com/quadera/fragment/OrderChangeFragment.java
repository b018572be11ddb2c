/*
 * Lists the account's open orders that can be modified and lets the user change the price and
 * quantity of the selected one, or cancel it. A refresh clears the form and starts a background
 * thread that fetches the orders through StockTradeDao. Every worker thread reports back to
 * mHandler by message code (0 no network, 1 order list, 2 submit result, 3 lot and spread, 4
 * quote), and the handler updates the views on the UI thread. Tapping a row sets mCurrOrder, fills
 * the form and fetches the quote plus the price step and lot, which the +/- buttons and
 * checkOrderInfo depend on. A modify needs an order code starting with "E", passes validation and
 * may first show a warning about distance from the market price; a cancel only asks for
 * confirmation; both end in placeOrder.
 */
package com.quadera.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadera.MainActivity;
import com.quadera.R;
import com.quadera.adapter.OrderChangeAdapter;
import com.quadera.bean.GeneratedOrderBean;
import com.quadera.bean.OrderInfoBean;
import com.quadera.bean.TradePriceBean;
import com.quadera.dao.impl.StockTradeDao;
import com.quadera.dao.impl.StockTradeImpl;
import com.quadera.dao.impl.SystemSetingImpl;
import com.quadera.ui.stock.DialogTradeOrder;
import com.quadera.ui.stock.TradeActivity;
import com.quadera.util.UtilTool;
import com.quadera.view.CustomDialogTitle;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderChangeFragment extends BaseFragment implements
		View.OnClickListener {

	private PullToRefreshListView ptrLv;
	private ListView actualLv;
	/**
	 * Backs the list adapter; created on the first order-list message and indexed by row id when a
	 * row is tapped.
	 */
	private List<GeneratedOrderBean> mOrders;
	private OrderChangeAdapter mAdapter;
	private TradeActivity mActivity;
	private TextView txtCode, txtName, txtMarket, txtAgencyType, txtPerPrice,
			txtPerQty, txtNoDataHint, txtPrice, txtZd, txtZdf, txtBuyOnePrice,
			txtBuyOneQty, txtSellOnePrice, txtSellOneQty;
	private EditText editPrice, editQty;
	private Button btnPriceAdd, btnPriceSub, btnQtyAdd, btnQtySub,
			btnOrderCancel, btnOrderChange;
	/**
	 * The selected order. It is null until a row is tapped and again after clearViewText, and
	 * every submit path checks it first.
	 */
	private GeneratedOrderBean mCurrOrder;
	private ProgressDialog progressDlg;
	private StockTradeDao mDao;
	private final String AGENCY_QUERY_ORDER_TYPE_MODIFY = "modify";
	/**
	 * Order types sent to the server: 2 for a modify, 3 for a cancel; getOrderInfo and
	 * getConfirmInfo branch on them.
	 */
	private final int ORDER_TYPE_2 = 2, ORDER_TYPE_3 = 3;
	/**
	 * Price step (spread) of the selected stock. Zero means unknown, which turns off the step
	 * check in checkOrderInfo and the band check in spreadRestriction; it is written from a worker
	 * thread in getOtherInfo and from handler case 4.
	 */
	private double mPerUnit = 0;
	/**
	 * Lot size of the selected stock; zero turns off the lot check in checkOrderInfo.
	 */
	private int mPerQty = 0;
	private Resources mRes;
	private ImageView imgUpDown;
	private ProgressBar quoteBar;
	private LinearLayout layoutQuoteBar;
	/**
	 * Previous close and last price from the latest quote; spreadRestriction uses last and falls
	 * back to close when last is 0.
	 */
	private double close, last;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = "OrderChangeFragment";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_orderchange, null);
		initView(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a TradeActivity. onAttach runs before onCreateView, so mActivity and
		// mRes are already set when initView builds the progress dialog.
		mActivity = (TradeActivity) activity;
		mRes = getResources();
	}

	private void initView(View view) {
		txtCode = (TextView) view
				.findViewById(R.id.txt_orderchange_stockcode);
		txtName = (TextView) view
				.findViewById(R.id.txt_orderchange_stockname);
		txtMarket = (TextView) view
				.findViewById(R.id.txt_orderchange_market);
		txtAgencyType = (TextView) view
				.findViewById(R.id.txt_orderchange_agencytype);
		txtPerPrice = (TextView) view
				.findViewById(R.id.txt_change_perunit);
		txtPerQty = (TextView) view.findViewById(R.id.txt_change_perqty);
		editPrice = (EditText) view
				.findViewById(R.id.edit_change_agencyprice);
		editPrice.addTextChangedListener(priceWatcher);
		// On focus the caret moves to the end of any existing text, so typing extends the value
		// instead of inserting into it.
		editPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!UtilTool.isNull(editPrice.getText().toString())) {
					editPrice.setSelection(editPrice
							.getText().toString().length());
				}
			}
		});
		editQty = (EditText) view.findViewById(R.id.edit_change_quantity);
		editQty.addTextChangedListener(qtyWatcher);
		editQty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!UtilTool
						.isNull(editQty.getText().toString())) {
					editQty.setSelection(editQty
							.getText().toString().length());
				}
			}
		});
		btnPriceAdd = (Button) view.findViewById(R.id.btn_add_change_price);
		btnPriceAdd.setOnClickListener(this);
		btnPriceSub = (Button) view
				.findViewById(R.id.btn_substrack_change_price);
		btnPriceSub.setOnClickListener(this);
		btnQtyAdd = (Button) view.findViewById(R.id.btn_add_change_quantity);
		btnQtyAdd.setOnClickListener(this);
		btnQtySub = (Button) view
				.findViewById(R.id.btn_substrack_change_quantity);
		btnQtySub.setOnClickListener(this);
		btnOrderCancel = (Button) view.findViewById(R.id.btn_order_cancel);
		btnOrderCancel.setOnClickListener(this);
		btnOrderChange = (Button) view.findViewById(R.id.btn_order_change);
		btnOrderChange.setOnClickListener(this);
		txtNoDataHint = (TextView) view
				.findViewById(R.id.trade_orderchange_txt_no_data_hint);
		initPtrLv(view);
		// One progress dialog is created here and reused by both the modify and the cancel
		// submissions; the handler dismisses it.
		progressDlg = UtilTool.getProgressDlg(mActivity, getResources()
				.getString(R.string.is_submitting_order));
		imgUpDown = (ImageView) view.findViewById(R.id.change_img_up_down);
		txtPrice = (TextView) view
				.findViewById(R.id.change_txt_trade_current_price);
		txtZd = (TextView) view.findViewById(R.id.change_txt_trade_zd);
		txtZdf = (TextView) view.findViewById(R.id.change_txt_trade_zdf);
		txtSellOnePrice = (TextView) view
				.findViewById(R.id.change_txt_sell_price);
		txtSellOneQty = (TextView) view
				.findViewById(R.id.change_txt_sell_one_quantity);
		txtBuyOnePrice = (TextView) view
				.findViewById(R.id.change_txt_buy_one_price);
		txtBuyOneQty = (TextView) view
				.findViewById(R.id.change_txt_buy_one_quantity);
		quoteBar = (ProgressBar)view.findViewById(R.id.change_bar_agency_stockprice);
		layoutQuoteBar = (LinearLayout)view.findViewById(R.id.change_layout_bar_stockprice);
	}

	/**
	 * Keeps the price text well formed as it is typed. Each setText here fires this watcher again
	 * with the new text, which then passes the checks and stops the loop.
	 */
	private TextWatcher priceWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.toString().contains(".")) {
				// Counts digits after the point: "1.2345" gives 6 - 1 - 1 = 4, which is over 3, so
				// the text is cut to indexOf(".") + 4 and becomes "1.234".
				if (s.length() - 1 - s.toString().indexOf(".") > 3) {
					s = s.toString().subSequence(0,
							s.toString().indexOf(".") + 4);
					editPrice.setText(s);
					editPrice.setSelection(s.length());
				}
			}
			// substring(0) is the whole trimmed text, so this fires only when the text is exactly
			// "."; it becomes "0." with the caret after the point.
			if (s.toString().trim().substring(0).equals(".")) {
				s = "0" + s;
				editPrice.setText(s);
				editPrice.setSelection(2);
			}
			// A leading zero may only be followed by a point. "05" is reset to "0", while "0.5" is
			// kept.
			if (s.toString().startsWith("0")
					&& s.toString().trim().length() > 1) {
				if (!s.toString().substring(1, 2).equals(".")) {
					editPrice.setText(s.subSequence(0, 1));
					editPrice.setSelection(1);
					return;
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	/**
	 * Strips one leading zero per pass; because setText fires the watcher again, "007" becomes
	 * "07" and then "7".
	 */
	private TextWatcher qtyWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(s.toString().startsWith("0") && s.toString().trim().length() > 1) {
				editQty.setText(s.subSequence(1, s.length()));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

	private void initPtrLv(View view) {
		ptrLv = (PullToRefreshListView) view.findViewById(R.id.prlv_order_info);
		ptrLv.getLoadingLayoutProxy().setTextTypeface(Typeface.DEFAULT);
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}
		});
		ptrLv.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Hides the empty-list hint while the list is being pulled, so it does not sit
				// over the refresh header.
				if (txtNoDataHint.getVisibility() == View.VISIBLE) {
					txtNoDataHint.setVisibility(View.GONE);
				}
			}
		});
		actualLv = ptrLv.getRefreshableView();
		actualLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Indexes mOrders by the row id from the adapter rather than by the click
				// position.
				mCurrOrder = mOrders.get((int) id);
				// Starts two separate fetches: the quote with the full code (result in handler
				// case 4), and the lot and step with the first character dropped (result in case
				// 3).
				getData(mCurrOrder.getCode());
				getOtherInfo(mCurrOrder.getCode().substring(1));
				setViewText(mCurrOrder);
				// Picks buy or sell wording for the two action buttons from the order side.
				changeBtnText(mCurrOrder.getSide());
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Every button is ignored while the activity reports its bar as showing. The ids are
		// tested one after another, so exactly one branch matches a given view.
		if(!mActivity.barIsShow()) {
			if (v.getId() == R.id.btn_order_cancel) {
				if (mCurrOrder != null) {
					orderCancelDialog(ORDER_TYPE_3, btnOrderCancel.getText()
							.toString());
				} else {
					showToast(getResources().getString(
							R.string.select_trade_order));
				}
			}
			if (v.getId() == R.id.btn_order_change) {
				if (mCurrOrder != null) {
					// Only orders whose code starts with "E" can be modified; any other order gets
					// an information dialog and nothing is sent. With no selection this is
					// skipped, and checkOrderInfo shows the select-order toast.
					if (!mCurrOrder.getCode().substring(0, 1).equals("E")) {
						new AlertDialog.Builder(mActivity)
								.setIcon(null)
								.setTitle(R.string.only_hk_order_can_change)
								.setPositiveButton(R.string.confirm,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
						return;
					}
				}
				if (checkOrderInfo()) {
					// When the price is outside the spread band, the user must confirm a warning
					// first. Confirming leads to the same modify dialog as the else branch.
					if (spreadRestriction()) {
						new AlertDialog.Builder(mActivity)
								.setCustomTitle(
										new CustomDialogTitle(mActivity, mRes
												.getString(R.string.hints)))
								.setMessage(
										mRes.getString(R.string.price_is_not_more_than_24_spread))
								.setPositiveButton(
										mRes.getString(R.string.confirm),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												orderModifyDialog(
														ORDER_TYPE_2,
														btnOrderChange.getText()
																.toString());
											}

										})
								.setNegativeButton(
										mRes.getString(R.string.cancel), null)
								.create().show();
					} else {
						orderModifyDialog(ORDER_TYPE_2, btnOrderChange
								.getText().toString());
					}
				}
			}
			// An empty field counts as 0, so the first tap enters one step. The output pattern
			// follows the step's decimal places: a step of 0.01 has 2 digits, so "##0.00" is used
			// and 1.23 becomes "1.24".
			if (v.getId() == R.id.btn_add_change_price) {
				if (!editPrice.hasFocus()) {
					editPrice.setFocusable(true);
					editPrice.requestFocus();
				}
				String txt = editPrice.getText().toString();
				double price = 0;
				if (!UtilTool.isNull(txt)) {
					price = Double.parseDouble(txt);
					editPrice.setSelection(txt.length());
				}
				price = price + mPerUnit;
				String format = "";
				if(getDecimalDigits() == 3) {
					format = "##0.000";
				}
				else if(getDecimalDigits() == 2) {
					format = "##0.00";
				}
				else if(getDecimalDigits() == 1) {
					format = "##0.0";
				}
				// The price is 0 only when the field was empty and no step is known; in that case
				// the field is left unchanged.
				if (price != 0) {
					editPrice.setText(new DecimalFormat(format).format(price));
					editPrice.setSelection(editPrice
							.getText().toString().length());
				}
			}
			// Does nothing on an empty field. A result of 0 or less is replaced by one step, so
			// with a step of 0.01, 0.01 - 0.01 = 0 becomes 0.01 again.
			if (v.getId() == R.id.btn_substrack_change_price) {
				if (!editPrice.hasFocus()) {
					editPrice.setFocusable(true);
					editPrice.requestFocus();
				}
				String txt = editPrice.getText().toString();
				if (!UtilTool.isNull(txt)) {
					editPrice.setSelection(txt.length());
					double price = Double.parseDouble(txt);
					price = price - mPerUnit;
					String format = "";
					if(getDecimalDigits() == 3) {
						format = "##0.000";
					}
					else if(getDecimalDigits() == 2) {
						format = "##0.00";
					}
					else if(getDecimalDigits() == 1) {
						format = "##0.0";
					}
					if(price <= 0) {
						price = mPerUnit;
					}
					editPrice.setText(new DecimalFormat(format).format(price));
					editPrice.setSelection(editPrice
							.getText().toString().length());
				}
			}
			// An empty field counts as 0. With a lot of 500, "1000" becomes "1500"; with no lot
			// known the value is unchanged.
			if (v.getId() == R.id.btn_add_change_quantity) {
				if (!editQty.hasFocus()) {
					editQty.setFocusable(true);
					editQty.requestFocus();
				}
				String txt = editQty.getText().toString();
				int qty = 0;
				if (!UtilTool.isNull(txt)) {
					editQty.setSelection(txt.length());
					qty = Integer.parseInt(txt);
				}
				qty += mPerQty;
				if (qty != 0) {
					editQty.setText(Integer.toString(qty));
	
					editQty.setSelection(editQty
							.getText().toString().length());
					editQty.requestFocus();
				}
			}
			// Never goes below one lot. With a lot of 500, "500" - 500 = 0 is replaced by 500.
			if (v.getId() == R.id.btn_substrack_change_quantity) {
				if (!editQty.hasFocus()) {
					editQty.setFocusable(true);
					editQty.requestFocus();
				}
				String txt = editQty.getText().toString();
				if (!UtilTool.isNull(txt)) {
					editQty.setSelection(txt.length());
					int qty = Integer.parseInt(txt);
					qty = qty - mPerQty;
					if (qty <= 0) {
						qty = mPerQty;
					}
					editQty.setText(Integer.toString(qty));
	
					editQty.setSelection(editQty
							.getText().toString().length());
				}
			}
		}
	}
	
	/**
	 * 求得每单位的小数位数
	 * 
	 * @return
	 */
	private int getDecimalDigits() {
		// Counts the characters after the point in Double.toString, so 0.005 gives 3, 0.05 gives
		// 2, and a whole step such as 1.0 gives 1.
		String s = Double.toString(mPerUnit);
		return s.substring(s.indexOf(".") + 1, s.length()).length();
	}

	/**
	 * Fills the form from an order. Setting the edit text runs the two watchers, and the market
	 * label comes from getExcode and then getMarketName.
	 */
	private void setViewText(GeneratedOrderBean order) {
		txtCode.setText(UtilTool.GetCodeWithType(order.getCode()));
		txtName.setText(order.getName());
		editPrice.setText(Double.toString(order.getPrice()));
		editPrice.setSelection(Double.toString(order.getPrice()).length());
		editQty.setText(Integer.toString(order.getQty()));
		txtMarket.setText(getMarketName(getExcode(order.getCode())));
		txtAgencyType.setText(getAgencyNameByCode(order.getPtype()));
	}
	
	/**
	 * Turns a getExcode result into a display name. Anything not matched, "HK" included, gets the
	 * Hong Kong label.
	 */
	private String getMarketName(String marketCode) {
		String name;
		if ("CNY".equals(marketCode)) {
			name = "沪股通";
		} else if ("SZB".equals(marketCode)) {
			name = "深圳B股";
		} else if ("SHB".equals(marketCode)) {
			name = "上海B股";
		} else if ("USA".equals(marketCode)) {
			name = "美股";
		} else {
			name = "港股";
		}
		return name;
	}

	private void initData() {
		// Skips the fetch when the fragment is not attached. When there is no network, message 0
		// stops the refresh spinner and shows the connection error.
		if (isAdded()) {
			if (UtilTool.checkNetworkState(mActivity)) {
				if (mDao == null) {
					mDao = new StockTradeImpl(mActivity);
				}
				if(mOrders != null) {
					mOrders.clear();
				}
				new Thread() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 1;
						// Runs on the worker thread with no date range and the modify command; the
						// list, or null, goes to handler case 1.
						msg.obj = getAgencyOrders(null, null,
								AGENCY_QUERY_ORDER_TYPE_MODIFY);
						mHandler.sendMessage(msg);
					}
				}.start();
			} else {
				mHandler.sendEmptyMessage(0);
			}
		}
	}
	
	/**
	 * Fetches the lot and step for the order, using the mDao that initData creates. On success it
	 * writes both fields from this thread and sends 3 so the UI shows them; on failure the DAO
	 * error is toasted.
	 */
	private void getOtherInfo(final String stockCode) {
		if(UtilTool.checkNetworkState(mActivity)) {
			new Thread() {
				@Override
				public void run() {
					TradePriceBean bean = mDao.getTradePrice(stockCode);
					if(bean != null) {
						mPerQty = bean.getLot();
						mPerUnit = bean.getSpread();
						mHandler.sendEmptyMessage(3);
					}
					else {
						// Toasts have to be shown on the UI thread
						final String error = mDao.getErrorMessage();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								showToast(error);
							}
						});
					}
				}
			}.start();
		}
		else {
			mHandler.sendEmptyMessage(0);
		}		
	}
	
	/**
	 * For a modify both edit fields must hold parseable numbers when this runs; a cancel sends the
	 * order's own price and quantity. The code is sent without its first character.
	 */
	private OrderInfoBean getOrderInfo(int modifyType) {
		OrderInfoBean order = new OrderInfoBean();
		order.setSessionId(MainActivity.mTraAccount.getSessionId());
		order.setAccountId(MainActivity.mTraAccount.getAccountId());
		// The code is sent without its first character, while excode is worked out from the full
		// code: for "E00700" the code is "00700" and the excode is "HK".
		order.setCode(mCurrOrder.getCode().substring(1));
		// A cancel resends the order's own price and quantity; a modify parses both edit fields,
		// which checkOrderInfo has already checked for a modify.
		order.setPrice(modifyType == ORDER_TYPE_3 ? mCurrOrder.getPrice()
				: Double.parseDouble(editPrice.getText().toString()));
		order.setQty(modifyType == ORDER_TYPE_3 ? mCurrOrder.getQty()
				: Integer.parseInt(editQty.getText().toString()));
		order.setOrderId(mCurrOrder.getOrderId());
		order.setPtype(mCurrOrder.getPtype());
		order.setExcode(getExcode(mCurrOrder.getCode()));
		order.setSide(mCurrOrder.getSide());
		order.setOrderType(modifyType);
		return order;
	}

	/**
	 * Maps the code's first character to a market: "N" gives USA; "A" or "B" look at the second
	 * character (9 gives SHB, 2 gives SZB, anything else CNY); any other first character gives HK.
	 * So "A900901" maps to SHB, and codes starting with A or B need at least two characters.
	 */
	private String getExcode(String code) {
		Log.d("trade", "code" + code);
		String market = code.substring(0, 1);
		String type;
		if ("N".equals(market)) {
			type = "USA";
		} else if ("A".equals(market) || "B".equals(market)) {
			String second = code.substring(1, 2);
			if ("9".equals(second)) {
				type = "SHB";
			} else if ("2".equals(second)) {
				type = "SZB";
			} else {
				type = "CNY";
			}
		} else {
			type = "HK";
		}
		return type;
	}

	/**
	 * Called on the worker thread from initData, with the session and account of the logged-in
	 * trading account.
	 */
	public List<GeneratedOrderBean> getAgencyOrders(String beDate,
			String endDate, String cmd) {
		return mDao.getAgencyOrders(MainActivity.mTraAccount.getSessionId(),
				MainActivity.mTraAccount.getAccountId(), beDate, endDate, cmd);
	}
	
	/**
	 * Maps the order's price type code to its label; an unknown or null code gives an empty label.
	 */
	private String getAgencyNameByCode(String type){
		String name = "";
		if(TextUtils.equals(type, "A")){
			name = "竞价限价盘";
		}else if(TextUtils.equals(type, "E")){
			name = "增强限价盘";
		}else if(TextUtils.equals(type, "L")){
			name = "限价盘";
		}else if(TextUtils.equals(type, "S")){
			name = "特别限价盘";
		}
		
		return name;
	}

	/**
	 * Resets the form and the selection. mPerUnit and mPerQty go back to 0, which turns off the
	 * step and lot checks until another row is tapped.
	 */
	private void clearViewText() {
		txtCode.setText(R.string.null_flag);
		txtName.setText(R.string.null_flag);
		txtMarket.setText(R.string.null_flag);
		txtAgencyType.setText(R.string.null_flag);
		editPrice.setText("");
		editQty.setText("");
		txtPerPrice.setText(R.string.null_flag);
		txtPerQty.setText(R.string.null_flag);
		mCurrOrder = null;
		mPerQty = 0;
		mPerUnit = 0;
		txtPrice.setText(R.string.null_flag);
		txtZd.setText(R.string.null_flag);
		txtZdf.setText(R.string.null_flag);
		txtBuyOnePrice.setText(R.string.null_flag);
		txtBuyOneQty.setText(R.string.null_flag);
		txtSellOnePrice.setText(R.string.null_flag);
		txtSellOneQty.setText(R.string.null_flag);
		txtPrice.setTextColor(mRes.getColor(R.color.black));
		txtZdf.setTextColor(mRes.getColor(R.color.black));
		txtBuyOnePrice.setTextColor(mRes.getColor(R.color.black));
		txtSellOnePrice.setTextColor(mRes.getColor(R.color.black));
		txtZd.setTextColor(mRes.getColor(R.color.black));
		imgUpDown.setImageDrawable(null);
	}

	/**
	 * Created during field initialisation on the UI thread, so it handles messages on the main
	 * looper. That lets the worker threads hand their results to views safely.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// No network: stops the refresh spinner, progress dialog and quote bar, shows the
			// empty hint if there are no orders, then shows the connection error.
			case 0:
				mActivity.showImgRefresh();
				if (ptrLv.isRefreshing()) {
					ptrLv.onRefreshComplete();
				}
				if (progressDlg.isShowing()) {
					progressDlg.cancel();
				}
				if(layoutQuoteBar.getVisibility() == View.VISIBLE) {
					layoutQuoteBar.setVisibility(View.GONE);
				}
				if(quoteBar.getVisibility() == View.VISIBLE) {
					quoteBar.setVisibility(View.GONE);
				}
				if(mOrders == null || mOrders.size() == 0) {
					if(txtNoDataHint.getVisibility() == View.GONE) {
						txtNoDataHint.setVisibility(View.VISIBLE);
					}
				}
				showToast(getResources().getString(R.string.connection_error));
				break;
			case 1:
				mActivity.showImgRefresh();
				if (ptrLv.isRefreshing()) {
					ptrLv.onRefreshComplete();
				}
				// A reset value of 1 from the DAO is passed to the activity's existAccount along
				// with the DAO's error message.
				if (mDao.getResetValue() == 1) {
					mActivity.existAccount(mDao.getErrorMessage());
				}
				List<GeneratedOrderBean> data = (List<GeneratedOrderBean>)msg.obj;
				// Only an empty list shows the hint; a null result (failed fetch) leaves the hint
				// as it is.
				if (data != null && data.size() == 0) {
					txtNoDataHint.setVisibility(View.VISIBLE);
				}
				if (mOrders == null) {
					mOrders = new ArrayList<GeneratedOrderBean>();
				} else {
					// Dropping the adapter makes every refresh after the first one build a new
					// OrderChangeAdapter over the same list and set it on the ListView.
					mOrders.clear();
					mAdapter = null;
				}
				if(data != null) {
					mOrders.addAll(data);
				}
				if (mOrders.size() > 0) {
					if (txtNoDataHint.getVisibility() == View.VISIBLE) {
						txtNoDataHint.setVisibility(View.GONE);
					}
				}
				if (mAdapter == null) {
					mAdapter = new OrderChangeAdapter(mActivity, mOrders);
					actualLv.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				// A result of 1 is success: refresh reloads the list and clears the form.
				// Otherwise a reset goes to existAccount, and other failures show the DAO message
				// or the generic order-failure text.
				progressDlg.cancel();
				int result = (Integer) msg.obj;
				if (result == 1) {
					showToast(mRes.getString(R.string.success));
					refresh();
				} else {
					if (mDao.getResetValue() == 1) {
						mActivity.existAccount(mDao.getErrorMessage());
					} else {
						if (!UtilTool.isNull(mDao.getErrorMessage())) {
							showToast(mDao.getErrorMessage());
						} else {
							showToast(mRes.getString(
									R.string.order_fail));
						}
					}
				}
				break;
			case 3:
				// Shows the step and lot that getOtherInfo stored before sending this message.
				txtPerPrice.setText(mPerUnit + "");
				txtPerQty.setText(mPerQty + "");
				break;
            case 4:
            	if(layoutQuoteBar.getVisibility() == View.VISIBLE) {
					layoutQuoteBar.setVisibility(View.GONE);
				}
				if(quoteBar.getVisibility() == View.VISIBLE) {
					quoteBar.setVisibility(View.GONE);
				}
				// A valid quote also overwrites mPerUnit and mPerQty, so whichever of messages 3
				// and 4 arrives later decides the values the checks use. Close and last are parsed
				// from the quote's strings.
				TradePriceBean price = (TradePriceBean)msg.obj;
				if(price != null) {
					close = Double.valueOf(price.getClose());
					last = Double.valueOf(price.getXj());
					mPerUnit = price.getSpread();
					mPerQty = price.getLot();
					setStockQuoteInfos(price);
				}
				else {
					if(!UtilTool.isNull(mDao.getErrorMessage())) {
						showToast(mDao.getErrorMessage());
					}
				}
            	break;
			}
		}

	};

	/**
	 * The confirm view shows the current form values via getConfirmInfo. getOrderInfo reads the
	 * edit fields again on the worker thread at send time.
	 */
	private void orderModifyDialog(final int orderType, String title) {
		new AlertDialog.Builder(mActivity)
				.setCustomTitle(new CustomDialogTitle(mActivity, title))
				.setView(
						new DialogTradeOrder(mActivity, getConfirmInfo(orderType)))
				.setPositiveButton(
						getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (UtilTool.checkNetworkState(mActivity)) {
									// Cannot be dismissed by the user; handler case 2 closes it
									// when the result arrives.
									progressDlg.setCancelable(false);
									progressDlg.show();
									new Thread() {
										@Override
										public void run() {
											Message msg = new Message();
											msg.what = 2;
											msg.obj = mDao
													.placeOrder(getOrderInfo(orderType));
											mHandler.sendMessage(msg);
										}
									}.start();
								} else {
									mHandler.sendEmptyMessage(0);
								}
							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel),
						null).create().show();
	}
	
	/**
	 * Cancels use the same placeOrder call as modifies, with ORDER_TYPE_3. No price or quantity
	 * checks run before sending: the order's own price and quantity are sent.
	 */
	private void orderCancelDialog(final int orderType, String title) {
		new AlertDialog.Builder(mActivity)
				.setCustomTitle(new CustomDialogTitle(mActivity, title))
				.setMessage(R.string.is_cancel_order)
				.setPositiveButton(
						getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Same submit path as orderModifyDialog: a non-cancelable progress
								// dialog, placeOrder on a worker thread, and the result handled in
								// case 2.
								if (UtilTool.checkNetworkState(mActivity)) {
									progressDlg.setCancelable(false);
									progressDlg.show();
									new Thread() {
										@Override
										public void run() {
											Message msg = new Message();
											msg.what = 2;
											msg.obj = mDao
													.placeOrder(getOrderInfo(orderType));
											mHandler.sendMessage(msg);
										}
									}.start();
								} else {
									mHandler.sendEmptyMessage(0);
								}
							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel),
						null).create().show();
	}

	/**
	 * Builds the eight strings DialogTradeOrder shows, in a fixed order: market, name, code
	 * without its first character, price-type label, price text, quantity text, action label and
	 * the literal "false".
	 */
	private String[] getConfirmInfo(int orderType) {
		String[] infos = new String[8];
		infos[0] = txtMarket.getText().toString();
		infos[1] = mCurrOrder.getName();
		infos[2] = mCurrOrder.getCode().substring(1);
		infos[3] = txtAgencyType.getText().toString();
		infos[4] = editPrice.getText().toString();
		infos[5] = editQty.getText().toString();
		String type = "";
		if (orderType == ORDER_TYPE_2) {
			type = getResources().getString(R.string.order_change);
		}
		if (orderType == ORDER_TYPE_3) {
			type = getResources().getString(R.string.order_cancel);
		}
		infos[6] = type;
		infos[7] = "false";
		return infos;
	}
	
	/**
	 * Side 1 gets buy wording and side 2 gets sell wording; any other side leaves the button text
	 * unchanged.
	 */
	private void changeBtnText(int side) {
		if(side == 1) {
			this.btnOrderChange.setText(getResources().getString(R.string.buy_order_change));
			this.btnOrderCancel.setText(getResources().getString(R.string.buy_order_cancel));
		}
		if(side == 2) {
			this.btnOrderChange.setText(getResources().getString(R.string.sell_order_change));
			this.btnOrderCancel.setText(getResources().getString(R.string.sell_order_cancel));
		}
	}

	/**
	 * Hides the activity's refresh image until handler case 0 or 1 shows it again, clears the form
	 * and selection, then reloads the orders.
	 */
	public void refresh() {
		this.mActivity.hideImgRefresh();
		clearViewText();
		initData();
	}

	/**
	 * 检测订单信息（价格、数量）是否符合条件
	 * 
	 * @return true: 价格和数量都符合条件 false:价格或数量有一个不符合条件
	 */
	private boolean checkOrderInfo() {
		boolean flag = true;
		Resources res = getResources();
		if (mCurrOrder == null) {
			flag = false;
			showToast(res.getString(R.string.select_trade_order));
		} else if (UtilTool.isNull(editPrice.getText().toString())) {
			flag = false;
			showToast(res.getString(R.string.price_null));
		} else if (UtilTool.isNull(editQty.getText().toString())) {
			flag = false;
			showToast(res.getString(R.string.qty_null));
		} else if (Double.parseDouble(editPrice.getText().toString()) == 0) {
			flag = false;
			showToast(res.getString(R.string.price_is_zero));
		} else if (Integer.parseInt(editQty.getText().toString()) == 0) {
			flag = false;
			showToast(res.getString(R.string.qty_is_zero));
		} else if (mCurrOrder.getPrice() == Double.valueOf(editPrice.getText()
				.toString())
				&& mCurrOrder.getQty() == Double.valueOf(editQty.getText()
						.toString())) {
			// The check compares the parsed field values with the order's own values, so "12.50"
			// and 12.5 count as the same price.
			flag = false;
			showToast(res.getString(R.string.price_qty_not_change));
		} else {
			// The price must be a whole number of steps. With a step of 0.05, 1.25 / 0.05 gives
			// 25.0, so the fraction is 0 and it passes; 1.23 / 0.05 gives 24.6, fraction 6, and it
			// is rejected. Rounding to 3 places turns binary noise such as 24.9999999 into 25.0.
			if (mPerUnit > 0) {
				double perPrice = new BigDecimal(Double.parseDouble(editPrice
						.getText().toString())
						/ mPerUnit).setScale(3, BigDecimal.ROUND_HALF_UP)
						.doubleValue();
				String perPriceStr = Double.toString(perPrice);
				int pointRight = Integer.valueOf(perPriceStr.substring(
						perPriceStr.indexOf(".") + 1, perPriceStr.length()));
				if (pointRight != 0) {
					flag = false;
					showToast(res.getString(R.string.price_aliquant_unit));
					return flag;
				}
			}
			// The quantity must be a whole number of lots: with a lot of 500, 1500 passes and 1200
			// is rejected.
			if (mPerQty > 0) {
				int qty = Integer.parseInt(editQty.getText().toString());
				if (qty % mPerQty != 0) {
					flag = false;
					showToast(res.getString(R.string.qty_aliquant_unit));
					return flag;
				}
			}
		}
		return flag;
	}

	private void showToast(String text) {
		if (isAdded()) {
			// Guarded by isAdded because handler messages can arrive after the fragment is
			// detached.
			Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns true only for an "E" order whose price type is not "A", with a known step, when the
	 * price lies more than 24 steps from the reference price (last, or close when last is 0). With
	 * a last of 10.00 and a step of 0.01, the band is 9.76 to 10.24, so 10.30 returns true.
	 */
	private boolean spreadRestriction() {
		boolean flag = false;
		if (mCurrOrder == null) {
			return flag;
		}
		if (!mCurrOrder.getCode().substring(0, 1).equals("E")) {
			return flag;
		}
		if (mCurrOrder.getPtype().equals("A")) {
			return flag;
		}
		Double price = Double.valueOf(editPrice.getText().toString());
		if (mPerUnit <= 0) {
			return flag;
		}
		if (price > (last == 0 ? close : last) + mPerUnit * 24)
			flag = true;
		else if (price < (last == 0 ? close : last) - mPerUnit * 24)
			flag = true;
		return flag;
	}
	
	/**
	 * Shows the quote loading bar and fetches the quote with the full order code; the result
	 * arrives in handler case 4, which hides the bar again.
	 */
	private void getData(String code) {
		if(isAdded()) {
			quoteBar.setVisibility(View.VISIBLE);
			layoutQuoteBar.setVisibility(View.VISIBLE);
			if(UtilTool.checkNetworkState(mActivity)){
				new Thread(){
					@Override
					public void run(){
						Message msg = new Message();
						msg.obj = mDao.getTradePrice(code);
						msg.what = 4;
						mHandler.sendMessage(msg);
					}
				}.start();
			}
			else {
				mHandler.sendEmptyMessage(0);
			}
		}
	}
	
	/**
	 * Fills the quote fields and colours them by the sign of the change value. A ZdShowFlag of 1
	 * makes a rise green and a fall red; any other flag makes a rise red and a fall green. A
	 * change of zero gives gray text and no arrow.
	 */
	private void setStockQuoteInfos(TradePriceBean price) {
		this.txtPrice.setText(price.getXj());
		this.txtZdf.setText(price.getZdf() + "%");
		this.txtBuyOnePrice.setText(price.getBuyPrice());
		this.txtBuyOneQty.setText(price.getBuyQty());
		this.txtSellOnePrice.setText(price.getSellPrice());
		this.txtSellOneQty.setText(price.getSellQty());
		this.txtZd.setText(price.getZd());
		int colorUp = 0, colorDown = 0, idImgUp = 0, idImgDown = 0;
		if (new SystemSetingImpl(mActivity).getZdShowFlag() == 1) {
			colorUp = mRes.getColor(R.color.green);
			colorDown = mRes.getColor(R.color.red);
			idImgUp = R.drawable.arrow_up_green;
			idImgDown = R.drawable.arrow_down_red;
		} else {
			colorUp = mRes.getColor(R.color.red);
			colorDown = mRes.getColor(R.color.green);
			idImgUp = R.drawable.arrow_up_red;
			idImgDown = R.drawable.arrow_down_green;
		}
		float zd = Float.valueOf(price.getZd());
		int colorId = 0;
		if(zd > 0) {
			imgUpDown.setImageResource(idImgUp);
			colorId = colorUp;
		}
		else if(zd < 0) {
			imgUpDown.setImageResource(idImgDown);
			colorId = colorDown;
		}
		else {
			imgUpDown.setImageDrawable(null);
			colorId = mRes.getColor(R.color.gray);
		}
		txtPrice.setTextColor(colorId);
		txtZd.setTextColor(colorId);
		txtZdf.setTextColor(colorId);
		txtBuyOnePrice.setTextColor(colorId);
		txtSellOnePrice.setTextColor(colorId);
	}
}
