/*
 * Shows fund rows: a name whose size and wrapping depend on language and length, the code, the net
 * value to four decimals, and the daily change as a signed percentage on a coloured background.
 * The colour scheme (`zdShowFlag`) and name conversion (`localeFlag`) are read once from system
 * settings in the constructor. Every buy button shares the listener set through `setListenerBuy`.
 */
package com.quadera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadera.R;
import com.quadera.bean.FundInfoBean;
import com.quadera.dao.impl.SystemSetingDao;
import com.quadera.dao.impl.SystemSetingImpl;
import com.quadera.util.UtilTool;

import java.text.DecimalFormat;
import java.util.List;

public class FundAdapter extends BaseAdapter{
	private List<FundInfoBean> mFunds;
	private LayoutInflater mInflater;
	private View.OnClickListener listenerBuy;
	private Context mContext;
	/**
	 * Per the comment in `getView`, a value of 1 means green for a rise and red for a fall. Any
	 * other value reverses that.
	 */
	private int zdShowFlag = 0;
	private int localeFlag = 0;
	public FundAdapter(Context context,List<FundInfoBean> list){
		mContext = context;
		this.mFunds = list;
		mInflater = LayoutInflater.from(context);
		SystemSetingDao dao = new SystemSetingImpl(mContext);
		zdShowFlag = dao.getZdShowFlag();
		localeFlag = dao.getLocaleFlag();
	}
	@Override
	public int getCount() {
		return mFunds!=null?mFunds.size():0;
	}

	@Override
	public Object getItem(int position) {
		return mFunds!=null?mFunds.get(position):null ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mFunds == null) {
			return null;
		}
		
		FundInfoBean info = mFunds.get(position);
		ViewHolder vh ;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_investment_layout, null);
			vh = new ViewHolder();
			
			vh.txtFundName = (TextView) convertView.findViewById(R.id.investment_item_name);
			vh.txtFundCode = (TextView) convertView.findViewById(R.id.investment_item_code);
			// Saves the inflated layout params so a recycled row can be restored before the
			// long-Chinese-name branch replaces them.
			vh.nameParams = vh.txtFundName.getLayoutParams();
			vh.codeParams = vh.txtFundCode.getLayoutParams();
			vh.txtNetValue = (TextView) convertView.findViewById(R.id.investment_item_net_value);
			vh.txtDayZdf = (TextView) convertView.findViewById(R.id.investment_item_day_change);
			vh.btnBuy = (Button) convertView.findViewById(R.id.investment_btn_buy);
			// Attached only when a row is inflated, so `setListenerBuy` must be called before rows
			// are first created.
			vh.btnBuy.setOnClickListener(listenerBuy);
			
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		// A recycled row drops the params a long Chinese name gave it.
		vh.txtFundName.setLayoutParams(vh.nameParams);
		vh.txtFundCode.setLayoutParams(vh.codeParams);
		String name = info.getName();
		// Non-Chinese names wrap after 25 characters, the same way as in the stock edit list.
		if (!UtilTool.isContainChinese(name)) {
			vh.txtFundName.setTextSize(0, mContext.getResources().getDimension(R.dimen.textsize_small));
			if (UtilTool.englishCount(name)<=25) {
				vh.txtFundName.setSingleLine();
			}else {
				vh.txtFundName.setSingleLine(false);
				vh.txtFundName.setMaxLines(2);
				name = name.substring(0,25)+"\n"+name.substring(25,name.length());
			}
		}else {
			// Chinese names longer than 9 are split after character 8: a 12-character name becomes
			// 8 characters, a newline, then 4. The name is pinned top-left and the code
			// bottom-left so both lines and the code fit.
			if (UtilTool.chineseCount(info.getName())>9) {
				vh.txtFundName.setSingleLine(false);
				vh.txtFundName.setMaxLines(2);
				name = name.substring(0,8)+"\n"+name.substring(8,name.length());
				vh.txtFundName.setTextSize(0, mContext.getResources().getDimension(R.dimen.textsize_normal));
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp1.setMargins(10, 2, 0, 0);
				lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				vh.txtFundName.setLayoutParams(lp1);
				
				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp2.setMargins(10, 0, 0, 2);
				lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				vh.txtFundCode.setLayoutParams(lp2);
			}else {
				vh.txtFundName.setSingleLine();
				vh.txtFundName.setTextSize(0, mContext.getResources().getDimension(R.dimen.textsize_xxlarge));
			}
		}
		
		if (localeFlag==1) {
			name = UtilTool.jian2Fan(name);
		}
		
		vh.txtFundName.setText(name);
		
		vh.txtFundCode.setText(info.getCode());
		
		int colorId = Color.WHITE;
		String netChange = "";
		double dayZdf = info.getDayZdf();
		// The percent pattern multiplies by 100: 0.0123 formats as "1.23%". Rises get an explicit
		// "+" ("+1.23%"), while falls already carry the minus sign ("-1.23%").
		DecimalFormat df = new DecimalFormat("##0.00%");
		//绿涨红跌, green up,red down;
		if (zdShowFlag==1) {
			if (dayZdf<0) {
				colorId = R.color.red;
				netChange = df.format(dayZdf);
			}else if (dayZdf>0) {
				colorId = R.color.green;
				netChange = "+"+df.format(dayZdf);
			}
		}else {//red up,green down; //红涨绿跌
			if (dayZdf<0) {
				colorId = R.color.green;
				netChange = df.format(dayZdf);
			}else if (dayZdf>0) {
				colorId = R.color.red;
				netChange = "+"+df.format(dayZdf);
			}
		}
		
		// Zero overrides either scheme, giving the `price_unchange` colour and the text "0.00%".
		if (dayZdf==0) {
			colorId = R.color.price_unchange;
			netChange = df.format(dayZdf);
		}
		
		vh.txtDayZdf.setBackgroundResource(colorId);
		vh.txtDayZdf.setText(netChange);
		
		// Always four decimals: a net value of 1.5 is shown as "1.5000".
		vh.txtNetValue.setText(new DecimalFormat("##0.0000").format(info.getNetValue()));
		
		return convertView;
	}
	
	static class ViewHolder{
		private TextView txtFundName ;
		private TextView txtFundCode;
		private TextView  txtNetValue ;
		private TextView txtDayZdf ;
		private Button btnBuy ;
		private ViewGroup.LayoutParams nameParams, codeParams;
	}
	
	/**
	 * Rows that were already inflated keep the listener they were given; only rows created after
	 * this call get the new one.
	 */
	public void setListenerBuy(View.OnClickListener l){
		listenerBuy = l;
	}
}
