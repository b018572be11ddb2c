/*
 * Keeps the user's followed stock codes in the UserStock table, with each one's rank in the SN
 * column, and works through the db helper inherited from KEXDatabase. The read methods build
 * UserStockBean lists and sort them with Collections.sort, either from UserStock alone or joined
 * with StockInfo to get names. insert, updateList and delete each change SN inside one
 * transaction, so a failed step rolls the whole change back. Errors are logged and not thrown, and
 * getStockOptional also sets refreshTime as a side effect.
 */
package com.quadera.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quadera.bean.SearchStockBean;
import com.quadera.bean.Stock;
import com.quadera.bean.User;
import com.quadera.bean.UserStockBean;
import com.quadera.util.KEXLog;
import com.quadera.util.UtilTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 用户自选股表(UserStock)操作
 * @ClassName UserStockBase
 *
 */
public class UserStockBase extends KEXDatabase {
	
	/**
	 * Holds the UpdateTime of the first stock after sorting. Only getStockOptional sets it, and
	 * only when the list is not empty, so otherwise it stays empty.
	 */
	private String refreshTime = "";
	public UserStockBase(Context context) {
		// Only prepares the database through the static createDb, and the context is not stored.
		KEXDatabase.createDb(context);
	}
	
	/**
	 * Joins the sorted codes with commas, so codes A and B give "A,B". An empty string comes back
	 * when getUserStock returns null or an empty list.
	 */
	public String getStockOptional() {
		List<UserStockBean> list = getUserStock();
		String stock = "";
		if(!UtilTool.isListNull(list)){
			refreshTime = list.get(0).getUpdateTime();
			for (int i = 0; i < list.size(); i++) {
				stock += list.get(i).getCode();
				// The comma is skipped after the last code, so the result has no trailing
				// separator.
				if(i!=list.size()-1){
					stock+=",";
				}
			}
		}
		KEXLog.w("getStockOptional", stock);
		return stock;
	}
	
