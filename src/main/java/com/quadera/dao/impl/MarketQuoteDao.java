/*
 * Declares market-overview reads. They cover index and up/down ranking quotes, US index and
 * top-ten lists, single quotes from either the local database or the web, forum data, the saved
 * index refresh time, and the error from these requests.
 */
package com.quadera.dao.impl;

import com.quadera.bean.NewsForumF10Bean;
import com.quadera.bean.QuoteBean;

import java.util.List;

import org.json.JSONArray;

/** 大盘列表
 */
public interface MarketQuoteDao {
    /**
     * uid is the user id sent with the request for every code in indexes.
     */
    public List<QuoteBean> getIndexesQuote(String uid,JSONArray indexes);
    public List<QuoteBean> getMarketZdRankings(String token, int asc, String mCode, int num,String block);
    public String getIndexesRefreshTime();
    public void updateIndexesRefreshTime(String time);
    public List<NewsForumF10Bean> getNewsForumF10();
    public boolean isShowTradeBtns();

    public QuoteBean getQuoteInfoFromDB(String code);
    public QuoteBean getQuoteInfoFromWeb(String code);
    public String getForumData(String code,int count);

    public List<QuoteBean> getUs3Indexes();
    public List<QuoteBean> getUsCcsTop10();
    public List<QuoteBean> getUsTechTop10();
    
    /**
     * As MarketQuoteImpl shows, getErrorMsg falls back to getErrorCode when there is no message.
     */
    public String getErrorMsg();
    public String getErrorCode();

	public List<QuoteBean> getUsMarketZdRankings(String orderType, String marketType);

}
