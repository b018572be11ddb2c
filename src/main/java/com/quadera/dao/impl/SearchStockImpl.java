/*
 * Implements SearchStockDao with SearchStockHttp for keyword searches and SearchHistroyBase for
 * the history. The two share no state, so a search result enters the history only when the caller
 * passes it to updateToDB.
 */
package com.quadera.dao.impl;

import android.content.Context;

import com.quadera.bean.SearchStockBean;
import com.quadera.network.SearchStockHttp;
import com.quadera.sqlite.SearchHistroyBase;

import java.util.List;

public class SearchStockImpl implements SearchStockDao{
	private Context mContext;
	private SearchStockHttp mSearch;
	private SearchHistroyBase mSearchBase;

	public SearchStockImpl(Context context) {
		mContext=context;
		mSearch=new SearchStockHttp(mContext);
		mSearchBase=new SearchHistroyBase(mContext);
	}

	@Override
	public List<SearchStockBean> searchStock(String uid, String keyWord,
			int no) {
		return mSearch.getSearchStock(uid, keyWord, no);
	}

	@Override
	public List<SearchStockBean> getHistorysFromDB() {
		return mSearchBase.getHistorys();
	}

	@Override
	public void updateToDB(SearchStockBean ssb) {
		mSearchBase.updateHistory(ssb);
	}

	@Override
	public void deleteFromDB() {
		// Delegates to deleteAllHistory, which takes no argument and so cannot target a single
		// entry.
		mSearchBase.deleteAllHistory();
	}

	
}