	/**
	 * 获取用户自选股列表
	 * @Title getUserStock
	 */
	private List<UserStockBean> getUserStock() {
		List<UserStockBean> list = null;
		Cursor cursor = null;
		try {
			String sql = "select * from UserStock";
			cursor = db.getReadableDatabase().rawQuery(sql, null);
			// The list stays null when the table has no rows or the query throws, so callers must
			// handle null as well as an empty list.
			if(cursor != null && cursor.getCount() > 0){
				list = new ArrayList<UserStockBean>();
				while(cursor.moveToNext()){
					UserStockBean info = new UserStockBean();
					info.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("UserID")));
					info.setCode(cursor.getString(cursor.getColumnIndexOrThrow("StockCode")));
					info.setState(cursor.getInt(cursor.getColumnIndexOrThrow("State")));
					info.setSn(cursor.getInt(cursor.getColumnIndexOrThrow("SN")));
					info.setUpdateTime(cursor.getString(cursor.getColumnIndexOrThrow("UpdateTime")));
					// The BasePrice column is copied into the bean's currentPrice.
					info.setCurrentPrice(cursor.getString(cursor.getColumnIndexOrThrow("BasePrice")));
					list.add(info);
				}
				// The order comes from UserStockBean's own comparison, not from the query.
				Collections.sort(list);
			}
		} catch (Exception e) {
			KEXLog.w("getUserStock", e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	/**
	 * 获取自选股名称与代码
	 * @Title getStockNameAndCode
	 */
	public List<UserStockBean> getStockNameAndCode(){
		List<UserStockBean> userStockInfo = null;
		Cursor cursor = null;
		try {
			// This is an inner join, so a UserStock row with no matching StockInfo row is left
			// out, and the result can be shorter than getUserStock's.
			String sql = "select StockInfo.StockCode, StockInfo.StockName, UserStock.SN from StockInfo, UserStock where UserStock.StockCode = StockInfo.StockCode ";
			cursor = db.getReadableDatabase().rawQuery(sql, null);
			// Unlike getUserStock, an empty result gives an empty list here, and null comes back
			// only if rawQuery throws before the list is made.
			if(cursor != null){
				userStockInfo = new ArrayList<UserStockBean>();
				while(cursor.moveToNext()){
					UserStockBean info = new UserStockBean();
					info.setCode(cursor.getString(cursor.getColumnIndexOrThrow("StockCode")));
					info.setName(cursor.getString(cursor.getColumnIndexOrThrow("StockName")));
					info.setSn(cursor.getInt(cursor.getColumnIndexOrThrow("SN")));
					userStockInfo.add(info);
					KEXLog.i("UserStockBase---getStockNameAndCode:name", info.getName());
				}
			}
		} catch (Exception e) {
			KEXLog.w("getStockNameAndCode", e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		if(userStockInfo != null){
			Collections.sort(userStockInfo);
		}
		return userStockInfo;
	}
	/**
	 * 向自选股插入数据
	 */
	public void insert(SearchStockBean data) throws Exception {
		if(data == null){
			return ;
		}
		Cursor cursor = null;
		Cursor info = null;
		SearchStockBean stock = data;
		if(stock != null){
			SQLiteDatabase sd = null;
			try {
				 sd = db.getWritableDatabase();
				 // All the writes below share one transaction. The endTransaction call in finally
				 // commits only if setTransactionSuccessful was reached; otherwise every change is
				 // rolled back.
				 sd.beginTransaction();
				 String datetime = UtilTool.formatZoneDate(new Date().getTime());
				 String stockCode = stock.getCode();
				 String sql = "Select * from UserStock where StockCode = ?;";
				 cursor = sd.rawQuery(sql, new String[] { stockCode });
				 // If the stock is already followed, it gets the next SN above the current maximum
				 // and a new UpdateTime. For example, with SNs 0 to 4 it gets SN 5.
				 if(cursor != null && cursor.moveToFirst()){ // 存在
					 int sn = getMaxSN() + 1;
					 sql = "Update UserStock set SN = '" + sn + "',UpdateTime = ? where StockCode = ?;";
					 sd.execSQL(sql, new Object[] { datetime, stockCode });
				 }else{ // 不存在
					 
					 // Falls back to "1" when UtilTool.isNull reports that there is no user id.
					 String userID = "1";
					 if (UtilTool.isNull(User.getUserId())){
						userID = "1";						 
					}else {
						userID = User.getUserId();
					}
					 // Shifts every existing row up by one so the new row can take SN 0. With SNs
					 // 0, 1 and 2, the old rows end at 1, 2 and 3 and the new stock sits at 0.
					 sql = "update UserStock set SN=SN+1";
					 sd.execSQL(sql);
					 sql = "insert into UserStock(UserID, StockCode, State, SN, UpdateTime) values(?, ?, 0, 0, ?);";
					 sd.execSQL(sql, new Object[] { userID, stockCode, datetime });
				 }
				 sql = "select * from  StockInfo  where StockCode=?";
				 info = sd.rawQuery(sql, new String[] { stockCode });
				 // Adds a StockInfo row only when the code is missing, so the join in
				 // getStockNameAndCode can find the new stock. The nine values must follow
				 // StockInfo's column order because no column list is given.
				 if (info != null && info.getCount() == 0) {
					 sql = "insert into StockInfo values (?,?,'aa',null,null,?,?,null,null);";
					 sd.execSQL(sql, new Object[] { data.getCode(), data.getName(), data.getTypeCode(),
							 UtilTool.getTypeName(data.getTypeCode()) });
				 }
				 sd.setTransactionSuccessful();
			} catch (Exception e) {
				// The error is logged and not rethrown, despite the throws clause, and the
				// transaction then rolls back.
				KEXLog.w("insert", e);
			}finally{
				if(sd != null){
					sd.endTransaction();
				}
				if(cursor != null){
					cursor.close();
				}
				if (info != null) {
					info.close();
				}
			}
			
		}
	}
	
	/**
	 * Returns the highest SN in the table, or -1 when the query throws or returns no row.
	 */
	private int getMaxSN(){
		String sql = "select max(SN) as SN from UserStock;";
		Cursor cursor = null;
		try {
			cursor = db.getReadableDatabase().rawQuery(sql, null);
			if(cursor != null && cursor.moveToNext()){
				return cursor.getInt(cursor.getColumnIndexOrThrow("SN"));
			}
		} catch (Exception e) {
			KEXLog.w("getMaxSN", e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return -1;
	}
	
	/**
	 * Raises every SN by one in a single statement, the same shift that insert performs inside its
	 * transaction.
	 */
	private void updateSN() {
		SQLiteDatabase sd = null;
		try {
			String sql = "update UserStock set SN=SN+1";
			sd = db.getReadableDatabase();
			sd.execSQL(sql);
		} catch (Exception e) {
			KEXLog.w("updateSN", e);
		}finally{
			if(sd != null){
				sd.close();
			}
		}
	}
	
	/**
	 * Resets State to 0 and clears UpdateTime for one code. Codes that UtilTool.isNull rejects are
	 * ignored.
	 */
	public void update(String stockCode) throws Exception {
		if(!UtilTool.isNull(stockCode)){
			try {
				 SQLiteDatabase sd = db.getWritableDatabase();
				 String sql = "update UserStock set State = 0, UpdateTime = '' where StockCode = ?;";
				 sd.execSQL(sql, new Object[] { stockCode });
			} catch (Exception e) {
				KEXLog.w("update", e);
			}
		}
	}
	
	/**
	 * Sets the stock's State to 1 and stamps the current formatted time, matching rows by code
	 * only. A null Stock does nothing.
	 */
	@Override
	public void update(Stock data) throws Exception {
		if(data != null){
			try {
				 SQLiteDatabase sd = db.getWritableDatabase();
				 String datetime = UtilTool.formatZoneDate(new Date().getTime());
				 String sql = "update UserStock set State = 1, UpdateTime = ? where StockCode = ?;";
				 sd.execSQL(sql, new Object[] { datetime, data.getCode() });
			} catch (Exception e) {
				KEXLog.w("update", e);
			}
		}
	}
	/**
	 * 更新自选股列表
	 * @param list
	 */
	public String updateList(List<UserStockBean> list) throws Exception{
		// Each code's SN becomes its index in the list, so the list order is saved as the new
		// ranking. The returned string joins the codes with semicolons, so [A, B, C] gives
		// "A;B;C".
		String code = "";
		if(!UtilTool.isListNull(list)){
			SQLiteDatabase sd = null;
			try {
				sd = db.getWritableDatabase();
				// One transaction covers all the SN writes, so an error part way through rolls
				// back the whole reordering.
				sd.beginTransaction();
				for (int i = 0; i < list.size(); i++) {
					UserStockBean info = list.get(i);
					String stockCode = info.getCode();
					String sql = "update UserStock set SN = '" + i + "' where StockCode = ?;";
					sd.execSQL(sql, new Object[] { stockCode });
					if(i==list.size()-1){
						code += stockCode;
					}else{
						code += stockCode + ";";
					}
				}
				sd.setTransactionSuccessful();
			} catch (Exception e) {
				KEXLog.w("updateList", e);
			}finally{
				if(sd != null){
					sd.endTransaction();
				}
			}
		}
		return code;
	}

	public void delete(String stockCode) throws Exception {
		if(!UtilTool.isNull(stockCode)){
			SQLiteDatabase sd = null;
			Cursor cursor = null;
			try {
				 sd = db.getWritableDatabase();
				 sd.beginTransaction();
				 // Stays -1 when the code's SN cannot be read, and in that case the renumbering
				 // step below is skipped.
				 int sn = -1;
				 String sql = "select SN from UserStock where StockCode=?";
				 cursor = sd.rawQuery(sql, new String[] { stockCode });
				 if(cursor != null && cursor.getColumnCount() == 1){
					cursor.moveToNext();
					sn = cursor.getInt(cursor.getColumnIndexOrThrow("SN"));
				 }
				 sql = "delete from UserStock where StockCode = ?;";
				 sd.execSQL(sql, new Object[] { stockCode });
				 // Rows ranked after the removed one move down by one to close the gap. For
				 // example, deleting SN 2 from 0 to 4 leaves 0 to 3.
				 if (sn!=-1) {
					 sql = "update UserStock set SN = SN -1 where SN>"+sn;
					 sd.execSQL(sql);
				 }
				 // Rows in StockQuoteInfo for the same code are removed in the same transaction.
				 sql = "delete from StockQuoteInfo where StockCode = ?;";
				 sd.execSQL(sql, new Object[] { stockCode });
				 
				 sd.setTransactionSuccessful();
			} catch (Exception e) {
				KEXLog.w("delete", e);
			}finally{
				if(cursor != null){
					cursor.close();
				}
				if(sd != null){
					sd.endTransaction();
				}
			}
		}
		
		
	}

	/**
	 * Empties UserStock only, leaving StockInfo and StockQuoteInfo rows in place.
	 */
	@Override
	public void deleteAll() throws Exception {
		try {
			 SQLiteDatabase sd = db.getWritableDatabase();
			 String sql = "delete from UserStock;";
			 sd.execSQL(sql);
		} catch (Exception e) {
			KEXLog.w("delete", e);
		}
	}

}
