/*
 * Backs a drag-sort list for editing saved stocks. Each row shows a stock's code and name, plus
 * delete, drag and move-to-top handles. Delete only forwards the row position to the
 * `RemoveListener` supplied by the host. Move-to-top reorders the list given to the constructor in
 * place, saves the new order through `mDao.updateOrderFromDB`, and refreshes. `localeFlag` is read
 * once in the constructor; a value of 1 converts names with `jian2Fan` before display.
 */
package com.quadera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadera.R;
import com.quadera.bean.UserStockBean;
import com.quadera.dao.impl.OptionalStockDao;
import com.quadera.dao.impl.OptionalStockImpl;
import com.quadera.dao.impl.SystemSetingImpl;
import com.quadera.util.UtilTool;
import com.quadera.view.XCheckBox;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

public class EditStockAdapter extends BaseAdapter{
	private UserStockBean mUb;
	private List<UserStockBean> mStocks;
	private Context mContext;
	private LayoutInflater mInflater;
	private XCheckBox.OnCountPositionListener mCountListener;
	private OptionalStockDao mDao;
	private DragSortListView.RemoveListener mRemoveListener;
	private View.OnDragListener mDragListener;
	private XCheckBox.OnXCBcheckedChangeListener mListener;
	/**
	 * Read once at construction, so a locale change is not picked up until a new adapter is
	 * created.
	 */
	private int localeFlag = 0;
	
	public EditStockAdapter(Context context,List<UserStockBean> list){
		mContext = context;
		mStocks = list;
		mInflater = LayoutInflater.from(mContext);
		mDao = new OptionalStockImpl(mContext);
		localeFlag = new SystemSetingImpl(context).getLocaleFlag();
	}
	@Override
	public int getCount() {
		return (!UtilTool.isListNull(mStocks))?mStocks.size():0;
	}

	@Override
	public UserStockBean getItem(int position) {
		return (!UtilTool.isListNull(mStocks))?mStocks.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mStocks==null) {
			return null;
		}
		
		// `mUb` is overwritten for each row. The move-to-top listener below gets its own reference
		// to the bean, so it is unaffected when other rows are bound later.
		mUb = mStocks.get(position);
		int index = position;
		ViewHolder vh = new ViewHolder();
		if (convertView==null) {
			convertView = mInflater.inflate(R.layout.list_item_stock_edit, null);
			
			vh.txtCode = (TextView) convertView.findViewById(R.id.txt_stock_code);
			vh.txtName = (TextView) convertView.findViewById(R.id.txt_stock_name);
			vh.imgDrag = (ImageView) convertView.findViewById(R.id.drag_handle);
			vh.imgDelete = (ImageView) convertView.findViewById(R.id.delete_handle);
			vh.imgToTop = (ImageView) convertView.findViewById(R.id.img_totop);
			
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Listeners are rebound on every call because a recycled row still holds the previous
		// row's listeners and position.
		vh.imgDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRemoveListener!=null) {
					mRemoveListener.remove(index);
				}
			}
		});
		vh.imgDrag.setOnDragListener(mDragListener);
		vh.imgToTop.setOnClickListener(new ToTopClickListener(mUb,position));
		
		// The first character of the code is passed to `getTypeNameEn`, and the result is appended
		// after the rest of the code. For example, code "X600000" displays as "600000" followed by
		// whatever `getTypeNameEn("X")` returns.
		vh.txtCode.setText(mUb.getCode().substring(1)+UtilTool.getTypeNameEn(mUb.getCode().substring(0, 1)));
		
		String name = mUb.getName();
		// Names without Chinese characters use the small text size. If `englishCount` exceeds 25,
		// a newline is inserted after character 25: a 30-character name becomes 25 characters, a
		// newline, then 5.
		if (!UtilTool.isContainChinese(name)) {
			vh.txtName.setTextSize(0, mContext.getResources().getDimension(R.dimen.textsize_small));
			if (UtilTool.englishCount(name)<=25) {
				vh.txtName.setSingleLine();
			}else {
				vh.txtName.setSingleLine(false);
				vh.txtName.setMaxLines(2);
				name = name.substring(0,25)+"\n"+name.substring(25,name.length());
			}
		}else {
			String tempName = mUb.getName();
			// Chinese names longer than 7 by `chineseCount` drop to the large size, and shorter
			// ones use xxlarge.
			if (UtilTool.chineseCount(tempName)>7) {
				vh.txtName.setTextSize(0, mContext.getResources().getDimension(R.dimen.textsize_large));
			}else {
				vh.txtName.setTextSize(0, mContext.getResources().getDimension(R.dimen.textsize_xxlarge));
			}
		}
		
		// Conversion happens after any line break has been inserted, so the break stays in the
		// displayed text.
		if (localeFlag==1) {
			name = UtilTool.jian2Fan(name);
		}
		
		vh.txtName.setText(name);
		return convertView;
	}
	
	private static class ViewHolder{
		TextView txtCode ;
		TextView txtName ;
		ImageView imgToTop;
		ImageView imgDrag;
		ImageView imgDelete;
	}
	
	/**
	 * list move drag handle 
	 * @param l
	 */
	public void setOnDragListener(View.OnDragListener l){
		mDragListener = l;
	}
	
	public void setOnXcbChangeListener(XCheckBox.OnXCBcheckedChangeListener xl){
		mListener = xl;
	}
	
	public void SetCountPositionListener(XCheckBox.OnCountPositionListener cl){
		mCountListener = cl;
	}
	
	public void setRemoveListener(DragSortListView.RemoveListener l){
		mRemoveListener = l;
	}
	
	/**
	 * Removes the row at its bound position and reinserts the same bean at index 0. Moving
	 * position 3 puts the item first and shifts the old positions 0–2 down to 1–3. The whole list
	 * is then saved in its new order and the view redrawn.
	 */
	private class ToTopClickListener implements View.OnClickListener{
		private UserStockBean info;
		private int position;
		
		public ToTopClickListener(UserStockBean info,int position){
			this.info = info;
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			if (mStocks!=null) {
				mStocks.remove(position);
				mStocks.add(0,info);
				mDao.updateOrderFromDB(mStocks);
				notifyDataSetChanged();
			}
		}
		
	}
}
