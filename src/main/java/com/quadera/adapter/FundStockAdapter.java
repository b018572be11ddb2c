/*
 * Binds a list of position beans to fund-stock rows, one row per bean, showing code, name,
 * quantity held, current price, sellable quantity, cost, and profit/loss amount and percentage.
 * The constructor reads the locale flag once from the system settings DAO, so a settings change
 * reaches the rows only through a new adapter. getView inflates a row when none is recycled and
 * caches its views in a ViewHolder stored as the row's tag. It then fills the row from the bean at
 * that position and colours the two profit views by the sign of the percentage.
 */
package com.quadera.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadera.R;
import com.quadera.bean.PositionStockBean;
import com.quadera.dao.impl.SystemSetingDao;
import com.quadera.dao.impl.SystemSetingImpl;
import com.quadera.util.UtilTool;

import java.util.List;

public class FundStockAdapter extends BaseAdapter {
	private List<PositionStockBean> positions;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Read once in the constructor; the value 1 makes getView pass each name through
	 * UtilTool.jian2Fan before showing it.
	 */
	private int localeFlag = 0;
	/**
	 * Holds the bean that getView bound most recently; every call overwrites it, and it is read
	 * only within that call.
	 */
	private PositionStockBean bean;
	private static class ViewHolder {
		TextView txtCode;
		TextView txtName;
		TextView txtPosition;
		TextView txtCurr;
		TextView txtQtySell;
		TextView txtCost;
		TextView txtPl;
		TextView txtPlp;
	}

	public FundStockAdapter(Context context, List<PositionStockBean> positions) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.positions = positions;
		SystemSetingDao ssd = new SystemSetingImpl(mContext);
		localeFlag = ssd.getLocaleFlag();
	}

	@Override
	public int getCount() {
		return positions.size();
	}

	@Override
	public PositionStockBean getItem(int position) {
		return positions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		bean = positions.get(position);
		// This fresh holder is replaced by the tagged one when a recycled row is passed in, so the
		// findViewById lookups run only once per inflated row.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_fundstock_layout, null);
			holder.txtCode = (TextView) convertView.findViewById(R.id.fundstock_code);
			holder.txtName = (TextView) convertView.findViewById(R.id.fundstock_name);
			holder.txtPosition = (TextView) convertView.findViewById(R.id.fundstock_cy);
			holder.txtCurr = (TextView) convertView.findViewById(R.id.fundstock_price);
			holder.txtQtySell = (TextView) convertView.findViewById(R.id.fundstock_sell);
			holder.txtCost = (TextView) convertView.findViewById(R.id.fundstock_cost);
			holder.txtPl = (TextView) convertView.findViewById(R.id.int_profitloss);
			holder.txtPlp = (TextView) convertView.findViewById(R.id.percent_profitloss);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String stockCode = bean.getCode();
		holder.txtCode.setText( UtilTool.GetCodeWithType(stockCode));
		String stockName = bean.getName();
		if(!UtilTool.isContainChinese(stockName)) {
			holder.txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimension(R.dimen.textsize_small));
			int count = UtilTool.englishCount(stockName);
			// Non-Chinese names longer than 18 counted characters are split after the 18th
			// character onto a second line; for example, a 30-character name becomes 18
			// characters, a newline and the last 12.
			if (count <= 18) {
				holder.txtName.setSingleLine();
			} else {
				holder.txtName.setSingleLine(false);
				holder.txtName.setMaxLines(2);
				stockName = stockName.substring(0, 18) + "\n"+ stockName.substring(18,stockName.length());
			}
		}
		if (localeFlag == 1) {
			stockName = UtilTool.jian2Fan(stockName);
		}
		holder.txtName.setText(stockName);
		double posQty = bean.getQuantity();
		holder.txtPosition.setText( UtilTool.double2String(posQty));
		holder.txtCurr.setText(bean.getCurrentPrice());
		double qtySell = bean.getQtySell();
		holder.txtQtySell.setText( UtilTool.double2String(qtySell));
		holder.txtCost.setText(bean.getCost());
		double pl = bean.getPl();
		holder.txtPl.setText( UtilTool.double2String(pl));
		holder.txtPlp.setText(bean.getPlp() + "%");
		// The percentage string must parse as a double; above zero picks red, below zero green and
		// exactly zero gray, and the same colour goes on both profit views.
		double plp = Double.valueOf(bean.getPlp());
		int color;
		if (plp > 0) {
			color = mContext.getResources().getColor(R.color.red);
		} else if (plp < 0) {
			color = mContext.getResources().getColor(R.color.green);
		} else {
			color = mContext.getResources().getColor(R.color.gray);
		}
		holder.txtPl.setTextColor(color);
		holder.txtPlp.setTextColor(color);
		return convertView;
	}

}
