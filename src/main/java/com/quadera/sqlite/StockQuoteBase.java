/*
 * Reads and writes cached stock quotes in the StockQuoteInfo table through the inherited db
 * helper, which the constructor sets up with createDb. Each update method first calls isExist on
 * the stock code and falls back to insertQuote when no row exists, so callers can treat them as
 * upserts. The update methods differ only in which columns they overwrite. getAllOptionalQuotes
 * joins the quote table with UserStock and StockInfo to build the user's watch list. Every method
 * catches and logs its own exceptions instead of rethrowing them.
 */
package com.quadera.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quadera.bean.QuoteBean;
import com.quadera.bean.UserStockBean;
import com.quadera.util.KEXLog;
import com.quadera.util.UtilTool;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StockQuoteBase extends KEXDatabase {
	private static final String TAG = "StockQuoteBase";

	public StockQuoteBase(Context context) {
		// createDb must run before any query, because every method reads the db field it prepares.
		super.createDb(context);
	}

	public QuoteBean getStockQuote(String code) {
		QuoteBean bean = null;
		Cursor cursor = null;
		try {
			// A null or blank code never reaches the query, so the result is null.
			if (UtilTool.isNull(code)) {
				return null;
			}
			String sql = "select * from StockQuoteInfo where StockCode=?";
			cursor = db.getReadableDatabase().rawQuery(sql, new String[] { code });
			// Only the first matching row is read. With no match, bean stays null, and callers
			// cannot tell that apart from a failed read.
			if (cursor != null && cursor.moveToNext()) {
				bean = new QuoteBean();
				bean.setCode(code);
				bean.setLast(cursor.getString(cursor
						.getColumnIndexOrThrow("Price")));// 现价
				bean.setChange(cursor.getString(cursor
						.getColumnIndexOrThrow("UpDown")));// 涨跌
				bean.setNetChange(cursor.getString(cursor
						.getColumnIndexOrThrow("NetChange")));// 涨跌幅
				bean.setOpen(cursor.getString(cursor
						.getColumnIndexOrThrow("OpenPrice")));// 今开
				bean.setHigh(cursor.getString(cursor
						.getColumnIndexOrThrow("HighPrice")));// 最高
				bean.setLow(cursor.getString(cursor
						.getColumnIndexOrThrow("LowPrice")));// 最低
				bean.setClose(cursor.getString(cursor
						.getColumnIndexOrThrow("PrevPrice")));// 昨收
				bean.setVolumes(cursor.getString(cursor
								.getColumnIndexOrThrow("TurnoverVolume")));// 成交量
				bean.setTurnover(cursor.getString(cursor
								.getColumnIndexOrThrow("TurnoverValue")));// 成交额
				bean.setMarketCap(cursor.getString(cursor
						.getColumnIndexOrThrow("MarketCap")));// 总市值
				bean.setPpe(cursor.getString(cursor
						.getColumnIndexOrThrow("Pe")));// 市盈率
				bean.setTradingDay(cursor.getString(cursor
								.getColumnIndexOrThrow("TradeTime")));// 交易日期
			}

		} catch (Exception e) {
			KEXLog.w(TAG, e);
			// A column missing from the row throws from getColumnIndexOrThrow and lands here, so a
			// partly filled bean is discarded rather than returned.
			bean = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bean;
	}

	/**
	 * 获取自选股行情数据
	 */
	public List<UserStockBean> getAllOptionalQuotes() {
		List<UserStockBean> list = null;
		Cursor cursor = null;

		try {
			// The inner joins drop any watched stock that lacks a row in StockQuoteInfo or
			// StockInfo.
			String sql = "select c.StockCode, c.StockName, c.TypeCode, b.Price, b.NetChange,"
					+ " b.TradeTime, a.SN from UserStock a inner join StockQuoteInfo b"
					+ " on a.StockCode=b.StockCode inner join StockInfo c"
					+ " on a.StockCode=c.StockCode";
			cursor = db.getReadableDatabase().rawQuery(sql, null);
			// With no rows the method returns null, not an empty list.
			if (cursor == null || cursor.getCount() <= 0) {
				return list;
			}
			list = new ArrayList<UserStockBean>();
			UserStockBean bean;
			double price;
			while (cursor.moveToNext()) {
				bean = new UserStockBean();
				bean.setCode(cursor.getString(cursor
						.getColumnIndexOrThrow("StockCode")));
				bean.setName(cursor.getString(cursor
						.getColumnIndexOrThrow("StockName")));
				bean.setTypeCode(cursor.getString(cursor
						.getColumnIndexOrThrow("TypeCode")));
				price = cursor.getDouble(cursor
						.getColumnIndexOrThrow("Price"));// 现价
				// Prices under 0.5 keep three decimals, so 0.4567 becomes "0.457", while 12.3
				// becomes "12.30".
				if (price < 0.5) {
					bean.setCurrentPrice(new DecimalFormat("##0.000").format(price));
				}else {
					bean.setCurrentPrice(new DecimalFormat("##0.00").format(price));
				}
				bean.setNetChange(new DecimalFormat("##0.00").format(cursor.getDouble(cursor
						.getColumnIndexOrThrow("NetChange"))));
				bean.setUpdateTime(cursor.getString(cursor
						.getColumnIndexOrThrow("TradeTime")));
				bean.setSn(cursor.getInt(cursor
						.getColumnIndexOrThrow("SN")));

				list.add(bean);
			}
		} catch (Exception e) {
			// A failure partway through the loop keeps the rows read so far, so the caller may get
			// a partial, still sorted list.
			KEXLog.w(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (list != null) {
			// The order comes from UserStockBean's natural ordering.
			Collections.sort(list);
		}
		return list;
	}

	public void insertQuote(QuoteBean bean) {
		SQLiteDatabase sd = null;
		try {
			String sql = "insert into StockQuoteInfo"
					+ "(StockCode,Price,UpDown,NetChange,OpenPrice,HighPrice,"
					+ "LowPrice,PrevPrice,TurnoverVolume,TurnoverValue,MarketCap,Pe,"
					+ "TradeTime) values(?,?,?,?,?,?,?,?,?,?,?,?,'')";
			sd = db.getReadableDatabase();
			sd.beginTransaction();
			sd.execSQL(sql, new Object[] { bean.getCode(),
					bean.getLast(), bean.getChange(),
					bean.getNetChange(), bean.getOpen(),
					bean.getHigh(), bean.getLow(),
					bean.getClose(), bean.getVolumes(),
					bean.getTurnover(), bean.getMarketCap(),
					bean.getPpe() });
			sd.setTransactionSuccessful();
		} catch (Exception e) {
			KEXLog.w(TAG, e);
		} finally {
			if (sd != null) {
				// Without setTransactionSuccessful having run, endTransaction rolls the insert
				// back, so a failed execSQL leaves no row.
				sd.endTransaction();
			}
		}
	}

	/**
	 * 更新股票行情数据
	 */
	public void updateQuoteAll(QuoteBean bean) {
		SQLiteDatabase sd = null;
		Cursor cursor = null;
		try {
			// If isExist fails it reports true, so an unreadable table sends the bean down the
			// update path.
			if (!isExist(bean.getCode())) {
				insertQuote(bean);
			} else {
				// Writes every quote column, including OpenPrice and PrevPrice, which updateQuote
				// leaves alone.
				String sql = "update StockQuoteInfo set Price=?,UpDown=?"
						+ ",NetChange=?,OpenPrice=?,HighPrice=?"
						+ ",LowPrice=?,PrevPrice=?,TurnoverVolume=?"
						+ ",TurnoverValue=?,MarketCap=?,Pe=?"
						+ ",TradeTime=? where StockCode=?";
				sd = db.getReadableDatabase();
				sd.beginTransaction();
				sd.execSQL(sql, new Object[] { bean.getLast(),
						bean.getChange(), bean.getNetChange(),
						bean.getOpen(), bean.getHigh(), bean.getLow(),
						bean.getClose(), bean.getVolumes(),
						bean.getTurnover(), bean.getMarketCap(),
						bean.getPpe(), bean.getTradingDay(),
						bean.getCode() });
				sd.setTransactionSuccessful();
			}
		} catch (Exception e) {
			KEXLog.w(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sd != null) {
				sd.endTransaction();
			}
		}
	}

	public void updateQuote(QuoteBean bean) {
		SQLiteDatabase sd = null;
		try {
			if (!isExist(bean.getCode())) {
				insertQuote(bean);
			} else {
				// Unlike updateQuoteAll, this update keeps the stored OpenPrice and PrevPrice.
				// Only an insert sets them from this bean.
				String sql = "update StockQuoteInfo set Price=?,UpDown=?"
						+ ",NetChange=?,HighPrice=?,LowPrice=?"
						+ ",TurnoverVolume=?,TurnoverValue=?"
						+ ",MarketCap=?,Pe=?,TradeTime=?"
						+ " where StockCode=?";
				sd = db.getReadableDatabase();
				sd.beginTransaction();
				sd.execSQL(sql, new Object[] { bean.getLast(),
						bean.getChange(), bean.getNetChange(),
						bean.getHigh(), bean.getLow(), bean.getVolumes(),
						bean.getTurnover(), bean.getMarketCap(),
						bean.getPpe(), bean.getTradingDay(),
						bean.getCode() });
				sd.setTransactionSuccessful();
			}
		} catch (Exception e) {
			KEXLog.w(TAG, e);
		} finally {
			if (sd != null) {
				sd.endTransaction();
			}
		}
	}
	
	/**
     * 更新市场数据
     */
    public void updateOptionalQuote(QuoteBean bean) {
    	SQLiteDatabase sd = null;
    	try {
    		if (!isExist(bean.getCode())) {
    			insertQuote(bean);
    		}else {
    			// Only price, net change and trade time change here. The other columns keep their
    			// stored values.
    			String sql = "update StockQuoteInfo set Price=?"
    					+ ",NetChange=?,TradeTime=?"
    					+ " where StockCode=?";
    			sd = db.getReadableDatabase();
    			sd.beginTransaction();
    			sd.execSQL(sql, new Object[] { bean.getLast(),
    					bean.getNetChange(), bean.getTradingDay(),
    					bean.getCode() });
    			sd.setTransactionSuccessful();
    		}
    	} catch (Exception e) {
    		KEXLog.w(TAG, e);
    	} finally {
    		if (sd != null) {
				sd.endTransaction();
			}
    	}
    }
	
	/**
	 * 更新自选股行情数据
	 */
	public void updateOptionalQuote(List<UserStockBean> list){
		SQLiteDatabase sd = null;
		try {
			// The whole list runs in one transaction, so an exception on any item rolls back every
			// update before it. An empty list commits nothing.
			sd = db.getReadableDatabase();
			sd.beginTransaction();
			// One QuoteBean is reused for every item. Only these five fields are reset each pass,
			// so an insert also binds whatever the other fields still hold.
			QuoteBean data = new QuoteBean();
			UserStockBean bean;
			for (int i = 0; i < list.size(); i++) {
				bean = list.get(i);
				data.setCode(bean.getCode());
				data.setName(bean.getName());
				data.setLast(bean.getCurrentPrice());
				data.setNetChange(bean.getNetChange());
				data.setTradingDay(bean.getUpdateTime());
				// Each item does its own existence query inside the open transaction before it
				// chooses insert or update.
				if (!isExist(data.getCode())) {
	    			insertQuote(data);
	    		}else {
	    			String sql = "update StockQuoteInfo set Price=?"
	    					+ ",NetChange=?,TradeTime=?"
	    					+ " where StockCode=?";
	    			sd.execSQL(sql, new Object[] { data.getLast(),
	    					data.getNetChange(), data.getTradingDay(),
	    					data.getCode() });
	    		}
			}
			sd.setTransactionSuccessful();
		} catch (Exception e) {
			KEXLog.w(TAG, e);
		} finally {
			if (sd != null) {
				sd.endTransaction();
			}
		}
	}

	public boolean isExist(String code) {
		// Starts as true, so a query that throws leaves it true. Only a cursor that holds zero
		// rows makes it false.
		boolean exist = true;
		Cursor cursor = null;
		try {
			String sql = "select * from StockQuoteInfo where StockCode=?";
			cursor = db.getReadableDatabase().rawQuery(sql,
					new String[] { String.valueOf(code) });
			if (cursor != null && cursor.getCount() == 0) {
				exist = false;
			}
		} catch (Exception e) {
			KEXLog.w(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return exist;
	}
}
