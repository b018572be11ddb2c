/*
 * Implements MarketQuoteDao by routing network reads to one QuoteHttp, single stored quotes to
 * StockQuoteBase, and the index refresh time to the "kexPre" preferences file. The error getters
 * ask the same QuoteHttp that served the requests. OptionalStockImpl opens the same "kexPre" file
 * and keeps its own refresh time there under a different key.
 */
package com.quadera.dao.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.quadera.bean.NewsForumF10Bean;
import com.quadera.bean.QuoteBean;
import com.quadera.network.QuoteHttp;
import com.quadera.sqlite.StockQuoteBase;
import com.quadera.util.KEXLog;
import com.quadera.util.UtilTool;

import java.util.List;

import org.json.JSONArray;

/** 大盘列表
 */
public class MarketQuoteImpl implements MarketQuoteDao {
    private Context mContext;
    private QuoteHttp quoteHttp;
    private SharedPreferences mSharedPre;
    /**
     * Local quote table read by getQuoteInfoFromDB; getQuoteInfoFromWeb asks the server through
     * quoteHttp instead.
     */
    private StockQuoteBase quoteBase;

    public MarketQuoteImpl(Context context) {
        mContext = context;
        quoteHttp = new QuoteHttp(mContext);
        mSharedPre = mContext.getSharedPreferences("kexPre", Context.MODE_PRIVATE);
        quoteBase=new StockQuoteBase(context);
    }

    @Override
    public List<QuoteBean> getIndexesQuote(String uid,JSONArray indexes) {
        return quoteHttp.getQuotes(uid,indexes);
    }
    
    @Override
    public List<QuoteBean> getMarketZdRankings(String token, int asc, String mCode, int num,String block) {
        // Debug log of the sort direction and market code before the request.
        KEXLog.d("zd","asc="+asc+"mCode="+mCode);
        return quoteHttp.getMarketZdRankings(token,asc,mCode,num,block);
    }

 
    @Override
    public String getIndexesRefreshTime() {
        // Returns null, not an empty string, when no time was ever saved; OptionalStockImpl's
        // getRefreshTime defaults to "" instead.
        return mSharedPre.getString("market_indexes_refresh_time", null);
    }

    @Override
    public void updateIndexesRefreshTime(String time) {
        // commit writes synchronously, so a following getIndexesRefreshTime sees the new value.
        mSharedPre.edit().putString("market_indexes_refresh_time", time).commit();
    }

    @Override
    public List<NewsForumF10Bean> getNewsForumF10() {
        return quoteHttp.getStockRelatedInfos();
    }

	@Override
	public boolean isShowTradeBtns() {
		return quoteHttp.getIsShowButtons();
	}

    @Override
    public QuoteBean getQuoteInfoFromDB(String code) {
        return quoteBase.getStockQuote(code);
    }

    @Override
    public QuoteBean getQuoteInfoFromWeb(String code) {
        return quoteHttp.getStockBasicQuote(code);
    }

    @Override
    public String getForumData(String code, int count) {
        return quoteHttp.getForumData(code, count);
    }

    @Override
    public List<QuoteBean> getUs3Indexes() {
        return quoteHttp.getUsMarketQuote();
    }

    @Override
    public List<QuoteBean> getUsCcsTop10() {
        return quoteHttp.getUsMarketCcsTop10();
    }

    @Override
    public List<QuoteBean> getUsTechTop10() {
        return quoteHttp.getUsMarketTechTop10();
    }

    @Override
    public String getErrorMsg() {
    	// Message first, then the code from getErrorCode when UtilTool.isNull flags the message;
    	// both come from quoteHttp.
    	String msg=quoteHttp.getErrorMessage();
		if(UtilTool.isNull(msg)) {
			msg=getErrorCode();
		}
    	return msg;
    }

    @Override
    public String getErrorCode() {
        return quoteHttp.getErrorCode();
    }

    @Override
    public List<QuoteBean> getUsMarketZdRankings(String orderType, String marketType) {
        // Debug log of the order type and market type before the request.
        KEXLog.d("US-zd","orderType="+orderType+"marketType="+marketType);
        return quoteHttp.getUsMarketZdRankings(orderType, marketType);
    }
}
