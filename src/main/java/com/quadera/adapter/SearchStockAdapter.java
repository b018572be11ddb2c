/*
 * Lists stock search results and lets the user add a result to the followed list. getView binds
 * each row with the name, the code shown without its leading type character plus a type label, and
 * either the add icon or the added marker. Which of the two appears depends on whether the full
 * code is in mCodes. Tapping the icon runs AddClickListener, which stores the stock through the
 * two DAOs, broadcasts ACTION_ADD_STOCK, appends the code to mCodes and swaps the icon for the
 * marker. mCodes is the caller's own list object, so additions are seen on both sides.
 */
package com.quadera.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadera.R;
import com.quadera.bean.QuoteBean;
import com.quadera.bean.SearchStockBean;
import com.quadera.dao.impl.OptionalStockDao;
import com.quadera.dao.impl.OptionalStockImpl;
import com.quadera.dao.impl.SearchStockDao;
import com.quadera.dao.impl.SearchStockImpl;
import com.quadera.dao.impl.SystemSetingImpl;
import com.quadera.util.UtilTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询股票的适配器
 * 
 */
public class SearchStockAdapter extends BaseAdapter {
	
	private Context mContext ;
	
	private LayoutInflater mInflater ;
	
	private List<SearchStockBean> mStocks ;
	
	private OptionalStockDao mDao ;
	
	/**
	 * Full codes, type character included, that are already followed. The list passed to the
	 * constructor is kept as is, not copied, and isOptionalStock checks against it.
	 */
	private ArrayList<String> mCodes ;
	
	private SearchStockDao mSDao ;
	
	/**
	 * Read once at construction, so a later settings change shows only in a new adapter. When it
	 * is 1, names are passed through UtilTool.jian2Fan before display.
	 */
	private int localeFlag = 0 ;
	
	/**
	 * Broadcast after the persistence steps of an add. KexAppWidgetProvider reacts to it by
	 * reloading every widget list.
	 */
	public static final String ACTION_ADD_STOCK = "com.quadera.appwidget.ADD_STOCK";

	public SearchStockAdapter(Context context, List<SearchStockBean> stocks , ArrayList<String> codes){
		mContext = context ;
		mStocks = stocks ;
		mInflater = LayoutInflater.from(mContext);
		mCodes = codes;
		localeFlag = new SystemSetingImpl(mContext).getLocaleFlag();
	}

	@Override
	public int getCount() {
		return !UtilTool.isListNull(mStocks)?mStocks.size():0 ;
	}

	@Override
	public SearchStockBean getItem(int position) {
		return !UtilTool.isListNull(mStocks)?mStocks.get(position):null ;
	}

	@Override
	public long getItemId(int position) {
		return position ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchStockBean info = mStocks.get(position);
		ViewHolder vh = new ViewHolder();
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.list_item_search_layout, null);
			vh.txtName = (TextView) convertView.findViewById(R.id.search_item_name);
			vh.txtCode = (TextView) convertView.findViewById(R.id.search_item_code);
			vh.imgAdd = (ImageView) convertView.findViewById(R.id.image_add);
			vh.txtAdded = (TextView) convertView.findViewById(R.id.item_added);
			vh.layoutAdd = (LinearLayout) convertView.findViewById(R.id.layout_add);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		// The listener is reset on every bind, because a recycled row still carries the listener,
		// and so the bean, of the item it showed before.
		vh.imgAdd.setOnClickListener(new AddClickListener(info,vh.layoutAdd));
		
		String name = info.getName();
		if(localeFlag==1) name = UtilTool.jian2Fan(name);
		
		vh.txtName.setText(name);
		// Text size is chosen from the unconverted name: small when it has no Chinese characters,
		// extra large otherwise.
		if(!UtilTool.isContainChinese(info.getName())){
			vh.txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources()
					.getDimension(R.dimen.textsize_small));
		}else{
			vh.txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources()
					.getDimension(R.dimen.textsize_xxlarge));
		}
		
		// The first character of a code is its type. For example, a code "A123" shows "123"
		// followed by UtilTool.getTypeNameEn("A"). Codes must be at least one character long.
		String code = info.getCode().substring(1);
		String type = info.getCode().substring(0,1);
		vh.txtCode.setText(code+UtilTool.getTypeNameEn(type));
		
		// Both visibilities are set in each branch because a recycled row may hold the opposite
		// state. A followed item's bean is also flagged in memory.
		if(isOptionalStock(info.getCode())){
			vh.imgAdd.setVisibility(View.GONE);
			vh.txtAdded.setVisibility(View.VISIBLE);
			info.setIsOption(1);
		}else{
			vh.imgAdd.setVisibility(View.VISIBLE);
			vh.txtAdded.setVisibility(View.GONE);
		}
		
		return convertView ;
	}
	
	/**
	 * 判断是否是自选股
	 */
	private boolean isOptionalStock(String code){
		return mCodes.contains(code);
	}
	
	private class AddClickListener implements View.OnClickListener{
		
		SearchStockBean info ;
		
		View layout ;
		
		AddClickListener(SearchStockBean info ,View layout){
			this.info = info;
			this.layout = layout ;
		}

		@Override
		public void onClick(View v) {
			// Both DAOs are created on the first tap and reused afterwards.
			if(mDao==null) mDao=new OptionalStockImpl(mContext);
			if(mSDao==null) mSDao=new SearchStockImpl(mContext);
			try{
				// If any persistence step or the broadcast throws, the stack trace is printed and
				// the remaining steps are skipped. The code is still recorded and the row still
				// switches to added below.
				mDao.setStockCodeToDB(info);
				
				QuoteBean qb = new QuoteBean();
				qb.setCode(info.getCode());
				mDao.saveOneQuoteToDB(qb,"all");
				
				info.setIsOption(1);
				mSDao.updateToDB(info);
				
				Intent intent = new Intent(ACTION_ADD_STOCK);
				mContext.sendBroadcast(intent);
			}catch(Exception e){
				e.printStackTrace();
			}
			// Duplicates are skipped, so repeated taps leave a single entry.
			if(!isOptionalStock(info.getCode())){
				mCodes.add(info.getCode());
			}
			// layout is the row's layout_add captured at bind time, so the switch shows at once
			// without waiting for a rebind.
			layout.findViewById(R.id.image_add).setVisibility(View.GONE);
			layout.findViewById(R.id.item_added).setVisibility(View.VISIBLE);
		}
		
	}

	public static class ViewHolder{
		TextView txtName ;
		TextView txtCode ;
		TextView txtAdded;
		ImageView imgAdd ;
		LinearLayout layoutAdd ;
	}

	/**
	 * Returns the live list, so callers see codes added by taps.
	 */
	public ArrayList<String> getmCodes() {
		return mCodes;
	}

	public void addCode(String code) {
		this.mCodes.add(code);
	}

}
