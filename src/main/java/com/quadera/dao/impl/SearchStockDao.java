/*
 * Declares stock search against the server and the search-history list kept in a local database.
 */
package com.quadera.dao.impl;

import com.quadera.bean.SearchStockBean;

import java.util.List;

public interface SearchStockDao {
	public List<SearchStockBean> searchStock(String uid, String keyWord,
			int count);

	public List<SearchStockBean> getHistorysFromDB();

	public void updateToDB(SearchStockBean ssb);

	public void deleteFromDB();

}
