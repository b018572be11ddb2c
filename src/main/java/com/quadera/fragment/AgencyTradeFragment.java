/*
 * Order-entry screen that quotes a security, works out how much of it can be bought or sold,
 * checks the entered order and submits it. Every network call runs on a new worker thread and
 * reports to mHandler by message code: 0 means no network, 1 a quote, 3 account funds, 4 an order
 * result and 5 loaded positions. Fetching funds chains a positions fetch, and the positions
 * message can in turn start the quote fetch for TradeActivity.mCode, so one getPower call
 * refreshes all three. The tick size, lot size, last and close prices, funds list, positions list
 * and maximum sellable quantity are shared between these handlers, the text watchers and the order
 * checks. Quote and funds results must arrive before those checks and the maximum-quantity figures
 * mean anything, since each reads zero or null until then. onAttach stores the hosting
 * TradeActivity, which onCreate and every later step use.
 */
package com.quadera.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.MainActivity;
import com.quadera.R;
import com.quadera.bean.AccountFundBean;
import com.quadera.bean.OrderInfoBean;
import com.quadera.bean.Parameter;
import com.quadera.bean.PositionStockBean;
import com.quadera.bean.TradePriceBean;
import com.quadera.constant.Constant;
import com.quadera.dao.impl.LoginDao;
import com.quadera.dao.impl.LoginImpl;
import com.quadera.dao.impl.StockTradeDao;
import com.quadera.dao.impl.StockTradeImpl;
import com.quadera.dao.impl.SystemSetingImpl;
import com.quadera.ui.stock.DialogTradeOrder;
import com.quadera.ui.stock.TradeActivity;
import com.quadera.util.KEXLog;
import com.quadera.util.UtilTool;
import com.quadera.view.CustomDialogTitle;
import com.quadera.view.SelectableButton;
import com.quadera.view.SelectableButtonII;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AgencyTradeFragment extends BaseFragment implements View.OnClickListener{
	
	private TradeActivity mActivity;
	private StockTradeDao mDao;
	private LoginDao mLoginDao;
	private Resources mRes;
    /**
     * Sent as the order type of every order built by getOrderInfo(int, String).
     */
    private final int ORDER_TYPE_1 = 1;
    /**
     * Entry 0 supplies purchasing power (getPurchasingPower), entries from index 1 supply
     * per-currency exchange rates (getExchangeRate); null until message 3 arrives.
     */
    private List<AccountFundBean> mFunds;//该账户资金结果集
    private List<PositionStockBean> mPositions;
    /**
     * Written as a side effect of isPositionStock, which copies the matched position's sellable
     * quantity here; getSellQty and oddShareSell read it.
     */
    private int mMaxSellQty = 0;//最大可卖数量
    
    private double close;//最新收盘价
    private double last;//最新成交价
    /**
     * Zero until a quote arrives; the +/- buttons, checkOderInfo's multiple check and the 24-tick
     * band in spreadRestriction all skip or degrade while it is zero.
     */
    private double mPerUnit;//每一跳(最小  价格单位)
    /**
     * Lot size from the quote; zero disables the lot checks in oddShareSell and the quantity
     * presets.
     */
    private int mPerQty;//每次下单数量(最小 数量单位)

	private EditText editCode;    //代码
	private EditText editPrice;   //委托价格
	private EditText editQuantity;//委托数量
	
    private TextView txtMaxQty; // 最大可买/卖数量
    private TextView textMaxQty; // 最大可买/卖数量
	private TextView txtPrice; // 最新价
	private TextView txtZd; // 涨跌
	private TextView txtZdf; // 涨跌幅
	private TextView txtBuyOnePrice;//买一价
	private TextView txtSellOnePrice; // 卖一价
	private TextView txtBuyOneQty;//买一量
	private TextView txtSellOneQty;//卖一量
	private TextView txtPerUnit; // 最小价格单位
	private TextView txtPerQty; // 每次下单数量(最小 数量单位)
	private TextView txtStockName; // 股票名称
	private TextView txtPower;
	private TextView hint;
	private TextView hgtHint;
	
	private RadioGroup rdgBuySell; // 买卖radioGroup
	private RadioButton rbtnBuy; // 买 radiobtn
	private RadioButton rbtnSell; // 卖 radiobtn

	private ProgressBar mBar; // 行情加载进度条
	private LinearLayout layoutBar; // 行情整个加载区域
	
	private ProgressBar mPowerBar;//购买力加载进度条
	
	private Button btnOrder;//下单
	
	private SelectableButton btnMarket;//市场
	private SelectableButton btnAgencyType;//委托类型
	private SelectableButtonII btnQtyType;//下单数量选择按钮
	
	private ImageView imgRefresh; // 单只刷新按钮
	private ImageView imgRefresh2; // 持仓 购买力刷新按钮

	private Button addPrice; // 委托价格+
	private Button subPrice; // 委托价格-
	private Button addQuantity; // 委托数量+
	private Button subQuantity; // 委托数量-
	private ImageView imgUpDown;//代表涨跌的箭头

	private ProgressDialog progressDlg;

	/**
	 * A value of 1 selects the traditional-character labels and converts stock names with
	 * jian2Fan.
	 */
	private int localeFlag = 0;//语言

	/**
	 * Cleared by message 5 while it fetches the quote for TradeActivity.mCode, so the code field's
	 * focus-loss listener does not fire a second fetch; setViewText sets it back.
	 */
	private boolean flag = true;

	/**
	 * Latest quote from message 1, or null when the lookup failed; message 4 and priceWatcher read
	 * its market and currency.
	 */
	TradePriceBean priceBean;//个股行情结果集

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = "AgencyTradeFragment";
		// mActivity was stored by onAttach, which the fragment lifecycle runs before onCreate, so
		// the DAO and settings get a live context here.
		mDao = new StockTradeImpl(mActivity);
		localeFlag = new SystemSetingImpl(mActivity).getLocaleFlag();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_agencytrade, null);
		initView(view);
		return view;
	}
	
	/**
	 * Looks up every view and wires its listeners; initArrays runs last because getQtyCountType
	 * reads the checked buy/sell radio and btnQtyType, both found earlier in this method.
	 */
	private void initView(View view){
		editCode = (EditText) view.findViewById(R.id.edit_stockcode);
		UtilTool.closeBoard(mActivity, editCode);
		editCode.setFocusable(true);
		editCode.requestFocus();
		editCode.addTextChangedListener(codeWatcher);
		// Leaving the code field with text in it fetches a fresh quote for that code, unless a
		// quote started by message 5 is already pending (flag false).
		editCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				final String txt = editCode.getText().toString();
				if (!UtilTool.isNull(txt)) {
					editCode.setSelection(txt.length());
					if (!hasFocus && flag) {
						if (layoutBar.getVisibility() == View.GONE) {
							layoutBar.setVisibility(View.VISIBLE);
						}
						KEXLog.i("onFocusChangeListener","code = " + txt);
						getData(txt);
					}
				}
			}

		});
		// Returning false lets the default touch handling place the cursor and raise the keyboard.
		editCode.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		editPrice = (EditText) view.findViewById(R.id.edit_agency_price);
		editPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (!UtilTool.isNull(editPrice.getText().toString())) {
						editPrice.setSelection(editPrice.getText().toString().length());
					}
				}
			}
		});
		editPrice.addTextChangedListener(priceWatcher);
		editPrice.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		editQuantity = (EditText) view.findViewById(R.id.edit_agency_quantity);
		editQuantity.addTextChangedListener(qtyWatcher);
		editQuantity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (!UtilTool.isNull(editQuantity.getText().toString())) {
						editQuantity.setSelection(editQuantity.getText().toString().length());
					}
				}
			}
		});
		editQuantity.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		txtMaxQty = (TextView) view.findViewById(R.id.txt_max_buy_quantity);
		textMaxQty = (TextView) view.findViewById(R.id.text_max_buy_quantity);
		txtPrice = (TextView) view.findViewById(R.id.txt_trade_current_price);
		txtZd = (TextView) view.findViewById(R.id.txt_trade_zd);
		txtZdf = (TextView) view.findViewById(R.id.txt_trade_zdf);
		hgtHint = (TextView) view.findViewById(R.id.tv_hugangtong_hint);
		txtBuyOnePrice = (TextView) view.findViewById(R.id.txt_buy_one_price);
		txtSellOnePrice = (TextView) view.findViewById(R.id.txt_sell_price);
		txtBuyOneQty = (TextView) view.findViewById(R.id.txt_buy_one_quantity);
		txtSellOneQty = (TextView) view.findViewById(R.id.txt_sell_one_quantity);
		txtPerUnit = (TextView) view.findViewById(R.id.txt_per_unit);
		txtPerQty = (TextView) view.findViewById(R.id.txt_per_qty);
		txtPower = (TextView)view.findViewById(R.id.agency_trade_txt_buy_power);
		hint = (TextView)view.findViewById(R.id.tv_hint);
		imgRefresh = (ImageView) view.findViewById(R.id.agency_trade_img_refresh);
		imgRefresh2 = (ImageView) view.findViewById(R.id.agency_trade_img_refresh2);
		imgRefresh.setOnClickListener(this);
		imgRefresh2.setOnClickListener(this);
		mBar = (ProgressBar) view.findViewById(R.id.agency_trade_bar);

		btnMarket = (SelectableButton) view.findViewById(R.id.btn_trade_market);
		// Picking a market wipes the code and quote, then reloads the order types: HK gets four,
		// every other market gets only the plain limit type.
		btnMarket.setCallBack(new SelectableButton.SelectableButtonCallback() {
			
			@Override
			public void onButtonClick(String type) {
				clearAllText();
				btnAgencyType.setData(getAgencyType(type));
			}
		});
		btnAgencyType = (SelectableButton) view.findViewById(R.id.btn_agency_type);
		btnAgencyType.setCallBack(new SelectableButton.SelectableButtonCallback() {
			
			@Override
			public void onButtonClick(String type) {
			}
		});
		btnMarket.setViewHeight(editCode.getHeight());
		btnMarket.setViewBorder(true);
		btnAgencyType.setViewHeight(editCode.getHeight());
		btnAgencyType.setViewBorder(true);
		
		addPrice = (Button) view.findViewById(R.id.img_add_price);
		addPrice.setOnClickListener(this);
		subPrice = (Button) view.findViewById(R.id.img_substrack_price);
		subPrice.setOnClickListener(this);
		addQuantity = (Button) view.findViewById(R.id.img_add_quantity);
		addQuantity.setOnClickListener(this);
		subQuantity = (Button) view.findViewById(R.id.img_substrack_quantity);
		subQuantity.setOnClickListener(this);
		
		btnOrder = (Button) view.findViewById(R.id.btn_agency_order);
		btnOrder.setOnClickListener(this);
		imgUpDown = (ImageView) view.findViewById(R.id.img_up_down);
		
		layoutBar = (LinearLayout) view.findViewById(R.id.layout_bar_stockprice);
		// When the activity passed a code in, the loading area is shown early because message 5
		// will fetch its quote.
		if(!UtilTool.isNull(TradeActivity.mCode)){
			layoutBar.setVisibility(View.VISIBLE);
		}
		
		rdgBuySell = (RadioGroup) view.findViewById(R.id.rdg_buy_sell);
		rbtnBuy = (RadioButton) view.findViewById(R.id.rbtn_stock_buy);
		rbtnSell = (RadioButton) view.findViewById(R.id.rbtn_stock_sell);
		rbtnBuy.setOnClickListener(this);
		rbtnSell.setOnClickListener(this);
		
		txtStockName = (TextView) view.findViewById(R.id.txt_trade_stock_name);

		btnQtyType = (SelectableButtonII)view.findViewById(R.id.sbtn_qty);
		btnQtyType.setViewBackGround(R.drawable.btn_back_orange_hover_right);
		// Presets fill the quantity from the fraction key chosen; countQty returns an empty string
		// when the computed amount is 0, which empties the field.
		btnQtyType.setCallBack(new SelectableButtonII.SelectableButtonCallbackII() {
			public void onButtonClick(String type) {
				String qty = countQty(type);
				editQuantity.setText(qty);
				editQuantity.setSelection(qty.length());
			}
		});
		
		initArrays();
		
		mPowerBar  = (ProgressBar) view.findViewById(R.id.agency_trade_power_bar);
	}

	/**
	 * 初始化输入框下面的下拉框
	 */
	private void initArrays() {
		
		// TradeActivity.mCode carries a one-letter market prefix before the code; e.g. "E00700"
		// puts "00700" in the field and selects market HK through getMarketType.
		btnMarket.setData(getMarketData());
		if(!UtilTool.isNull(TradeActivity.mCode)){
			editCode.setText(TradeActivity.mCode.substring(1));
			// The order types offered follow the market type name UtilTool derives from the prefix
			// letter, with its first character removed.
			String type = UtilTool.getTypeNameEn(TradeActivity.mCode.substring(0,1)).substring(1);
			btnMarket.setValueByKey(getMarketType(TradeActivity.mCode));
			btnAgencyType.setData(getAgencyType(type));
		} else {
			// With no code passed in, the default market's order types are the HK list.
			btnAgencyType.setData(getAgencyType("HK"));
		}
		btnQtyType.setData(getQtyCountType());
	}
	
	
	/**
	 * Maps a prefixed code to a market key from its first two characters: "E..." gives HK, "N..."
	 * USA, "A2..." SZB, "B9..." SHB and any other "B..." CNY, so "B600036" maps to CNY. Other
	 * prefixes, such as "A0...", give an empty key. The code needs at least two characters or
	 * substring throws StringIndexOutOfBoundsException.
	 */
	private String getMarketType(String code) {
		String marketType = code.substring(0,1);
		String marketType2 = code.substring(1,2);
		String adapterCode = "";
		if(marketType.equals("E")) adapterCode = "HK";
		else if(marketType.equals("N")) adapterCode = "USA";
		else if(marketType.equals("A")){
			if(marketType2.equals("2"))
				adapterCode = "SZB";
		}
		else if(marketType.equals("B")){
			if(marketType2.equals("9"))
				adapterCode = "SHB";
			else
				adapterCode = "CNY";
		}
		return adapterCode;
	}

	/**
	 * The keys here are the tags btnMarket.getViewTag() later returns, and they drive
	 * getCurrencyFlag, getCurrencyCharge, spreadRestriction and CnyResiction; only the CNY label
	 * differs between the two locales.
	 */
	private List<Parameter> getMarketData() {
		List<Parameter> params = new ArrayList<Parameter>();
		if(localeFlag == 1){
			params.add(new Parameter("HK","港股"));
			params.add(new Parameter("USA","美股"));
			params.add(new Parameter("CNY","滬股通"));
			params.add(new Parameter("SHB","上海B股"));
			params.add(new Parameter("SZB","深圳B股"));
		} else{
			params.add(new Parameter("HK","港股"));
			params.add(new Parameter("USA","美股"));
			params.add(new Parameter("CNY","沪股通"));
			params.add(new Parameter("SHB","上海B股"));
			params.add(new Parameter("SZB","深圳B股"));
		}
		return params;
	}
	
	/**
	 * Keys quarter, third, half and all are what getBuyQty and getSellQty match on; the labels
	 * follow the checked side, and the list is empty when neither radio is checked.
	 */
	private List<Parameter> getQtyCountType() {
		List<Parameter> params = new ArrayList<Parameter>();
		if(rdgBuySell.getCheckedRadioButtonId() == R.id.rbtn_stock_buy){
			if(localeFlag == 1){
				params.add(new Parameter("quarter","1/4資金買入"));
				params.add(new Parameter("third","1/3資金買入"));
				params.add(new Parameter("half","1/2資金買入"));
				params.add(new Parameter("all","全部資金買入"));
				
			} else{
				params.add(new Parameter("quarter","1/4资金买入"));
				params.add(new Parameter("third","1/3资金买入"));
				params.add(new Parameter("half","1/2资金买入"));
				params.add(new Parameter("all","全部资金买入"));
			}
		} else if(rdgBuySell.getCheckedRadioButtonId() == R.id.rbtn_stock_sell){
			if(localeFlag == 1){
				params.add(new Parameter("quarter","賣出 1/4倉位"));
				params.add(new Parameter("third","賣出 1/3倉位"));
				params.add(new Parameter("half","賣出 1/2倉位"));
				params.add(new Parameter("all","賣出 全部倉位"));
			} else{
				params.add(new Parameter("quarter","卖出 1/4仓位"));
				params.add(new Parameter("third","卖出 1/3仓位"));
				params.add(new Parameter("half","卖出 1/2仓位"));
				params.add(new Parameter("all","卖出 全部仓位"));
			}
		}
		return params;
	
	}

	/**
	 * The keys become the order's ptype in getOrderInfo; key "A" is the type spreadRestriction
	 * exempts from its 24-tick check.
	 */
	private List<Parameter> getAgencyType(String marketType) {
		List<Parameter> params = new ArrayList<Parameter>();
		if(localeFlag == 1){
			if(marketType.equals("HK")){
				params.add(new Parameter("E","增強限價盤"));
				params.add(new Parameter("L","限價盤"));
				params.add(new Parameter("A","競價限價盤"));
				params.add(new Parameter("S","特別限價盤"));
			}else{
				params.add(new Parameter("L","限價盤"));
			}
		}else{
			if(marketType.equals("HK")){
				params.add(new Parameter("E","增强限价盘"));
				params.add(new Parameter("L","限价盘"));
				params.add(new Parameter("A","竞价限价盘"));
				params.add(new Parameter("S","特别限价盘"));
			}else{
				params.add(new Parameter("L","限价盘"));
			}
		}
		return params;
	}
	
	/**
	 * 根据个股信息或者是持仓跳动选择买入或者卖出
	 */
	public void initButtons(){
		// mTradeFlag is a one-shot request from the activity: it selects the side once and is then
		// cleared, so later calls default to buy. It must be non-null here.
		if(TradeActivity.mTradeFlag.equals("sell")){
			checkedButton(R.id.rbtn_stock_sell);
		} else{
			checkedButton(R.id.rbtn_stock_buy);
		}
		TradeActivity.mTradeFlag = "";
	}
	
	/**
	 * 获取证券代码给编辑框赋值
	 */
	public void initData(){
		// Only the bare code is shown; the full prefixed code in TradeActivity.mCode is fetched
		// later by message 5.
		initButtons();
		if(!UtilTool.isNull(TradeActivity.mCode)){
			editCode.setText(TradeActivity.mCode.substring(1));
		}
	}

	public void onClick(View view) {
		int vId = view.getId();

		String currentPriceStr;
		double currentPrice;
		String decimalFormat;
		// An empty price counts as 0, so the first press yields exactly one tick. E.g. tick 0.05
		// prints as "0.05", two decimals, format "##0.00", and 10.00 becomes "10.05".
		if (vId == R.id.img_add_price) {
			if (!editPrice.hasFocus()) {
				editPrice.setFocusable(true);
				editPrice.requestFocus();
			}
			currentPriceStr = editPrice.getText().toString();
			currentPrice = 0;
			if (!UtilTool.isNull(currentPriceStr)) {
				currentPrice = Double.parseDouble(currentPriceStr);
			}
			currentPrice += mPerUnit;
			// 按最小价格单位的小数位数格式化价格
			decimalFormat = "";
			// 如果最小交易单位为0.001则应该保留三个小数点
			if (getDecimalDigits(mPerUnit) == 3) {
				decimalFormat = "##0.000";
			}
			// 如果最小交易单位为0.01则应该保留两个小数点
			else if (getDecimalDigits(mPerUnit) == 2) {
				decimalFormat = "##0.00";
			}
			// 如果最小交易单位为0.1则应该保留一个小数点
			else if (getDecimalDigits(mPerUnit) == 1) {
				decimalFormat = "##0.0";
			}
			// Writing only a non-zero result leaves an empty field empty when no quote has set a
			// tick yet.
			if (currentPrice != 0) {
				editPrice.setText(new DecimalFormat(decimalFormat)
						.format(currentPrice));
				editPrice.setSelection(editPrice.getText().toString().length());
			}
		}
		// Needs an existing price; a step that reaches zero or below is raised to one tick, so
		// 0.05 with tick 0.05 stays 0.05.
		if (vId == R.id.img_substrack_price) {
			if (!editPrice.hasFocus()) {
				editPrice.setFocusable(true);
				editPrice.requestFocus();
			}
			currentPriceStr = editPrice.getText().toString();
			if (!UtilTool.isNull(currentPriceStr)) {
				currentPrice = Double.parseDouble(currentPriceStr);
				currentPrice -= mPerUnit;
				// 按最小价格单位的小数位数格式化价格
				decimalFormat = "";
				// 如果最小交易单位为0.001则应该保留三个小数点
				if (getDecimalDigits(mPerUnit) == 3) {
					decimalFormat = "##0.000";
				}
				// 如果最小交易单位为0.01则应该保留两个小数点
				else if (getDecimalDigits(mPerUnit) == 2) {
					decimalFormat = "##0.00";
				}
				// 如果最小交易单位为0.1则应该保留一个小数点
				else if (getDecimalDigits(mPerUnit) == 1) {
					decimalFormat = "##0.0";
				}
				if (currentPrice <= 0) {
					currentPrice = mPerUnit;
				}
				editPrice.setText(new DecimalFormat(decimalFormat)
						.format(currentPrice));
				editPrice.setSelection(editPrice.getText().toString().length());
			}
		}
		// 委托数量 +
		String quantity ;
		int quantityNumber;
		String maxQtyStr;
		// Adds one lot, capped by the displayed maximum when that is a positive number: with lot
		// 100, max 250 and field 200, 300 exceeds 250, so the value falls back to 200. An empty or
		// zero maximum means no cap.
		if (vId == R.id.img_add_quantity) {
			if (!editQuantity.hasFocus()) {
				editQuantity.setFocusable(true);
				editQuantity.requestFocus();
			}
			quantity = editQuantity.getText().toString();
			quantityNumber = 0;
			if (!UtilTool.isNull(quantity)) {
				
				quantityNumber = Integer.parseInt(quantity);
			}
			quantityNumber += mPerQty;
			maxQtyStr = txtMaxQty.getText().toString();
			if (!UtilTool.isNull(maxQtyStr) && Integer.parseInt(maxQtyStr) >0) {
				if(quantityNumber > Integer.parseInt(maxQtyStr)){
					quantityNumber -= mPerQty;
				}
				
			}
			if (quantityNumber != 0) {
				editQuantity.setText(Integer.toString(quantityNumber));
				editQuantity.setSelection(editQuantity.getText().toString().length());
			}
		}

		// 委托数量 -
		if (vId == R.id.img_substrack_quantity) {
			if (!editQuantity.hasFocus()) {
				editQuantity.setFocusable(true);
				editQuantity.requestFocus();
			}
			quantity = editQuantity.getText().toString();
			if (!UtilTool.isNull(quantity)) {
				quantityNumber = Integer.parseInt(quantity);
				if (quantityNumber > 0) {
					quantityNumber -= mPerQty;
				}
				editQuantity.setText(Integer.toString(quantityNumber));
				editQuantity.setSelection(editQuantity.getText().toString().length());
			}
		}

		String maxQty;
		// checkOderInfo runs first so the parses below see non-empty, non-zero numbers. The
		// 24-tick and 10% checks only raise a warning dialog whose confirm still opens the order
		// dialog; the side code passed on is 1 for buy and 2 for sell.
		if (vId == R.id.btn_agency_order) {
			if (checkOderInfo()) {
				maxQty = txtMaxQty.getText().toString();
				// 如果是买入
				if (rdgBuySell.getCheckedRadioButtonId() == R.id.rbtn_stock_buy) {
					//如果当前 需要买入的数量大于可最大可以买入的数量
					if (!UtilTool.isNull(maxQty) && Integer.parseInt(editQuantity.getText().toString())>Integer.parseInt(maxQty)) {
						showToast(mRes.getString(R.string.qty_less_than_max_buy));
						return;
					}
					//验证委托数量是否为每手数量的倍数
					if(!oddShareSell(false)){
						return ;
					}
					//港股的委托价格不能超过最新价上下24个价格单位
					if (spreadRestriction()) {
						new AlertDialog.Builder(mActivity)
								.setCustomTitle(
										new CustomDialogTitle(mActivity, mRes
												.getString(R.string.hints)))
								.setMessage(
										mRes.getString(R.string.price_is_not_more_than_24_spread))
								.setPositiveButton(
										mRes.getString(R.string.confirm),
										new android.content.DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												showOrderDialog(
														mRes.getString(R.string.agency_buy),
														1,
														mRes.getString(R.string.confirm_buy));
											}
										}).setNegativeButton(
										mRes.getString(R.string.cancel), null)
								.create().show();
					}
					//沪股通的限制，委托价格的范围不超过收盘价的上下10%
					else if(CnyResiction()){
						new AlertDialog.Builder(mActivity)
						.setCustomTitle(
								new CustomDialogTitle(mActivity, mRes
										.getString(R.string.hints)))
						.setMessage(
								mRes.getString(R.string.price_is_not_more_than_per_10_spread))
						.setPositiveButton(
								mRes.getString(R.string.confirm),
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										showOrderDialog(
												mRes.getString(R.string.agency_buy),
												1,
												mRes.getString(R.string.confirm_buy));
									}
								}).setNegativeButton(
								mRes.getString(R.string.cancel), null)
						.create().show();
					}
					else {
						showOrderDialog(
								mRes.getString(R.string.agency_buy),
								1,
								mRes.getString(R.string.confirm_buy));
					}
				}
				// Sell side mirrors the buy path, but oddShareSell(true) also applies the odd-lot
				// rule to codes tagged "B".
				if (rdgBuySell.getCheckedRadioButtonId() == R.id.rbtn_stock_sell) {
					if (!UtilTool.isNull(maxQty) && Integer.parseInt(editQuantity.getText().toString())>Integer.parseInt(maxQty)) {
						showToast(mRes.getString(R.string.qty_less_than_max_sell));
						return;
					}
					if(!oddShareSell(true)){
						return;
					}
					if (spreadRestriction()) {
						new AlertDialog.Builder(mActivity)
								.setCustomTitle(
										new CustomDialogTitle(mActivity, mRes
												.getString(R.string.hints)))
								.setMessage(
										mRes.getString(R.string.price_is_not_more_than_24_spread))
								.setPositiveButton(
										mRes.getString(R.string.confirm),
										new android.content.DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												showOrderDialog(
														mRes.getString(R.string.agency_sell),
														2,
														mRes.getString(R.string.confirm_sell));
											}
										}).setNegativeButton(
										mRes.getString(R.string.cancel), null)
								.create().show();
					}
					//沪股通的限制，交易委托价格的范围不能超过收盘价上下10%
					else if (CnyResiction()) {
						new AlertDialog.Builder(mActivity)
							.setCustomTitle(
									new CustomDialogTitle(mActivity, mRes
											.getString(R.string.hints)))
							.setMessage(
									mRes.getString(R.string.price_is_not_more_than_per_10_spread))
							.setPositiveButton(
									mRes.getString(R.string.confirm),
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											showOrderDialog(
													mRes.getString(R.string.agency_sell),
													2,
													mRes.getString(R.string.confirm_sell));
										}
									}).setNegativeButton(
									mRes.getString(R.string.cancel), null)
							.create().show();
					}
					else {
						showOrderDialog(
								mRes.getString(R.string.agency_sell),
								2,
								mRes.getString(R.string.confirm_sell));
					}
				}
			}
		}
		// The click has already checked the radio, so initRbtnBuy builds the buy presets. The
		// price is prefilled from the best ask shown, and the maximum is recomputed, left blank
		// when no exchange rate is known.
		if (vId == R.id.rbtn_stock_buy) {
			initRbtnBuy();
			String sellPrice = txtSellOnePrice.getText().toString();
			if (UtilTool.isDecimal(sellPrice)) {
				editPrice.setText(sellPrice);
				editPrice.setSelection(sellPrice.length());
			}
			String code = editCode.getText().toString();
			if (!UtilTool.isNull(code)
					&& !UtilTool.isNull(editPrice.getText().toString())) {
				
				int buyQty = getMaxBuyQty(Double.parseDouble(editPrice.getText().toString()));
				double eRate = getExchangeRate(getCurrencyFlag(btnMarket.getViewTag()));
				if(eRate == 0){
					txtMaxQty.setText("");
				}else{
					txtMaxQty.setText(new StringBuilder().append(buyQty).toString());
				}
				// The hint row follows the maximum: hidden when it is blank, shown otherwise.
				if(UtilTool.isNull(txtMaxQty.getText().toString())){
					hgtHint.setVisibility(View.GONE);
				}else{
					hgtHint.setVisibility(View.VISIBLE);
				}
				
			}
		}
		// Prefills the best bid, then rebuilds the prefixed code from the market tag to look up
		// the position. CNY and SHB share prefix "B", so HK with "00700" looks up "E00700", and a
		// match sets mMaxSellQty.
		if (vId == R.id.rbtn_stock_sell) {
			initRbtnSell();
			String buyPrice = txtBuyOnePrice.getText().toString();
			if (UtilTool.isDecimal(buyPrice)) {
				editPrice.setText(buyPrice);
				editPrice.setSelection(buyPrice.length());
			}
			String code = editCode.getText().toString();
			if (!UtilTool.isNull(code)) {
				String ssMarket = "";
				if(btnMarket.getViewTag().equals("HK")){
					ssMarket = "E";
				}else if(btnMarket.getViewTag().equals("USA")){
					ssMarket = "N";
				}else if(btnMarket.getViewTag().equals("CNY") || btnMarket.getViewTag().equals("SHB")){
					ssMarket = "B";
				}else if(btnMarket.getViewTag().equals("SZB")){
					ssMarket = "A";
				}
				
				if(isPositionStock(ssMarket+code)){
					txtMaxQty.setText(new StringBuilder().append(mMaxSellQty).toString());
				}else {
					mMaxSellQty = 0;
					txtMaxQty.setText("0");
				}
			}
		}
		// 获取最新交易价格信息
		if (vId == R.id.agency_trade_img_refresh) {
			if(!UtilTool.isNull(editCode.getText().toString())){
				Log.d("jian", "code = " + editCode.getText().toString());
			}
			getData(editCode.getText().toString());
		}
		// Buy side refreshes funds, and message 3 then chains a positions fetch; sell side
		// refreshes only positions, and only when a code is entered.
		if (vId == R.id.agency_trade_img_refresh2) {
			if (rdgBuySell.getCheckedRadioButtonId() == R.id.rbtn_stock_buy) {
				getPower();
			} else {
				if (!UtilTool.isNull(editCode.getText().toString())) {
					getPositions();
				}
			}
		}
	}
	
	/**
	 * Counts the characters after the decimal point in Double.toString: 0.001 gives 3, 0.5 gives
	 * 1, and a whole value such as 1.0 also gives 1.
	 */
	private int getDecimalDigits(double number) {
		String numberStr = Double.toString(number);
		String decimalDigitsStr = numberStr.substring(numberStr.indexOf(".") + 1,numberStr.length());
		return decimalDigitsStr.length();
	}

	/**
	 * 根据股票代码获取 个股最新数据信息
	 * @param code
	 */
	private void getData(final String code) {
		if(isAdded()){
			mActivity.hideImgRefresh();
			imgRefresh.setVisibility(View.INVISIBLE);
			mBar.setVisibility(View.VISIBLE);
			layoutBar.setVisibility(View.VISIBLE);
			if (UtilTool.checkNetworkState(mActivity)) {
				new Thread() {
					public void run() {
						Message msg = new Message();
						msg.obj = mDao.getTradePrice(code);
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				}.start();
			} else {
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that creates the fragment, so every
	 * case below runs there and may touch views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// No network: restore both refresh icons, hide every progress indicator and report the
			// connection error.
			case 0:
				mActivity.showImgRefresh();
				if (layoutBar.getVisibility() == View.VISIBLE) {
					layoutBar.setVisibility(View.GONE);
				}
				if (mBar.getVisibility() == View.VISIBLE) {
					mBar.setVisibility(View.GONE);
				}
				if (imgRefresh.getVisibility() == View.INVISIBLE) {
					imgRefresh.setVisibility(View.VISIBLE);
				}
				if (imgRefresh2.getVisibility() == View.GONE) {
					imgRefresh2.setVisibility(View.VISIBLE);
				}
				if(mPowerBar.getVisibility() == View.VISIBLE){
					mPowerBar.setVisibility(View.GONE);
				}
				showToast(mRes.getString(R.string.connection_error));
				break;
			case 1:
				mActivity.showImgRefresh();
				if (layoutBar.getVisibility() == View.VISIBLE) {
					layoutBar.setVisibility(View.GONE);
				}
				if (mBar.getVisibility() == View.VISIBLE) {
					mBar.setVisibility(View.GONE);
				}
				if (imgRefresh.getVisibility() == View.INVISIBLE) {
					imgRefresh.setVisibility(View.VISIBLE);
				}
				// The quote is stored before the views are cleared, so a null result still leaves
				// the screen blank and priceBean null.
				priceBean = (TradePriceBean) msg.obj;
				clearViewText();
				if (priceBean == null) {
					if (!UtilTool.isNull(mDao.getErrorMessage())) {
						showToast(mDao.getErrorMessage());
						editCode.setFocusable(true);
						editCode.requestFocus();
					}
				} else {
					// A code whose market key matches no market entry is rejected here, and the
					// views stay cleared.
					if(!btnMarket.setValueByKey(getMarketType(priceBean.getCode()))){
						showToast(mRes.getString(R.string.code_is_error));
						break;
					}
					btnAgencyType.setData(getAgencyType(getMarketType(priceBean.getCode())));
					// Tick and lot are set before setViewText because writing the price there
					// fires priceWatcher, which computes the maximum buy from mPerQty. Close and
					// last are parsed from strings and would throw on non-numeric text.
					close = Double.valueOf(priceBean.getClose());
					last= Double.valueOf(priceBean.getXj());
					mPerUnit = priceBean.getSpread();
					mPerQty = priceBean.getLot();
					setViewText(priceBean);
					// On the sell side the maximum comes from the positions list using the full
					// prefixed code, or 0 when the account holds none.
					if(rdgBuySell.getCheckedRadioButtonId() == R.id.rbtn_stock_sell) {
						//如果为卖出 判断持仓集合中是否有该股票
						if(isPositionStock(priceBean.getCode())){
							txtMaxQty.setText(new StringBuilder().append(mMaxSellQty).toString());
						} else {
							txtMaxQty.setText("0");
							mMaxSellQty = 0;
						}
					}
				}
				if((priceBean != null) && (getMarketType(priceBean.getCode()).equals("CNY"))){
					hgtHint.setVisibility(View.VISIBLE);
				} else {
					hgtHint.setVisibility(View.GONE);
				}
				break;
			case 3:
				if (imgRefresh2.getVisibility() == View.GONE) {
					imgRefresh2.setVisibility(View.VISIBLE);
				}
				if(mPowerBar.getVisibility() == View.VISIBLE){
					mPowerBar.setVisibility(View.GONE);
				}
				// Funds result: entry 0's purchasing power is displayed, and with a price entered
				// the maximum buy is recomputed against the new funds.
				mFunds = (List<AccountFundBean>) msg.obj;
				
				if(mFunds != null && mFunds.size() >= 1){
					AccountFundBean bean = mFunds.get(0);
					double power = bean.getPurchasingPower();
					txtPower.setText(UtilTool.double2String(power));
					if(!UtilTool.isNull(editPrice.getText().toString())){
						int buyQty = getMaxBuyQty(Double.valueOf(editPrice.getText().toString()));
						// As on the buy button, a rate of 0 (no funds entry for the market's currency)
						// leaves the maximum blank.
						txtMaxQty.setText(getExchangeRate(getCurrencyFlag(btnMarket.getViewTag())) > 0
								? new StringBuilder().append(buyQty).toString() : "");
						if(UtilTool.isNull(txtMaxQty.getText().toString())){
							hgtHint.setVisibility(View.GONE);
						} else {
							hgtHint.setVisibility(View.VISIBLE);
						}
					}
				} else {
					txtPower.setText("0");
				}
				/**
				 * 购买力查询完成之后 接着查询 持仓 
				 * 在持仓查询完成后， 判断持仓里是否有该股票，若有加载最大可卖数量
				 */
				KEXLog.i("case 3", "position");
				// Every funds result is followed by a positions fetch, which ends in message 5.
				getPositions();
				break;
			case 4:
				
				// Order result: 1 means accepted, and the side's figures are refreshed (funds for
				// buy, positions for sell).
				progressDlg.cancel();
				int result = (Integer) msg.obj;
				Log.d("jian", "result"+result);
				if (result == 1) {
					showToast(mRes.getString(R.string.place_order));
					if (rdgBuySell.getCheckedRadioButtonId() == R.id.rbtn_stock_buy) {
						getPower();
					} else {
						getPositions();
						KEXLog.i("case 4", "position");
					}
				}else{
					
					// A reset value of 1 hands the DAO's message to the activity's existAccount
					// instead of showing it here.
					if(mDao.getResetValue() == 1){
						mActivity.existAccount(mDao.getErrorMessage());
						
					}else{
						
						// For a CNY quote with an error message, a fixed explanatory dialog is
						// shown whose second button starts an ACTION_CALL intent. For other
						// markets the DAO message is shown, or the error code is toasted when
						// there is no message.
						if(!UtilTool.isNull(mDao.getErrorMessage()) && priceBean != null && getMarketType(priceBean.getCode()).equals("CNY")){
							String title = "订单信息";
							new AlertDialog.Builder(mActivity) 
							.setCustomTitle(new CustomDialogTitle(mActivity, title)) 
							.setMessage("可能因为您市场购买力不足，详情请致电我司交易部4000-000-000") 
							.setPositiveButton(mRes.getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() { 
								public void onClick(DialogInterface dialog,int which) {} 
							}) 
							.setNegativeButton("拨打", new android.content.DialogInterface.OnClickListener() { 
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000-000-000"));
									startActivity(intent);
								} 
							})
							.create().show(); 
						}else if(!UtilTool.isNull(mDao.getErrorMessage())){
							String title = "订单信息";
							new AlertDialog.Builder(mActivity) 
							.setCustomTitle(new CustomDialogTitle(mActivity, title)) 
							.setMessage(mDao.getErrorMessage()) 
							.setPositiveButton(mRes.getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() { 
								public void onClick(DialogInterface dialog,int which) {} 
							}) 
							.create().show(); 
						}else{
							showToast(mDao.getErrorCode());
						}
					}
					
				}
				break;
			// Positions are loaded. A pending code from the activity is fetched once, cleared and
			// marked by flag = false; otherwise, on the sell side, the maximum sellable is
			// refreshed for the typed bare code.
			case 5:
				if (imgRefresh2.getVisibility() == View.GONE) {
					imgRefresh2.setVisibility(View.VISIBLE);
				}
				if(mPowerBar.getVisibility() == View.VISIBLE){
					mPowerBar.setVisibility(View.GONE);
				}
				if(!UtilTool.isNull(TradeActivity.mCode)){
					KEXLog.i("case 5", "code is not null");
					getData(TradeActivity.mCode);
					TradeActivity.mCode = "";
					flag = false;
				}else{
					if (!UtilTool.isNull(editCode.getText().toString())) {
						//如果是买卖 判断是否是点击了卖出 并且当前输入框中又是正确的代码
						if (rdgBuySell.getCheckedRadioButtonId() == R.id.rbtn_stock_sell) {
							
							if (isPositionStock(editCode.getText().toString())) {
								txtMaxQty.setText(new StringBuilder().append(mMaxSellQty).toString());
							}
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * 委托价格输入限制：最多三位小数，以"."开头时补"0"，去掉多余的前导0；并刷新最大可买数量
	 */
	private TextWatcher priceWatcher = new TextWatcher() {

		// setText inside this callback re-enters the watcher. Each rewrite yields text that passes
		// these checks, so the recursion stops: "1.23456" becomes "1.234", "." becomes "0.", and
		// "05" becomes "0".
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.toString().contains(".") && s.length() - 1 - s.toString().indexOf(".") > 3) {
				s = s.toString().subSequence(0, s.toString().indexOf(".") + 4);
				editPrice.setText(s);
				editPrice.setSelection(s.length());
			}
			if (s.toString().trim().substring(0).equals(".")) {
				s = "0" + s;
				editPrice.setText(s);
				editPrice.setSelection(2);
			}
			if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
				if (!s.toString().substring(1, 2).equals(".")) {
					editPrice.setText(s.subSequence(0, 1));
					editPrice.setSelection(1);
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			// Buy side only. An empty price blanks the maximum; a price of 0 or less shows 0; a
			// quote currency with no positive rate blanks it and hides the hint; otherwise the
			// maximum is computed from the price. Unparseable text is caught and ignored.
			if (UtilTool.isNull(s.toString())) {
				if (rdgBuySell.getCheckedRadioButtonId() == R.id.rbtn_stock_buy) {
					txtMaxQty.setText("");
				}
			} else {
				try {
					double price = Double.parseDouble(s.toString());
					if (rdgBuySell.getCheckedRadioButtonId() == R.id.rbtn_stock_buy) {
						if (price <= 0) {
							txtMaxQty.setText("0");
						} else if (priceBean != null && getExchangeRate(priceBean.getCurrency()) <= 0) {
							txtMaxQty.setText("");
							hint.setVisibility(View.GONE);
						} else {
							txtMaxQty.setText(new StringBuilder().append(getMaxBuyQty(price)).toString());
							hint.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 代码清空时清除行情显示
	 */
	private TextWatcher codeWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// Deleting the whole code clears the quote display and the price and quantity fields.
		public void afterTextChanged(Editable s) {
			if (UtilTool.isNull(s.toString())) {
				clearViewText();
			}
		}
	};

	/**
	 * 委托数量去掉前导0
	 */
	private TextWatcher qtyWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Drops one leading zero per pass; setText re-enters the watcher, so "007" becomes
			// "07" and then "7".
			if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
				editQuantity.setText(s.subSequence(1, s.length()));
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Shows the bare code and keeps the market letter as the field's tag, which oddShareSell
	 * checks for "B". Names are converted to traditional characters when localeFlag is 1.
	 */
	private void setViewText(TradePriceBean priceBean) {
		if(isAdded()){
			editCode.setText(priceBean.getCode().substring(1));
			editCode.setTag(priceBean.getCode().subSequence(0, 1));
			if(localeFlag == 1){
				txtStockName.setText(UtilTool.jian2Fan(priceBean.getName()));
			}else{
				txtStockName.setText(priceBean.getName());
			}
			txtPrice.setText(priceBean.getXj());
			txtZdf.setText(new StringBuilder().append(priceBean.getZdf()).append("%").toString());
			
			txtBuyOnePrice.setText(priceBean.getBuyPrice());
			txtBuyOneQty.setText(priceBean.getBuyQty());
			txtSellOnePrice.setText(priceBean.getSellPrice());
			txtSellOneQty.setText(priceBean.getSellQty());
			
			txtPerUnit.setText(new StringBuilder().append(Double.toString(priceBean.getSpread())).append("(").append(priceBean.getCurrency()).append(")").toString());
			txtPerQty.setText(Integer.toString(priceBean.getLot()));
			txtZd.setText(priceBean.getZd());
			int upColor;
			int downColor;
			int arrowUp;
			int arrowDown;
			// Setting 1 colours rises green and falls red; any other value reverses them.
			// Unchanged prices are grey with no arrow.
			if (new SystemSetingImpl(mActivity).getZdShowFlag() == 1) {
				upColor = mRes.getColor(R.color.green);
				downColor = mRes.getColor(R.color.red);
				arrowUp = R.drawable.arrow_up_green;
				arrowDown = R.drawable.arrow_down_red;
			} else{
				upColor = mRes.getColor(R.color.red);
				downColor = mRes.getColor(R.color.green);
				arrowUp = R.drawable.arrow_up_red;
				arrowDown = R.drawable.arrow_down_green;
			}
			float zd = Float.valueOf(priceBean.getZd());
			int colorId;
			if (zd > 0) {
				imgUpDown.setImageResource(arrowUp);
				colorId = upColor;
			} else if (zd < 0) {
				imgUpDown.setImageResource(arrowDown);
				colorId = downColor;
			} else {
				imgUpDown.setImageDrawable(null);
				colorId = mRes.getColor(R.color.gray);
			}
			txtPrice.setTextColor(colorId);
			txtZd.setTextColor(colorId);
			txtZdf.setTextColor(colorId);
			txtBuyOnePrice.setTextColor(colorId);
			txtSellOnePrice.setTextColor(colorId);
			// The price is prefilled with the best ask for buy or the best bid for sell; this
			// fires priceWatcher, which refreshes the maximum buy.
			if(rdgBuySell.getCheckedRadioButtonId() == R.id.rbtn_stock_buy){
				editPrice.setText(priceBean.getSellPrice()); 
			}
			if(rdgBuySell.getCheckedRadioButtonId() == R.id.rbtn_stock_sell){
				editPrice.setText(priceBean.getBuyPrice());
			}
			editPrice.setFocusable(true);
			editPrice.requestFocus();
			editPrice.setSelection(editPrice.getText().toString().length());
			// Ends the suppression set by message 5, so later focus loss on the code field fetches
			// again.
			if(!flag){
				flag = true;
			}
		}
	}

	/**
	 * 清除所有显示文本,
	 */
	private void clearAllText() {
		editCode.setText("");
		// Clearing the tag also stops the "B" odd-lot rule from applying to the next code.
		editCode.setTag("");
		clearViewText();
	}

	/**
	 * Resets the quote figures to the placeholder string and black text. Emptying the price fires
	 * priceWatcher, which blanks the maximum on the buy side.
	 */
	private void clearViewText() {
		txtStockName.setText("");
		txtPrice.setText(R.string.null_flag);
		txtZdf.setText(R.string.null_flag);
		txtBuyOnePrice.setText(R.string.null_flag);
		txtBuyOneQty.setText(R.string.null_flag);
		txtSellOnePrice.setText(R.string.null_flag);
		txtSellOneQty.setText(R.string.null_flag);
		txtPerQty.setText(R.string.null_flag);
		txtPerUnit.setText(R.string.null_flag);
		editPrice.setText("");
		editQuantity.setText("");
		txtZd.setText(R.string.null_flag);
		imgUpDown.setImageDrawable(null);
		
		txtPrice.setTextColor(mRes.getColor(R.color.black));
		txtZdf.setTextColor(mRes.getColor(R.color.black));
		txtBuyOnePrice.setTextColor(mRes.getColor(R.color.black));
		txtSellOnePrice.setTextColor(mRes.getColor(R.color.black));
		txtZd.setTextColor(mRes.getColor(R.color.black));
		
		txtMaxQty.setText("");
		
	}

	/**
	 * Seven display strings for the confirmation view, in this order: market label, name, code,
	 * order-type label, price, quantity and the buy or sell label.
	 */
	private String[] getOrderInfo(String orderType) {
		// 获取市场、证券名称、代码、委托类型、委托价格、委托数量、买卖标志
		String[] infos = new String[7];
		infos[0] = btnMarket.getViewText();
		infos[1] = txtStockName.getText().toString();
		infos[2] = editCode.getText().toString();
		infos[3] = btnAgencyType.getViewText();
		infos[4] = editPrice.getText().toString();
		infos[5] = editQuantity.getText().toString();
		infos[6] = orderType;
		return infos;
	}

	/**
	 * 
	 * @param orderType
	 * @param buySell
	 * @param title
	 */
	private void showOrderDialog(final String orderType, final int buySell,
			final String title) {
		new AlertDialog.Builder(mActivity)
				.setCustomTitle(new CustomDialogTitle(mActivity, title))
				.setView(new DialogTradeOrder(mActivity, getOrderInfo(orderType)))
				.setPositiveButton(mRes.getString(R.string.confirm),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (UtilTool.checkNetworkState(mActivity)) {
							progressDlg = UtilTool.getProgressDlg(mActivity,
									mRes.getString(R.string.is_submitting_order));
							if (progressDlg != null) {
								progressDlg.setCancelable(false);
								progressDlg.show();
							}
							new Thread() {
								public void run() {
									Message msg = new Message();
									msg.what = 4;
									msg.obj = mDao.placeOrder(getOrderInfo(
											buySell, ""));
									mHandler.sendMessage(msg);
								}
							}.start();
						} else {
							mHandler.sendEmptyMessage(0);
						}
					}
				}).setNegativeButton(mRes.getString(R.string.cancel), null)
				.create().show();
	}

	/**
	 * Session and account come from MainActivity.mTraAccount. The code is sent without its prefix,
	 * the exchange is the market tag and ptype is the order-type key; side is 1 for buy or 2 for
	 * sell. The single caller passes an empty order id.
	 */
	private OrderInfoBean getOrderInfo(int buySell, String orderId) {
		OrderInfoBean bean = new OrderInfoBean();
		bean.setSessionId(MainActivity.mTraAccount.getSessionId());
		bean.setAccountId(MainActivity.mTraAccount.getAccountId());
		bean.setCode(editCode.getText().toString());
		bean.setPrice(Double.parseDouble(editPrice.getText().toString()));
		bean.setOrderId(orderId);
		String pType = btnAgencyType.getViewTag();
		bean.setPtype(pType);
		bean.setExcode(btnMarket.getViewTag());
		bean.setSide(buySell);
		bean.setOrderType(ORDER_TYPE_1);
		bean.setQty(Integer.parseInt(editQuantity.getText().toString()));
		return bean;
	}

	/**
	 * 检验 代码、委托价格 委托数量是否为空，数字是否为0，价格是否为最小价格单位的倍数
	 * 
	 * @return true 为通过检测
	 */
	private boolean checkOderInfo(){
		boolean flag = true;
		if (UtilTool.isNull(editCode.getText().toString())) {
			flag = false;
			showToast(mRes.getString(R.string.code_null));
		} else if (UtilTool.isNull(editPrice.getText().toString())) {
			flag = false;
			showToast(mRes.getString(R.string.price_null));
		} else if (UtilTool.isNull(editQuantity.getText().toString())) {
			flag = false;
			showToast(mRes.getString(R.string.qty_null));
		} else if (Double.parseDouble(editPrice.getText().toString()) == 0) {
			flag = false;
			showToast(mRes.getString(R.string.price_is_zero));
		} else if (Integer.parseInt(editQuantity.getText().toString()) == 0) {
			flag = false;
			showToast(mRes.getString(R.string.qty_is_zero));
		} else{
			if(mPerUnit > 0){
				BigDecimal l = new BigDecimal(Double.parseDouble(editPrice.getText().toString())/mPerUnit);
				double b = l.setScale(3,BigDecimal.ROUND_HALF_UP).doubleValue();
				
				String str = Double.toString(b);
				int r = Integer.valueOf(str.substring(str.indexOf(".") + 1,str.length()));
				if(r !=0 ){
					flag = false;
					showToast(mRes.getString(R.string.price_aliquant_unit));
				}
			}
		}
		return flag;
	}
	
	/**
	 * 验证委托数量  true  为通过检测
	 * 卖出代码标记为B的股票时按100股整数倍或一次性卖出碎股验证，其余验证是不是最小数量单位的倍数
	 */
	private boolean oddShareSell(boolean isSell){
		boolean b = true;
		if(mPerQty > 0){
			boolean r = false;
			int entrtrustAmount = Integer.parseInt(editQuantity.getText().toString());
			if(isSell){
				if("B".equals((String) editCode.getTag())){
					//先判断卖出数量是不是100的倍数
					if(entrtrustAmount % 100 == 0){
						r = true;
					}
					
					//判断此持仓数量是不是100的倍数的零数
					int stubNumber = mMaxSellQty % 100;
					if(stubNumber > 0 && stubNumber < 100){
						if(!r){
							if(entrtrustAmount % 100 != stubNumber){
								b=false;
								showToast(mRes.getString(R.string.odd_share_need_to_sell_at_a_time));
							}
						}
					}else if(!r){
						b = false;
						showToast(mRes.getString(R.string.qty_aliquant_unit));
					}
				}else{
					//其他市场卖出
					if(entrtrustAmount % mPerQty == 0){
						r = true;
					}
					if(!r){
						b = false;
						showToast(mRes.getString(R.string.qty_aliquant_unit));
					}
				}
			}else{
				//买入
				if(entrtrustAmount % mPerQty == 0){
					r = true;
				}
				if(!r){
					b = false;
					showToast(mRes.getString(R.string.qty_aliquant_unit));
				}
			}
		}
		return b;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast assumes the host is a TradeActivity; any other host throws ClassCastException
		// here.
		mActivity = (TradeActivity) activity;
		mRes = getResources();
	}
	
	/**
	 * 根据市场 获取币种
	 * @param market
	 * @return
	 */
	private String getCurrencyFlag(String market){
		
		// HK maps to HKD and USA to USD; CNY, SHB, SZB and any other key fall through to CNY.
		String str = "";
		if(market.equals("HK")){
			str = "HKD";
		}else if(market.equals("USA")){
			str = "USD";
		}else{
			str = "CNY";
		}
		return str;
	}
	
	/**
	 * 根据市场 设置手续费率
	 * @param market
	 * @return
	 */
	private double getCurrencyCharge(String market){
		// Fee rates come from Constant; any key not matched earlier, including SZB, gets the SZB
		// rate.
		double charge;
		if(market.equals("HK")){
			//港股手续费率
			charge = Constant.HK_CHARGE;
		}else if(market.equals("USA")){
			//美股手续费率
			charge = Constant.USA_CHARGE;
		}else if(market.equals("CNY")){
			//沪股通手续费率
			charge = Constant.CNY_CHARGE;
		}else if(market.equals("SHB")){
			//上证B手续费率
			charge = Constant.SHB_CHARGE;
		}else{
			//深证B手续费率
			charge = Constant.SZB_CHARGE;
		}
		return charge;
	}
	
	/**
	 * 计算当前最大可买数量
	 * @param price
	 * @return
	 */
	private int getMaxBuyQty(double price){
		
		// With a rate of 0 the divisor below is 0, and the double infinity cast to int becomes
		// Integer.MAX_VALUE. That is why the buy-button, priceWatcher and funds-message callers
		// blank the field when the rate is not positive.
		double eRate = getExchangeRate(getCurrencyFlag(btnMarket.getViewTag()));
		// Lots affordable = power / ((1 + fee) * price * rate * lot), truncated, then times the
		// lot. E.g. power 100000, fee 0.0025, price 50, rate 1 and lot 100 give 19.95, so 19 lots
		// or 1900 shares. A zero price or lot returns 0.
		int q = 0;
		if(price != 0 && mPerQty != 0){
			q = (int) (getPurchasingPower() / ((1+getCurrencyCharge(btnMarket.getViewTag())) * price * eRate * mPerQty));
			q = q * mPerQty;
		}
		return q;
	}
	
	/**
	 * 获取购买力
	 * @return
	 */
	private double getPurchasingPower(){
		double p = 0;
		if(mFunds != null && mFunds.size() > 0){
			// Purchasing power always comes from the first funds entry. The result is 0 until
			// message 3 has stored a funds list with an entry.
			AccountFundBean bean = mFunds.get(0);
			p = bean.getPurchasingPower(); 
		}
		
		return p;
	}
	
	/**
	 * 获取当前币种汇率
	 * @return
	 */
	private double getExchangeRate(String currency){
		
		// Scans from index 1, since entry 0 is the power entry. A matching currency takes that
		// entry's rate and stops; each non-matching entry sets the default (1 for HKD, the
		// Constant defaults for USD and CNY) and the scan continues. A null list or a list with
		// one entry gives 0, the value callers treat as unknown.
		double eRate = 0;
		if(mFunds != null){

			AccountFundBean bean;
			for(int i = 1; i < mFunds.size(); i++){
				bean = mFunds.get(i);
				if(currency.equals(bean.getCurrency())){
					eRate = bean.getExRate();
					break;
				}else {
					if(currency.equals("HKD")){
						eRate = 1;
					} else if(currency.equals("USD")){
						eRate = Constant.USD_TO_HKD_DEFAULT_EXRATE;
					} else if(currency.equals("CNY")){
						eRate = Constant.CNY_TO_HKD_DEFAULT_EXRATE;
					}
				}
			}
		}
		Log.d("jian", "exRate=" + eRate);
		return eRate;
	}
	
	/**
	 * RadioGroup.check does not fire the buttons' click listener, so the labels and presets are
	 * updated here directly.
	 */
	public void checkedButton(final int id){
		rdgBuySell.check(id);
		if(id ==  R.id.rbtn_stock_buy){
			initRbtnBuy();
		}else if(id == R.id.rbtn_stock_sell){
			initRbtnSell();
		}
	}
	
	/**
	 * Rebuilds the quantity presets because getQtyCountType labels them by the side now checked.
	 */
	private void initRbtnBuy(){
		textMaxQty.setText(R.string.max_buy_quantity);
		btnOrder.setText(R.string.stock_buy);
		btnOrder.setBackgroundResource(R.drawable.btn_blue_bg);
		btnQtyType.setData(getQtyCountType());
	}
	
	private void initRbtnSell(){
		textMaxQty.setText(R.string.max_sell_quantity);
		btnOrder.setText(R.string.stock_sell);
		btnOrder.setBackgroundResource(R.drawable.btn_rosered_bg);
		btnQtyType.setData(getQtyCountType());
	}

	private void showToast(String msg) {
		// Handler messages can arrive after the fragment is detached; the isAdded check avoids
		// making a toast then.
		if(isAdded()){Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();}
	}

	/**
	 * 获取购买力
	 */
	private void getPower() {
		// The login DAO is created once, on first use, with the activity context.
		if(mLoginDao == null){
			mLoginDao = new LoginImpl(mActivity);
		}
		imgRefresh2.setVisibility(View.GONE);
		mPowerBar.setVisibility(View.VISIBLE);
		// Funds arrive as message 3, which then chains positions and, through message 5, any
		// pending quote.
		if (UtilTool.checkNetworkState(mActivity)) {
			new Thread() {
				public void run() {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = mLoginDao
							.getAccountFund(
									MainActivity.mTraAccount.getSessionId(),
									MainActivity.mTraAccount.getAccountId());
					mHandler.sendMessage(msg);
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Resets the screen, applies the activity's side and code, then starts the funds → positions →
	 * quote chain.
	 */
	public void initTradeFragment() {
		mActivity.showImgRefresh();
		clearAllText();
		txtPower.setText("");
		initData();
		getPower();
	}
	
	/**
	 * Re-quotes the typed code, if any, and refreshes funds, which also refreshes positions.
	 */
	public void refresh() {
		if (!UtilTool.isNull(editCode.getText().toString())) {
			getData(editCode.getText().toString());
		}
		getPower();
	}
	
	/**
	 * 获取持仓信息
	 */
	private void getPositions() {
		if(isAdded()){
			if(UtilTool.checkNetworkState(mActivity)){
				// The old list is dropped before the fetch, so isPositionStock finds nothing until
				// message 5 reports the new list; the worker thread assigns the field directly.
				if(mPositions != null){
					mPositions = null;
				}
				imgRefresh2.setVisibility(View.GONE);
				mPowerBar.setVisibility(View.VISIBLE);
				new Thread() {
					public void run() {
						if (MainActivity.mTraAccount != null) {
							mPositions = new StockTradeImpl(mActivity).getPositions(MainActivity.mTraAccount.getSessionId(), MainActivity.mTraAccount.getAccountId());
							mHandler.sendEmptyMessage(5);
						}
					}
				}.start();
			} else{
				mHandler.sendEmptyMessage(0);
			}
	
		}
	}
	
	/**
	 * Accepts either the full prefixed code or the code without its first character, so "00700"
	 * and "E00700" both match "E00700". The first match copies its sellable quantity into
	 * mMaxSellQty.
	 */
	public boolean isPositionStock(String code){
		boolean isP = false;
		if(mPositions != null){
			PositionStockBean bean ;
			for(int i = 0; i < mPositions.size(); i++){
				bean = mPositions.get(i);
				if (code.equals(bean.getCode()) || code.equals((bean.getCode().substring(1, bean.getCode().length())))) {
					isP = true;
					mMaxSellQty = bean.getQtySell();
					break;
				}
					
			}
		}
		return isP;
	}
	
	/**
	 * 计算买入数量
	 * @param countType
	 * @return
	 */
	private int getBuyQty(String countType){

		// Needs funds, a price, a lot size and a positive rate, otherwise 0. Fractions divide the
		// whole lot count: from 1900 with lot 100, quarter gives 1900/400 = 4 lots (400), third 6
		// lots (600), half 9 lots (900), and any other key keeps 1900.
		int q = 0;
		
		if(mFunds != null && !UtilTool.isNull(editPrice.getText().toString()) ){
			double price = Double.valueOf(editPrice.getText().toString());
			double eRate = getExchangeRate(getCurrencyFlag(btnMarket.getViewTag()));
			// A rate of 0 would divide by zero; the quantity stays 0 then.
			if(price != 0 && mPerQty != 0 && eRate > 0){
				q = (int) (getPurchasingPower() / ((1+getCurrencyCharge(btnMarket.getViewTag())) * price * eRate * mPerQty));
				q = q * mPerQty;
			
				if(countType.equals("quarter")){
					q = (q / (mPerQty * 4))* mPerQty;
				}else if(countType.equals("third")){
					q = (q / (mPerQty * 3))* mPerQty;
				}else if(countType.equals("half")){
					q = (q / (mPerQty * 2))* mPerQty;
				}
			}
		}
		
		return q;
	}
	
	/**
	 * 计算卖出数量
	 * @param countType
	 * @return
	 */
	private int getSellQty(String countType){
		
		// Fractions are taken in whole lots of the sellable quantity, while any other key sells
		// all of it including an odd lot: sellable 2080 with lot 100 gives 500, 600, 1000 or 2080.
		// Zero sellable or lot gives 0.
		int q = 0;
		if(mMaxSellQty != 0 && mPerQty != 0){
			if(countType.equals("quarter")){
				q = (mMaxSellQty / (mPerQty * 4))* mPerQty;
			}else if(countType.equals("third")){
				q = (mMaxSellQty / (mPerQty * 3))* mPerQty;
			}else if(countType.equals("half")){
				q = (mMaxSellQty / (mPerQty * 2))* mPerQty;
			}else{
				q = mMaxSellQty;
			}
		}
		return q;
	}
	
	private String countQty(String countType){
		int q = 0;
		if(rdgBuySell.getCheckedRadioButtonId() == R.id.rbtn_stock_buy){
			q = getBuyQty(countType);
		}else if(rdgBuySell.getCheckedRadioButtonId() == R.id.rbtn_stock_sell){
			q = getSellQty(countType);
		}
		// A zero amount becomes an empty string so the preset empties the quantity field rather
		// than writing 0.
		return q==0?"":Integer.toString(q);
	}
	
	/**
	 * 港股限制：委托价格不能超出最新价(无最新价时为收盘价)上下24个价格单位，竞价限价盘除外
	 * @return true 拦截
	 */
	private boolean spreadRestriction(){
		// HK only, and order type "A" is exempt. The reference is the last price, or the close
		// when last is 0; the band is 24 ticks each side. E.g. last 100 with tick 0.1 allows 97.6
		// to 102.4, so 102.5 returns true. A true result only triggers the warning dialog.
		boolean sflag = false;
		if(btnMarket.getViewTag().equals("HK")){
			//竞价限价盘除外
			if(btnAgencyType.getViewTag().equals("A")){
				return false;
			}
			Double price = Double.valueOf(editPrice.getText().toString());
			if(mPerUnit <= 0)
				return sflag;
			if(price > 
					(last==0?close:last)
					+ (mPerUnit) * 24
					|| price < 
					(last==0?close:last)
					- (mPerUnit) * 24){
				sflag = true;
			}
		}
		return sflag;
	}

	/**
	 * 沪股通的限制，沪股通交易委托价格的范围不超过收盘价上下10%
	 * @return true 拦截
	 */
	private boolean CnyResiction(){
		// CNY only. The upper bound is close × 1.1 rounded half-up to 2 decimals, and the lower
		// bound mirrors it below the close: close 10.00 gives 9.00 to 11.00, so 11.01 returns
		// true. With a close of 0 both bounds are 0, and any positive price is flagged.
		boolean sFlag = false;
		if(btnMarket.getViewTag().equals("CNY")) {
			double price = Double.valueOf(editPrice.getText().toString());
			double top = close*1.1;
			BigDecimal b = new BigDecimal(top);    
			double highPrice = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(); 
			double lowPrice = close - (highPrice - close);
			if (price > highPrice || price < lowPrice) {
				sFlag = true;
			}
		}
		return sFlag;
	}
	
	private List<PositionStockBean> getTestData() {
		mPositions = new ArrayList<PositionStockBean>();
		PositionStockBean bean = new PositionStockBean();
		bean.setName("腾讯控股");
		bean.setCode("E00700");
		bean.setPositionPrice("151.4");
		bean.setQuantity(2000);
		bean.setQtySell(2000);
		bean.setCurrentPrice("160.1");
		bean.setPl(5000);
		bean.setPlp("20");
		bean.setCost("145.2");
		mPositions.add(bean);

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
		bean3.setQuantity(2000);
		bean3.setQtySell(2000);
		bean3.setCurrentPrice("18.1");
		bean3.setPl(5000);
		bean3.setPlp("20");
		bean3.setCost("17.2");
		mPositions.add(bean3);
		return mPositions;
	}
}
