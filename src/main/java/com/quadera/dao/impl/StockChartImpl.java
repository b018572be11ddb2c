/*
 * Implements StockChartDao with a StockChartHttp built in the constructor. Only getTimingsFromWeb,
 * the two web K-line reads and getErrorMsg call that client. All the other methods return null or
 * false, or do nothing, without touching it, so callers of those methods get no data back from
 * this class.
 */
package com.quadera.dao.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.quadera.bean.KlineBean;
import com.quadera.bean.QuoteBean;
import com.quadera.bean.QuotePartPriceBean;
import com.quadera.bean.StockRightBean;
import com.quadera.bean.TimingBean;
import com.quadera.network.QuoteHttp;
import com.quadera.network.StockChartHttp;
import com.quadera.sqlite.StockQuoteBase;
import com.quadera.util.UtilTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** K线图
 */
public class StockChartImpl implements StockChartDao{
    private static String field_timing= "TO,NP,AP,VL";
    /**
     * Public and static, so other classes can read this comma-separated field list without an
     * instance.
     */
    public static String field_kline="TO,OP,CP,HP,LP,VL,AM,TR,CA,ER";
    private Context mContext;
    private StockChartHttp mChartHttp;
    private SharedPreferences share ;
    private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");

    public StockChartImpl(Context ctx) {
        this.mContext = ctx;
        mChartHttp=new StockChartHttp(mContext);
        new QuoteHttp(mContext);
        new StockQuoteBase(mContext);
        share = ctx.getSharedPreferences("Pref_Local_Data",Context.MODE_PRIVATE);
    }

    @Override
    public List<TimingBean> getTimingsFromDB(String field, String code) {
       return null;
    }

    @Override
    public List<TimingBean> getTimingsFromWeb(String code, int count, boolean isAddPre) {
    	// Only the code reaches getTimings; count and isAddPre are not passed on.
    	return mChartHttp.getTimings(code);
    }

    @Override
    public void getPrefetchTimings(String prefix,String days) {
    }

    @Override
    public List<TimingBean> getIndexTimings(String day,String temp,boolean isRefresh) {
        return null;
    }

    @Override
    public QuoteBean getQuote(String field) {
        return null;
    }

    /**
     * 从行情服务器获取k线图
     * @param code
     * @param type
     * @param count
     * @param rightType
     * @return
     */
    @Override
    public List<KlineBean> getKlinesFromWeb(String code, String type, int count, int rightType) {
        // code, type, count and rightType go to getKLines unchanged and in that order.
        return mChartHttp.getKLines(code, type, count, rightType);
    }
    
    @Override
    public List<KlineBean> getKlinesHistoryFromWeb(String code, String type, int count, int rightType) {
        // Makes the same getKLines call with the same arguments as getKlinesFromWeb, so equal
        // inputs produce the same request.
        return mChartHttp.getKLines(code,type,count,rightType);
    }

    @Override
    public List<KlineBean> getKlinesFromDB(String code, String type, int limitKlines, int isPreRight,int fqType) {

        return null;

    }


    @Override
    public void addKlineToDB(List<KlineBean> klines) {

    }




    @Override
    public boolean delete(List<String> week_end) {
        return false;
    }

    @Override
    public void deleteAllKlines() {

    }
    @Override
    public List<StockRightBean> getStockRights(String field, boolean isIntraDay) {
       return null;
    }

    @Override
    public List<StockRightBean> getStockRightsFromDB(String field) {
        return null;
    }


    @Override
    public List<KlineBean> getRepairDayKlines(String code, String start_at, String end_at, boolean isPre,int rightType) {

        return null;
    }

    @Override
    public List<KlineBean> get52WeeksKline(String code) {
       return null;
    }

    @Override
    public List<QuotePartPriceBean> getPartPrice(final String code, final String uid, int startTime, int numPoint) {
        return null;
    }


    public List<TimingBean> getTestData() {
        List<TimingBean> list=new ArrayList<TimingBean>();
        new TimingBean().setCode("E00011");
        return list;
    }

    @Override
    public String getErrorMsg() {
    	// Server message first; when UtilTool.isNull flags it, the error code from the same
    	// mChartHttp is returned instead.
    	String msg=mChartHttp.getErrorMessage();
		if(UtilTool.isNull(msg)) {
			msg=mChartHttp.getErrorCode();
		}
    	return msg;
    }
}
