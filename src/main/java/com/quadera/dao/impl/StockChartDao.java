/*
 * Declares chart data reads and writes. These cover timing points, K-line lists from the web and
 * the local database, stock rights, repaired day K-lines, 52-week K-lines and part prices, plus
 * deleting stored K-lines and reading the last error.
 */
package com.quadera.dao.impl;

import com.quadera.bean.KlineBean;
import com.quadera.bean.QuoteBean;
import com.quadera.bean.QuotePartPriceBean;
import com.quadera.bean.StockRightBean;
import com.quadera.bean.TimingBean;

import java.util.List;

/** K线图
 */
public interface StockChartDao {
    public List<TimingBean> getTimingsFromDB(String field, String code);
    public List<TimingBean> getTimingsFromWeb(String code, int count,boolean isAddPre);
    public void getPrefetchTimings(String prefix,String suffix);
    public List<TimingBean> getIndexTimings(String field,String temp,boolean flag);
    public QuoteBean getQuote(String field);
    /**
     * In StockChartImpl, code, type, count and rightType go to the server client unchanged.
     */
    public List<KlineBean> getKlinesFromWeb(String code, String type, int count, int rightType);
    public List<KlineBean> getKlinesHistoryFromWeb(String code, String type, int count, int rightType);
    public List<KlineBean> getKlinesFromDB(String code, String type, int limitKlines, int isPreRight,int fqType);
    public void addKlineToDB(List<KlineBean> klines);
    public boolean delete(List<String> codes);
    public void deleteAllKlines();
    public List<StockRightBean> getStockRights(String field, boolean isBackRights);
    public List<StockRightBean> getStockRightsFromDB(String backCode);
    public List<KlineBean> getRepairDayKlines(String code,String start_at,String end_at,boolean pre_adj,int count);
    public List<KlineBean> get52WeeksKline(String code);
    public List<QuotePartPriceBean> getPartPrice(String code, String type, int dur, int n);

    /**
     * As StockChartImpl shows, this returns the server message or, when that is empty, the error
     * code.
     */
    public String getErrorMsg();
}
