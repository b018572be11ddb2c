/*
 * Declares watch-list storage and refresh. The user-stock table holds codes, their order and
 * name/code pairs, and the quote table holds stored quotes. Web quotes and market status come from
 * the server, and the refresh time is kept in preferences.
 */
package com.quadera.dao.impl;

import com.quadera.bean.MarketStatusBean;
import com.quadera.bean.QuoteBean;
import com.quadera.bean.SearchStockBean;
import com.quadera.bean.UserStockBean;

import java.util.List;

import org.json.JSONArray;

public interface OptionalStockDao {
	public List<QuoteBean> getOptionalQuoteFromWeb(String uid, JSONArray codes);
	public String getOptionalCodesFromDB();
	public QuoteBean getOneQuoteFromDB(String code);
	public void setStockCodeToDB(SearchStockBean info);
	public void deleteStockFromDB(String queryStockCode);
	public void updateOrderFromDB(List<UserStockBean> list);
	public List<UserStockBean> getAllQuotesFromDB();
	/**
	 * As OptionalStockImpl shows, type "part" or "all" selects a partial or full update when the
	 * code is already stored.
	 */
	public void saveOneQuoteToDB(QuoteBean qb, String type);
	public MarketStatusBean getMarketStatus();
	public void updateOptQuoteToDB(QuoteBean qb);
	public void updateAllOptQuoteToDB(List<UserStockBean> list);
	public void updateOneQuoteToDB(QuoteBean qb);
	public void updateRefreshTime(String time);
	public String getRefreshTime();
	public List<UserStockBean> getNameCodeFromDB();
	
}
