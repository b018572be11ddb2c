/*
 * Reads and writes rows of the StockInfo table in the shared database. It covers name lookups by
 * code, bulk loading of stock lists, and single inserts that skip codes already present. Each
 * write fills StockAbbreviation with the placeholder 'aa' and TypeName with UtilTool.getTypeName
 * of the type code. Industry and concept columns are left null. The write methods run inside one
 * transaction and log failures instead of rethrowing them. update, delete and deleteAll keep the
 * base class's empty behavior.
 */
package com.quadera.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quadera.bean.Stock;
import com.quadera.util.KEXLog;
import com.quadera.util.UtilTool;
import com.quadera.vo.StockInfo;

import java.util.ArrayList;
import java.util.List;

public class StockInfoBase extends KEXDatabase {

	private static final String TAG = "StockInformationBase";

	public StockInfoBase(Context context) {
		super();
		this.createDb(context);
	}

	/**
	 * 
	 * @Title: getStockNameByCode
	 * @Description: 库中的Stock Code换成Name
	 * @param code
	 * @return
	 */
	public String getStockNameByCode(String code) {
		// When UtilTool.isNull reports the code as missing, returns an empty string without
		// querying.
		if (UtilTool.isNull(code)) {
			return "";
		}
		Cursor c = null;
		try {
			String sql = "select StockName from StockInfos where StockCode=?";
			c = db.getReadableDatabase().rawQuery(sql, new String[] { code });
			if (c != null) {
				// Returns the name from the first matching row; no match, or a failed query, falls
				// through to an empty string.
				while (c.moveToNext()) {
					return c.getString(c.getColumnIndexOrThrow("StockName"));
				}
			}
		} catch (Exception e) {
			KEXLog.w(TAG, e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return "";
	}

	/**
	 * 
	 * @Title: getStockNames
	 * @Description: 库中的Stock Codes换成Names
	 * @param codes
	 *            stock codes used for search
	 * @return stock names result
	 */
	public List<String> getStockNames(String codes) {
		Cursor c = null;
		List<String> lst = null;
		if (!UtilTool.isNull(codes)) {
			String[] arr = codes.split(",");
			String sql = "";
			try {
				// Builds one select per code, each prefixed by "union all", and replaceFirst then
				// drops the leading one. Example: "A,B" gives two selects joined by a single union
				// all, bound to arr in order.
				for (int i = 0; i < arr.length; i++) {
					sql += " union all select StockName from StockInfos s where StockCode == ?";
				}
				sql = sql.replaceFirst("union all", "");
				c = db.getReadableDatabase().rawQuery(sql, arr);
				if (c != null) {
					lst = new ArrayList<String>();
					while (c.moveToNext()) {
						String name = c.getString(c.getColumnIndexOrThrow("StockName"));
						lst.add(name);
					}
				}
			} catch (Exception e) {
				KEXLog.w("getStockNames", e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		// Null when codes is missing or the query throws before the list is made. A code with no
		// row adds nothing, so the list can be shorter than the input.
		return lst;
	}

	/**
	 * 
	 * @Title: insertAll
	 * @Description: 一次插入StockCodeList
	 * @param stockInfoList
	 *            需要插入的包含stock codes的list
	 * @param isAll
	 *            true-全部插入
	 */
	public void insertAll(List<StockInfo> stockInfoList, boolean isAll) throws Exception {
		if (UtilTool.isListNull(stockInfoList)) {
			return;
		}
		SQLiteDatabase sd = null;
		try {
			sd = db.getWritableDatabase();
			sd.beginTransaction();

			StockInfo info = null;
			String sql;
			// With isAll, each item is inserted with no prior delete. Otherwise every row with the
			// same code is deleted first, so the new row replaces it.
			if (isAll) {
				for (int i = 0; i < stockInfoList.size(); i++) {
					info = stockInfoList.get(i);
					sql = "insert into StockInfo values (?,?,'aa',null,null,?,?,null,null);";
					sd.execSQL(sql, new Object[] { String.valueOf(info.getCode()), String.valueOf(info.getName()),
							String.valueOf(info.getTypeCode()), String.valueOf(UtilTool.getTypeName(info.getTypeCode())) });
				}
			} else {
				for (int i = 0; i < stockInfoList.size(); i++) {
					info = stockInfoList.get(i);
					sql = "delete from StockInfo where StockCode = ?;";
					sd.execSQL(sql, new Object[] { String.valueOf(info.getCode()) });
					sql = "insert into StockInfo values (?,?,'aa',null,null,?,?,null,null);";
					sd.execSQL(sql, new Object[] { String.valueOf(info.getCode()), String.valueOf(info.getName()),
							String.valueOf(info.getTypeCode()), String.valueOf(UtilTool.getTypeName(info.getTypeCode())) });
				}
			}
			// Success is marked only after the loop, so all items commit together; a failure ends
			// the transaction without it and every item rolls back.
			sd.setTransactionSuccessful();
		} catch (Exception e) {
			KEXLog.w(TAG, e);
		} finally {
			if (sd != null) {
				sd.endTransaction();
			}
		}
	}

	@Override
	public void insert(Stock data) throws Exception {

		Cursor c = null;
		SQLiteDatabase sd = null;
		try {
			if (data != null) {
				String sql = "select * from  StockInfo  where StockCode=?";
				sd = db.getWritableDatabase();
				sd.beginTransaction();
				c = sd.rawQuery(sql, new String[] { String.valueOf(data.getCode()) });
				// Inserts only when no row has this code, so repeated calls keep a single row.
				if (c.getCount() == 0) {
					sql = "insert into StockInfo values (?,?,'aa',null,null,?,?,null,null);";
					sd.execSQL(sql, new Object[] { String.valueOf(data.getCode()), String.valueOf(data.getName()),
							String.valueOf(data.getTypeCode()), String.valueOf(UtilTool.getTypeName(data.getTypeCode())) });
				}
				sd.setTransactionSuccessful();
			}
		} catch (Exception e) {
			KEXLog.w(TAG, e);
		} finally {
			if (c != null) {
				c.close();
			}
			if (sd != null) {
				sd.endTransaction();
				sd.close();
			}
		}
	}

	@Override
	public void update(Stock dat) throws Exception {

		super.update(dat);
	}

	@Override
	public void delete(Stock dat) throws Exception {

		super.delete(dat);
	}

	@Override
	public void deleteAll() throws Exception {

		super.deleteAll();
	}

}
