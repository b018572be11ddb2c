/*
 * Stores the stock search history in the SearchHistory table of the shared database. It reads that
 * history back joined with StockInfo to get names and type codes. updateHistory inserts a code the
 * first time it is seen and adds a minimal StockInfo row if none exists, so the join can find it.
 * For a code already stored it only raises IsOption from 0 to 1.
 */
package com.quadera.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quadera.bean.SearchStockBean;
import com.quadera.util.KEXLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchHistroyBase extends KEXDatabase {

	private static final String TAG = "SearchHistoryBase";

	public SearchHistroyBase(Context context) {
		super();
		this.createDb(context);
	}

	public List<SearchStockBean> getHistorys() {
		List<SearchStockBean> lst = null;
		Cursor c = null;
		SQLiteDatabase sd = null;
		try {
			// The inner join drops history rows whose StockCode has no StockInfo row.
			String sql = "select a.StockCode,a.IsOption,b.StockName, b.TypeCode from SearchHistory a inner join StockInfo b on a.StockCode=b.StockCode";
			sd = db.getReadableDatabase();
			c = sd.rawQuery(sql, null);
			if (c != null) {
				lst = new ArrayList<SearchStockBean>();
				while (c.moveToNext()) {
					SearchStockBean sb = new SearchStockBean();
					sb.setCode(c.getString(c.getColumnIndexOrThrow("StockCode")));
					sb.setName(c.getString(c.getColumnIndexOrThrow("StockName")));
					sb.setIsOption(c.getInt(c.getColumnIndexOrThrow("IsOption")));
					sb.setTypeCode(c.getString(c.getColumnIndexOrThrow("TypeCode")));
					lst.add(sb);
				}
				// Reverses the order in which the cursor yielded the rows.
				Collections.reverse(lst);
			}
		} catch (Exception e) {
			KEXLog.w(TAG, e);
		} finally {
			if (c != null) {
				c.close();
			}
			if (sd != null) {
				sd.close();
			}
		}
		// Null when the query throws before the list is made; empty when no history row joins.
		return lst;
	}

	public void updateHistory(SearchStockBean ssb) {
		Cursor c = null;
		SQLiteDatabase sd = null;
		try {
			String sql = "select * from SearchHistory where StockCode=?";
			sd = db.getReadableDatabase();
			// The lookup and both inserts share one transaction, so the history row and its
			// StockInfo row commit together or not at all.
			sd.beginTransaction();
			c = sd.rawQuery(sql, new String[] { String.valueOf(ssb.getCode()) });
			if (c != null && c.getCount() == 1) { //此股票已存在查询记录中
				c.moveToNext();
				int isOption = Integer.valueOf(c.getString(c.getColumnIndexOrThrow("IsOption")));
				// IsOption only moves from 0 to 1; a later search with IsOption 0 never clears a
				// stored 1.
				if (ssb.getIsOption() == 1 && isOption == 0) {
					sql = "update SearchHistory set IsOption=? where StockCode=?";
					sd.execSQL(sql, new Object[] { ssb.getIsOption(), String.valueOf(ssb.getCode()) });
				}
			} else {
				sql = "insert into SearchHistory values (?,?)";
				sd.execSQL(sql, new Object[] { String.valueOf(ssb.getCode()), ssb.getIsOption() });

				sql = "select * from StockInfo where StockCode=?";
				Cursor cur = sd.rawQuery(sql, new String[] { String.valueOf(ssb.getCode()) });
				if (cur != null && cur.getCount() == 0) {
					// StockAbbreviation is not null in the schema, so the placeholder 'aa' fills
					// it; the other columns stay null.
					sql = "insert into StockInfo(StockCode, StockName, StockAbbreviation, TypeCode) values (?,?,'aa',?)";
					sd.execSQL(sql, new Object[] { String.valueOf(ssb.getCode()), String.valueOf(ssb.getName()),
							String.valueOf(ssb.getTypeCode()) });
				}
			}
			sd.setTransactionSuccessful();
		} catch (Exception e) {
			KEXLog.w(TAG, e);
		} finally {
			if (c != null) {
				c.close();
			}
			if (sd != null) {
				sd.endTransaction();
			}
		}
	}

	public void deleteAllHistory() {
		SQLiteDatabase sd = null;
		try {
			String sql = "delete from SearchHistory";
			sd = db.getReadableDatabase();
			sd.beginTransaction();
			sd.execSQL(sql);
			sd.setTransactionSuccessful();
		} catch (Exception e) {
			KEXLog.w(TAG, e);
		} finally {
			if (sd != null) {
				sd.endTransaction();
				sd.close();
			}
		}
	}
}
