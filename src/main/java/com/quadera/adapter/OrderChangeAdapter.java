/*
 * Fills order rows, one per order bean, with code, name, order price and quantity, and dealt price
 * and quantity. Each row also shows the date and time split from the agency timestamp, a localised
 * status label and the side. The constructor reads the locale flag once, and it chooses
 * traditional or simplified characters both for the name and for the status labels. getView
 * inflates and caches the row views in a ViewHolder on first use, then fills them through
 * getOrderStatusName, getSide and convertFormat. It colours all ten text views through
 * setViewColor according to the side.
 */
package com.quadera.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadera.R;
import com.quadera.bean.GeneratedOrderBean;
import com.quadera.dao.impl.SystemSetingDao;
import com.quadera.dao.impl.SystemSetingImpl;
import com.quadera.util.UtilTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class OrderChangeAdapter extends BaseAdapter {

	private Context mContext;
	private List<GeneratedOrderBean> orders;
	private int localeFlag = 0;
	private LayoutInflater inflater;

	public OrderChangeAdapter(Context context, List<GeneratedOrderBean> orders) {
		this.mContext = context;
		this.orders = orders;
		inflater = LayoutInflater.from(mContext);
		SystemSetingDao ssd = new SystemSetingImpl(mContext);
		localeFlag = ssd.getLocaleFlag();
	}

	@Override
	public int getCount() {
		return orders != null ? orders.size() : 0;
	}

	@Override
	public GeneratedOrderBean getItem(int position) {
		return orders != null ? orders.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (orders == null) {
			return null;
		}
		final GeneratedOrderBean order = orders.get(position);
		// Replaced by the tagged holder when a row is recycled, so findViewById runs only once per
		// inflated row.
		ViewHolder vh = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_orderchange_layout, null);
			vh.txtCode = (TextView) convertView.findViewById(R.id.orderchange_stockcode);
			vh.txtName = (TextView) convertView.findViewById(R.id.orderchange_stockname);
			vh.txtAgencyQty = (TextView) convertView.findViewById(R.id.orderchange_agency_qty);
			vh.txtAgencyPrice = (TextView) convertView.findViewById(R.id.orderchange_agency_price);
			vh.txtDealPrice = (TextView) convertView.findViewById(R.id.orderchange_deal_price);
			vh.txtDealQty = (TextView) convertView.findViewById(R.id.orderchange_deal_qty);
			vh.txtDealTime = (TextView) convertView.findViewById(R.id.orderchange_deal_date);
			vh.txtOrderStatus = (TextView) convertView.findViewById(R.id.orderchange_order_status);
			vh.txtTime = (TextView) convertView.findViewById(R.id.orderchange_agency_time);
			vh.txtSide = (TextView) convertView.findViewById(R.id.orderchange_side);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.txtCode.setText(UtilTool.GetCodeWithType(order.getCode()));
		String stockName = order.getName();
		if (localeFlag == 1) {
			stockName = UtilTool.jian2Fan(stockName);
		}
		vh.txtName.setText(stockName);
		// The check looks at the unconverted name, and the English text size is applied only to
		// names that contain no Chinese characters.
		if (!UtilTool.isContainChinese(order.getName())) {
			vh.txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mContext.getResources().getDimension(R.dimen.textsize_normal_en));
		}
		// The order price and both quantities are numbers turned into strings here, so a price of
		// 12.5 shows as "12.5"; the dealt price already arrives as a string.
		vh.txtAgencyPrice.setText(Double.toString(order.getPrice()));
		vh.txtAgencyQty.setText(Integer.toString(order.getQty()));
		vh.txtDealPrice.setText(order.getDealPrice());
		vh.txtDealQty.setText(Integer.toString(order.getDealQty()));
		// convertFormat turns yyyyMMddHHmmss into "yyyyMMdd HH:mm:ss". The first 8 characters are
		// the date and everything from index 9 is the time, both taken from the agency time. If
		// parsing fails, the result is "" and both stay empty.
		String time = convertFormat(order.getAgencyTime());
		vh.txtDealTime.setText(time.isEmpty() ? "" : time.substring(0, 8));
		vh.txtOrderStatus.setText(getOrderStatusName(order.getOrderStatus()));
		vh.txtTime.setText(time.isEmpty() ? "" : time.substring(9));
		vh.txtSide.setText(getSide(order.getSide()));
		// Side 1 colours the whole row red and side 2 dark blue; any other side leaves the colours
		// as they were.
		if (order.getSide() == 1) {
			setViewColor(vh, mContext.getResources().getColor(R.color.red));
		} else if (order.getSide() == 2) {
			setViewColor(vh, mContext.getResources().getColor(R.color.darkblue));
		}
		return convertView;
	}

	/**
	 * Maps known status strings to Chinese labels, in traditional characters when localeFlag is 1
	 * and simplified otherwise. "approval required" and "approving" share one label, as do
	 * "approval rejected" and "reject new". TextUtils.equals accepts null, so a null or unknown
	 * status is returned unchanged.
	 */
	private String getOrderStatusName(String status) {
		String statusName = "";
		if (localeFlag == 1) {
			if (TextUtils.equals(status, "filled")) {
				statusName = "全部成交";
			} else if (TextUtils.equals(status, "in market")) {
				statusName = "進入市場";
			} else if (TextUtils.equals(status, "waiting")) {
				statusName = "排隊中";
			} else if (TextUtils.equals(status, "partially filled")) {
				statusName = "部分成交";
			} else if (TextUtils.equals(status, "approval required")) {
				statusName = "審批中";
			} else if (TextUtils.equals(status, "approval rejected")) {
				statusName = "審批拒絕";
			} else if (TextUtils.equals(status, "approving")) {
				statusName = "審批中";
			} else if (TextUtils.equals(status, "market close cancel")) {
				statusName = "收市取消";
			} else if (TextUtils.equals(status, "reject new")) {
				statusName = "審批拒絕";
			} else if (TextUtils.equals(status, "cancel")) {
				statusName = "取消";
			} else {
				statusName = status;
			}
		} else {
			if (TextUtils.equals(status, "filled")) {
				statusName = "全部成交";
			} else if (TextUtils.equals(status, "in market")) {
				statusName = "进入市场";
			} else if (TextUtils.equals(status, "waiting")) {
				statusName = "排队中";
			} else if (TextUtils.equals(status, "partially filled")) {
				statusName = "部分成交";
			} else if (TextUtils.equals(status, "approval required")) {
				statusName = "审批中";
			} else if (TextUtils.equals(status, "approval rejected")) {
				statusName = "审批拒绝";
			} else if (TextUtils.equals(status, "approving")) {
				statusName = "审批中";
			} else if (TextUtils.equals(status, "market close cancel")) {
				statusName = "收市取消";
			} else if (TextUtils.equals(status, "reject new")) {
				statusName = "审批拒绝";
			} else if (TextUtils.equals(status, "cancel")) {
				statusName = "取消";
			} else {
				statusName = status;
			}
		}
		return statusName;
	}

	/**
	 * Returns the buy string for side 1, the sell string for side 2, and an empty string for any
	 * other value.
	 */
	private String getSide(int side) {
		String s = "";
		if (side == 1) {
			s = mContext.getResources().getString(R.string.stock_buy);
		} else if (side == 2) {
			s = mContext.getResources().getString(R.string.stock_sell);
		}
		return s;
	}

	/**
	 * The formatters are created per call. A parse failure is logged and returns an empty string,
	 * which getView does not cut with substring.
	 */
	private String convertFormat(String date) {
		// SimpleDateFormat is lenient by default, so an out-of-range field in the input, such as a
		// minute of 75, rolls over into the next hour instead of failing the parse.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");
		String time = "";
		try {
			time = sdf1.format(sdf2.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Applies one colour to every text view in the row, so the whole row reads in the side's
	 * colour.
	 */
	private void setViewColor(ViewHolder vh, int color) {
		vh.txtCode.setTextColor(color);
		vh.txtAgencyPrice.setTextColor(color);
		vh.txtAgencyQty.setTextColor(color);
		vh.txtDealPrice.setTextColor(color);
		vh.txtDealQty.setTextColor(color);
		vh.txtDealTime.setTextColor(color);
		vh.txtName.setTextColor(color);
		vh.txtOrderStatus.setTextColor(color);
		vh.txtSide.setTextColor(color);
		vh.txtTime.setTextColor(color);
	}

	/**
	 * Caches the ten text views of one inflated row and is stored as that row view's tag.
	 */
	static class ViewHolder {
		private TextView txtCode;
		private TextView txtAgencyQty;
		private TextView txtAgencyPrice;
		private TextView txtDealPrice;
		private TextView txtDealQty;
		private TextView txtDealTime;
		private TextView txtName;
		private TextView txtOrderStatus;
		private TextView txtSide;
		private TextView txtTime;
	}
}
