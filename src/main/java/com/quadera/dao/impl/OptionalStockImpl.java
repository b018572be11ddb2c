/*
 * Implements OptionalStockDao over four stores: QuoteHttp for server data, UserStockBase for the
 * chosen codes and their order, StockQuoteBase for stored quote rows, and the "kexPre" preferences
 * file for the refresh time. The insert, delete and reorder calls on UserStockBase catch and print
 * any exception, so callers never see those failures. The StockQuoteBase writes let exceptions
 * through to the caller.
 */
package com.quadera.dao.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.quadera.bean.MarketStatusBean;
import com.quadera.bean.QuoteBean;
import com.quadera.bean.SearchStockBean;
import com.quadera.bean.UserStockBean;
import com.quadera.network.QuoteHttp;
import com.quadera.sqlite.StockQuoteBase;
import com.quadera.sqlite.UserStockBase;

import java.util.List;

import org.json.JSONArray;

public class OptionalStockImpl implements OptionalStockDao{
	private Context mContext;
	private QuoteHttp optHttp;
	private UserStockBase userBase;
	private StockQuoteBase quoteBase;
	private SharedPreferences mSharedPre;

	public OptionalStockImpl(Context ctx) {
		mContext=ctx;
		mSharedPre = mContext.getSharedPreferences("kexPre", Context.MODE_PRIVATE);
		optHttp=new QuoteHttp(mContext);
		userBase=new UserStockBase(mContext);
		quoteBase=new StockQuoteBase(mContext);
	}

	@Override
	public List<QuoteBean> getOptionalQuoteFromWeb(String uid, JSONArray codes) {
		return optHttp.getQuotes(uid,codes);
	}

	@Override
	public String getOptionalCodesFromDB() {
		return userBase.getStockOptional();
	}

	@Override
	public void setStockCodeToDB(SearchStockBean info) {
		try {
			userBase.insert(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void deleteStockFromDB(String code) {
		try {
			userBase.delete(code);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateOrderFromDB(List<UserStockBean> list) {
		try {
			userBase.updateList(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void saveOneQuoteToDB(QuoteBean qb, String type) {
		// Upserts by code. An existing row gets a partial update for "part" or a full one for
		// "all", and a missing row is inserted whatever type says. Any other type with an existing
		// row writes nothing: type "x" with a stored code leaves the row as it was. qb must be
		// non-null, and type too when the code exists, since getCode and equals are called on
		// them.
		if (quoteBase.isExist(qb.getCode())) {
			if (type.equals("part")) {
				quoteBase.updateQuote(qb);
			}
			if (type.equals("all")) {
				quoteBase.updateQuoteAll(qb);
			}
		} else {
			quoteBase.insertQuote(qb);
		}
	}

	@Override
	public QuoteBean getOneQuoteFromDB(String code) {
		return quoteBase.getStockQuote(code);
	}

	@Override
	public List<UserStockBean> getAllQuotesFromDB() {
		return quoteBase.getAllOptionalQuotes();
	}

	@Override
	public MarketStatusBean getMarketStatus() {
		return optHttp.getMarketStatus();
	}

	@Override
	public void updateOptQuoteToDB(QuoteBean qb) {
		// updateOptionalQuote is overloaded: a single bean here, and a whole list in
		// updateAllOptQuoteToDB below.
		quoteBase.updateOptionalQuote(qb);
	}

	@Override
	public void updateAllOptQuoteToDB(List<UserStockBean> list) {
		quoteBase.updateOptionalQuote(list);
	}

	@Override
	public void updateOneQuoteToDB(QuoteBean qb) {
		quoteBase.updateQuote(qb);
	}

	@Override
	public void updateRefreshTime(String time) {
		SharedPreferences.Editor editor = mSharedPre.edit();
		editor.remove("account");
		editor.putString("optional_refresh_time", time).commit();
	}

	@Override
	public String getRefreshTime() {
		// Defaults to an empty string when no time was saved, unlike MarketQuoteImpl's index time,
		// which defaults to null.
		return mSharedPre.getString("optional_refresh_time", "");
	}

	@Override
	public List<UserStockBean> getNameCodeFromDB() {
		return userBase.getStockNameAndCode();
	}
	
}
