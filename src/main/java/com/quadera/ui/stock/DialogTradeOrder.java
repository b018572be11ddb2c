/*
 * Confirmation view for an order: a LinearLayout that inflates its own layout and fills six text
 * views from a positional string array. Every constructor stores the context and the array, then
 * calls initView, which inflates the layout, looks up the views and finally calls setViewText. The
 * array must hold at least six entries, or setViewText throws ArrayIndexOutOfBoundsException.
 */
package com.quadera.ui.stock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadera.R;

/**
 * 买卖委托单交易界面下单操作的确认对话框
 *
 */
public class DialogTradeOrder extends LinearLayout{

	private Context mContext;
	/**
	 * Read by position: 0 market, 1 name, 2 code, 3 order type, 4 price, 5 quantity.
	 */
	private String[] mOrder;
	private LayoutInflater inflater;
	
	private TextView txtMarket,txtName,txtCode,txtType,txtPrice,txtQty,txtOrderType;
	
	public DialogTradeOrder(Context context, String[] order) {
		super(context);
		mContext = context;
		mOrder = order;
		inflater = LayoutInflater.from(mContext);
		initView();
	}
	
	public DialogTradeOrder(Context context, AttributeSet attrs,int defStyle,String[] order) {
		super(context, attrs, defStyle);
		mContext = context;
		mOrder = order;
		inflater = LayoutInflater.from(mContext);
		initView();
	}

	public DialogTradeOrder(Context context, AttributeSet attrs,String[] order) {
		super(context, attrs);
		mContext = context;
		mOrder = order;
		inflater = LayoutInflater.from(mContext);
		initView();
	}
	
	private void initView(){
		// Passing this as root attaches the inflated views as children, which is why findViewById
		// on this view finds them.
		inflater.inflate(R.layout.view_dialog_trade_order_layout, this);
		
		txtMarket = (TextView) findViewById(R.id.orderinfo_market);
		txtName = (TextView) findViewById(R.id.orderinfo_name);
		txtCode = (TextView) findViewById(R.id.orderinfo_code);
		txtType = (TextView) findViewById(R.id.orderinfo_agencytype);
		txtPrice = (TextView) findViewById(R.id.orderinfo_agencyprice);
		txtQty = (TextView) findViewById(R.id.orderinfo_qty);
		
		setViewText();
	}
	
	private void setViewText(){
		txtMarket.setText(mOrder[0]);
		txtName.setText(mOrder[1]);
		txtCode.setText(mOrder[2]);
		txtType.setText(mOrder[3]);
		txtPrice.setText(mOrder[4]);
		// Quantity gets a share-unit suffix, so "100" shows as "100 股".
		txtQty.setText(mOrder[5] + " 股");
	}
}
