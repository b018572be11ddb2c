/*
 * Shows a list of quotes with name, code, last price and net change, with the change cell colored
 * by its sign. getView reuses rows through ViewHolder and sizes the name by script and length,
 * breaking long non-Chinese names over two lines. zdShowFlag and localeFlag are read once from
 * SystemSetingImpl in the constructor, so settings changed later apply only to a new adapter.
 */
package com.quadera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadera.R;
import com.quadera.bean.QuoteBean;
import com.quadera.dao.impl.SystemSetingDao;
import com.quadera.dao.impl.SystemSetingImpl;
import com.quadera.util.UtilTool;

import java.text.DecimalFormat;
import java.util.List;

public class ZdRankingsAdapter extends BaseAdapter{
	
	private DecimalFormat mDf = new DecimalFormat("##0.00");
	
	/**
	 * When 1, falling quotes are red and rising ones green. Any other value reverses the two.
	 */
	private int zdShowFlag = 0 ;
	
	private int localeFlag = 0 ;
	
	private Context mContext ;
	
	private LayoutInflater inflater ;
	
	private List<QuoteBean> mQuotes ;
	
	/**
	 * Holds the quote of the row being bound and is overwritten on each getView call.
	 */
	private QuoteBean mQuote ;
	
	public ZdRankingsAdapter(Context context ,List<QuoteBean> quotes){
		this.inflater = LayoutInflater.from(context);
		mContext = context ;
		mQuotes = quotes ;
		SystemSetingDao dao = new SystemSetingImpl(context);
		zdShowFlag = dao.getZdShowFlag();
		localeFlag = dao.getLocaleFlag();
	}

	@Override
	public int getCount() {
		return !UtilTool.isListNull(mQuotes)?mQuotes.size():0 ;
	}

	@Override
	public QuoteBean getItem(int position) {
		return !UtilTool.isListNull(mQuotes)?mQuotes.get(position):null ;
	}

	@Override
	public long getItemId(int position) {
		return position ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mQuotes==null) {
			return null ;
		}
		mQuote = mQuotes.get(position);
		ViewHolder viewHolder = null ;
		if(convertView==null){
			convertView = this.inflater.inflate(R.layout.list_item_optional_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.txtName = (TextView) convertView.findViewById(R.id.optional_item_name);
			viewHolder.txtCode = (TextView) convertView.findViewById(R.id.optional_item_code);
			viewHolder.txtCurrPrice = (TextView) convertView.findViewById(R.id.optional_item_current_price);
			viewHolder.txtNetChg = (TextView) convertView.findViewById(R.id.optional_item_net_change);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String name = mQuote.getName();
		// Non-Chinese names use the small size. Names over 25 by UtilTool.englishCount wrap to two
		// lines at character index 25; for example, a 30-character name becomes characters 0 to
		// 24, a newline, then 25 to 29.
		if(!UtilTool.isContainChinese(name)){
			viewHolder.txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources()
					.getDimension(R.dimen.textsize_small));
			// Single-line state is set in both branches because a recycled row keeps its previous
			// setting.
			if(UtilTool.englishCount(name)<=25){
				viewHolder.txtName.setSingleLine();
			}else{
				viewHolder.txtName.setSingleLine(false);
				viewHolder.txtName.setMaxLines(2);
				name = name.substring(0,25)+"\n"+name.substring(25,name.length());
			}
		}else{
			// Chinese names of more than 7 Chinese characters get the large size, and shorter ones
			// get extra large.
			if(UtilTool.chineseCount(mQuote.getName())>7){
				viewHolder.txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources()
						.getDimension(R.dimen.textsize_large));
			}else{
				viewHolder.txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources()
						.getDimension(R.dimen.textsize_xxlarge));
			}
		}
		// The conversion runs after any line break was inserted, on the text that will be
		// displayed.
		if(localeFlag==1){
			name = UtilTool.jian2Fan(name);
		}
		viewHolder.txtName.setText(name);
		String type = this.mQuote.getCode().substring(0, 1);
		String code = this.mQuote.getCode().substring(1);
		viewHolder.txtCode.setText(code+UtilTool.getTypeNameEn(type));
		
		// getNetChange must hold a numeric string, since it is parsed here. The displayed text
		// reuses the original string, not the parsed float.
		float zdf = Float.valueOf(mQuote.getNetChange());
		String netChange = "";
		int colorId = Color.WHITE ;
		// With flag 1, "-1.25" gives a red cell reading "-1.25%" and "0.50" gives a green one
		// reading "+0.50%". Other flag values swap the colors.
		if(zdShowFlag==1){
			if(zdf<0){
				colorId = R.color.red ;
				netChange = this.mQuote.getNetChange() + "%";
			}else if(zdf>0){
				colorId = R.color.green ;
				netChange = "+" + this.mQuote.getNetChange() + "%";
			}
		}else{
			if(zdf<0){
				colorId = R.color.green ;
				netChange = this.mQuote.getNetChange() + "%";
			}else if(zdf>0){
				colorId = R.color.red ;
				netChange = "+" + this.mQuote.getNetChange() + "%";
			}
		}
		// Zero overrides either branch, giving the neutral color and no plus sign.
		if(zdf ==0){
			colorId = R.color.price_unchange ;
			netChange = this.mQuote.getNetChange() + "%";
		}
		// At this point colorId holds a color resource id, which is applied as the cell
		// background.
		viewHolder.txtNetChg.setBackgroundResource(colorId);
		viewHolder.txtNetChg.setText(netChange);
		viewHolder.txtNetChg.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		viewHolder.txtCurrPrice.setText(this.mQuote.getLast());
		viewHolder.txtCurrPrice.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		return convertView ;
	}
	
	static class ViewHolder{
		TextView txtName ;
		TextView txtCode ;
		TextView txtNetChg ;
		TextView txtCurrPrice ;
		RelativeLayout rl ;
	}

}
