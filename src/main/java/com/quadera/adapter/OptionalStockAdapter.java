/*
 * Builds the rows of the user's watch list. Each row is a SlideView wrapping an inflated quote row
 * with buy and sell buttons, and it shows the name, code, current price and a coloured net-change
 * badge. The constructor reads two flags once from the system settings: one swaps which of red and
 * green means a rise, the other turns on traditional-character names. The click and slide
 * listeners must be registered through the two setters before rows are first built. They are
 * attached only when a new SlideView is created, and recycled rows keep whatever was attached at
 * that time.
 */
package com.quadera.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quadera.R;
import com.quadera.bean.UserStockBean;
import com.quadera.dao.impl.SystemSetingDao;
import com.quadera.dao.impl.SystemSetingImpl;
import com.quadera.util.UtilTool;
import com.quadera.view.SlideView;

import java.util.List;

public class OptionalStockAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private List<UserStockBean> mQuotes;
	/**
	 * Quote of the row being bound; every getView call overwrites it.
	 */
	private UserStockBean mQuote;
	private SlideView.OnSlideListener mSl;
	private View.OnClickListener mCl;
	private int zdShowFlag = 0;
	private int localeFlag = 0;

	public OptionalStockAdapter(Context context, List<UserStockBean> quotes) {
		inflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mQuotes = quotes;
		SystemSetingDao ssd = new SystemSetingImpl(mContext);
		zdShowFlag = ssd.getZdShowFlag();
		localeFlag = ssd.getLocaleFlag();
	}

	@Override
	public int getCount() {
		return !UtilTool.isListNull(mQuotes) ? mQuotes.size() : 0;
	}

	@Override
	public UserStockBean getItem(int position) {
		return !UtilTool.isListNull(mQuotes) ? mQuotes.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SlideView slideView = null;
		if (mQuotes == null || mQuotes.size() == 0) {
			return slideView;
		}
		mQuote = mQuotes.get(position);
		// Recycled views are cast straight to SlideView, so every view handed back must be one
		// that this adapter built.
		slideView = (SlideView) convertView;
		ViewHolder vh;
		if (convertView == null) {
			View itemView = inflater.inflate(R.layout.list_item_optional_layout, null);
			slideView = new SlideView(mContext);
			slideView.setContentView(itemView);
			vh = new ViewHolder();
			vh.txtName = (TextView) slideView.findViewById(R.id.optional_item_name);
			vh.txtCode = (TextView) slideView.findViewById(R.id.optional_item_code);
			vh.txtCurrPrice = (TextView) slideView.findViewById(R.id.optional_item_current_price);
			vh.txtNetChg = (TextView) slideView.findViewById(R.id.optional_item_net_change);
			vh.btnBuy = (Button) slideView.findViewById(R.id.btn_buy);
			vh.btnBuy.setOnClickListener(mCl);
			vh.btnSell = (Button) slideView.findViewById(R.id.btn_sell);
			vh.btnSell.setOnClickListener(mCl);
			slideView.setOnSlideListener(mSl);
			slideView.setTag(vh);
		} else {
			vh = (ViewHolder) slideView.getTag();
		}
		if (mQuote.getTypeCode().equals("I")) {
			slideView.setHolderWidth(0);
		} else {
			slideView.setHolderWidth(88);
		}

		// Each bind stores the view in its quote and shrinks it, so a recycled row that was slid
		// open comes back collapsed and the quote points at the view now showing it.
		mQuote.setSlideView(slideView);
		mQuote.getSlideView().shrink();
		// The shared click listener finds the row's quote through these tags, which are refreshed
		// on every bind.
		vh.btnBuy.setTag(mQuote);
		vh.btnSell.setTag(mQuote);
		String stockName = mQuote.getName();
		if(UtilTool.isContainChinese(stockName)) {
			if(UtilTool.chineseCount(mQuote.getName())>7) {// 超过七个字用较小字号
				vh.txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimension(R.dimen.textsize_large));
			} else {// 七个字及以下用较大字号
				vh.txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimension(R.dimen.textsize_xxlarge));
			}
		} else {
			vh.txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimension(R.dimen.textsize_small));
			int count = UtilTool.englishCount(stockName);
			// Non-Chinese names over 25 counted characters are split after the 25th character; a
			// 40-character name shows 25 characters, a newline and the last 15.
			if (count <= 25) {
				vh.txtName.setSingleLine();
			} else {
				vh.txtName.setSingleLine(false);
				vh.txtName.setMaxLines(2);
				stockName = stockName.substring(0, 25) + "\n"
						+ stockName.substring(25,stockName.length());
			}
		}
		if (localeFlag == 1) {
			stockName = UtilTool.jian2Fan(stockName);
		}
		vh.txtName.setText(stockName);
		mQuote.getCode().substring(0,1);
		vh.txtCode.setText(UtilTool.GetCodeWithType(mQuote.getCode()));
		int bgId = -1;
		String netChg = "";
		// The net change string must parse as a float. With zdShowFlag 1, a negative value gets
		// red and a positive one green; with any other flag the two colours swap. Positive values
		// gain a leading plus, so "1.5" shows as "+1.5%", while an exact zero gets the unchanged
		// colour and no sign.
		float netChgFloat = Float.valueOf(mQuote.getNetChange());
		if (zdShowFlag == 1) {
			if (netChgFloat < 0) {// 负值套红色
				bgId = R.color.red;
				netChg = mQuote.getNetChange()+"%";
			} else if (netChgFloat > 0) {// 正值套绿色
				bgId = R.color.green;
				netChg = "+"+mQuote.getNetChange()+"%";
			}
		} else {
			if (netChgFloat < 0) {// 负值套绿色
				bgId = R.color.green;
				netChg = mQuote.getNetChange()+"%";
			} else if (netChgFloat > 0) {// 正值套红色
				bgId = R.color.red;
				netChg = "+"+mQuote.getNetChange()+"%";
			}
		}
		if (netChgFloat == 0) {
			bgId = R.color.price_unchange;
			netChg = mQuote.getNetChange()+"%";
		}
		vh.txtNetChg.setBackgroundResource(bgId);
		vh.txtNetChg.setText(netChg); // 漲跌幅
		vh.txtCurrPrice.setText(mQuote.getCurrentPrice());
		return slideView;
	}

	public void setOnSlideListenerForOsAdapter(SlideView.OnSlideListener sl) {
		mSl = sl;
	}

	public void setOnClickListenerForOsAdapter(View.OnClickListener cl) {
		mCl = cl;
	}

	/**
	 * Gives the same result as getItem: null when UtilTool.isListNull accepts the list, otherwise
	 * the quote at that position.
	 */
	public UserStockBean getQuoteData(int position) {
		UserStockBean ub = null;
		if (!UtilTool.isListNull(mQuotes)) {
			ub = mQuotes.get(position);
		}
		return ub;
	}

	static class ViewHolder {
		TextView txtName; // 股票名稱
		TextView txtCode; // 股票代碼
		TextView txtCurrPrice; // 最新報價
		TextView txtNetChg; // 漲跌幅
		Button btnBuy; // 買入按鈕
		Button btnSell; // 賣出按鈕
	}

}
