/*
 * Implements StockTradeDao by forwarding every call to one StockTradeHttp created in the
 * constructor. The error and result getters therefore read from the same client that handled the
 * trade requests.
 */
package com.quadera.dao.impl;

import android.content.Context;

import com.quadera.bean.GeneratedOrderBean;
import com.quadera.bean.OrderInfoBean;
import com.quadera.bean.PositionStockBean;
import com.quadera.bean.TradePriceBean;
import com.quadera.network.StockTradeHttp;

import java.util.List;

/** 交易
 */
public class StockTradeImpl implements StockTradeDao{
	private Context mContext;
	private StockTradeHttp mHttp;

	public StockTradeImpl(Context context) {
		mContext=context;
		mHttp=new StockTradeHttp(mContext);
	}

	@Override
	public TradePriceBean getTradePrice(String buyPricingCode) {
		return mHttp.getTradePrice(buyPricingCode);
	}


	@Override
	public List<PositionStockBean> getPositions(String sessionId,String accountId) {
		return mHttp.getPositions(sessionId,accountId);
	}


	@Override
	public String getErrorMessage() {
		return mHttp.getErrorMessage();
	}

	@Override
	public int placeOrder(OrderInfoBean bean) {
		// Returns the int from StockTradeHttp.placeOrder unchanged; this class does not interpret
		// it.
		return mHttp.placeOrder(bean);
	}

	@Override
	public int getResetValue() {
		// getResetValue maps to StockTradeHttp.getResult, whereas LoginImpl maps its getResetValue
		// to LoginHttp.getReset.
		return mHttp.getResult();
	}

	@Override
	public List<GeneratedOrderBean> getAgencyOrders(String sessionId,
			String accountId, String beDate, String endDate,
			String cmd) {
		// sessionId, accountId, beDate, endDate and cmd go to the client as received, with no date
		// formatting here.
		return mHttp.getAgencyOrders(sessionId,accountId,beDate,endDate,cmd);
	}

	@Override
	public String getErrorCode() {
		return mHttp.getErrorCode();
	}
	
}
