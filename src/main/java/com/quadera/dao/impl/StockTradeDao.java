/*
 * Declares trading calls: a price lookup for a code, positions and agency orders for a session and
 * account, and order placement. It also declares the error message, error code and result value,
 * which are read back from the trading client.
 */
package com.quadera.dao.impl;

import com.quadera.bean.GeneratedOrderBean;
import com.quadera.bean.OrderInfoBean;
import com.quadera.bean.PositionStockBean;
import com.quadera.bean.TradePriceBean;

import java.util.List;

/** 交易
 */
public interface StockTradeDao {
	
	public TradePriceBean getTradePrice(String code);
	
	public List<PositionStockBean> getPositions(String sessionId,String accountId);
	
	public String getErrorMessage();
	
	public int getResetValue();
	
	public int placeOrder(OrderInfoBean bean);

	public List<GeneratedOrderBean> getAgencyOrders(String sessionId,String accountId, String beDate, String endDate, String cmd);
	
	public String getErrorCode();
}
