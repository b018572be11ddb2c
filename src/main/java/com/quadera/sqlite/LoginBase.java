package com.quadera.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quadera.util.UtilTool;

public class LoginBase extends KEXDatabase {
	private Context mContext;

	public LoginBase(Context context) {
		super();
		this.createDb(context);
	}

	/**
	 * insert or update the accountid passed in to the db
	 * 
	 * @param accountid
	 *            the accountid passed in this time
	 * @param isLocal
	 *            if the accountid in the local db or not
	 */
	public void updateTradeAccountToDB(String accountid, int isLocal) {
		Cursor allCursor = null;
		SQLiteDatabase sd = null;
		try {
			String sql;
			sql = "select * from TradeAccount where AccountId=?";
			sd = db.getReadableDatabase();
			// begin query operation
			allCursor = sd.rawQuery(sql, new String[] { String.valueOf(accountid) });
			String sqlUpdate = "";
			Object[] updateArgs = null;
			if (null != allCursor) {
				// Moves to the first row so that getInt below reads it. On an empty result it only
				// returns false.
				allCursor.moveToNext();
				// A new account gets LastTime null and IsShow 1. With two or more matching rows
				// nothing is written.
				if (allCursor.getCount() == 0) { // insert operation
					sqlUpdate = "insert into TradeAccount values(?,?,null, 1)"; // default is show
					updateArgs = new Object[] { String.valueOf(accountid), isLocal };
				} else if (allCursor.getCount() == 1) {
					int updateIsLocalValue = allCursor.getInt(allCursor
							.getColumnIndexOrThrow("IsLocal"));
					// need to update the isLocal param
					if (updateIsLocalValue != isLocal) {
						sqlUpdate = "update TradeAccount set IsLocal=? where AccountId=?";
						updateArgs = new Object[] { isLocal, String.valueOf(accountid) };
					}
				}
				// sqlUpdate stays empty when the stored IsLocal already matches, so no transaction
				// is opened.
				if (!UtilTool.isNull(sqlUpdate)) {
					sd.beginTransaction();
					sd.execSQL(sqlUpdate, updateArgs);
					sd.setTransactionSuccessful();
					sd.endTransaction();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != allCursor) {
				allCursor.close();
			}
			if (null != sd) {
				sd.close();
			}
		}
	}

	/**
	 * get the last login account id from the db with the max login time
	 * 
	 * @return
	 */
	public String getLastLoginAccountId() {
		// Stays empty when no row has IsLocal=1 or the query fails.
		String result = "";
		Cursor allCursor = null;
		SQLiteDatabase sd = null;
		try {
			String sql;
			sql = "select * from TradeAccount where IsLocal=1";
			sd = db.getReadableDatabase();
			// begin query operation
			allCursor = sd.rawQuery(sql, null);
			if (null != allCursor && allCursor.getCount() >= 1) {
				// The first row seeds the candidate account and its LastTime.
				allCursor.moveToNext();
				result = allCursor.getString(allCursor
						.getColumnIndexOrThrow("AccountId"));
				String loginTimeStr = allCursor.getString(allCursor
						.getColumnIndexOrThrow("LastTime"));
				// Goes back to row 0 so that the loop's moveToNext visits rows 1 to n-1.
				allCursor.moveToFirst();
				// Keeps the row with the largest LastTime, parsed as a long. Example: times 100,
				// 250 and 180 pick the 250 row. Rows with an empty time are skipped, and if the
				// first row's time is empty, the first row wins.
				for (int i = 1; i < allCursor.getCount(); i++) {
					allCursor.moveToNext();
					String lastTimeStr = allCursor
							.getString(allCursor
									.getColumnIndexOrThrow("LastTime"));
					if (UtilTool.isNull(loginTimeStr)
							|| UtilTool.isNull(lastTimeStr) || Long
							.valueOf(loginTimeStr) >= Long.valueOf(lastTimeStr)) {
						continue;
					}
					// update the loginTimeStr and save the max time in it
					loginTimeStr = allCursor.getString(allCursor
							.getColumnIndexOrThrow("LastTime"));
					result = allCursor.getString(allCursor
							.getColumnIndexOrThrow("AccountId"));
				}
			}
		} catch (Exception e) {
			// A non-numeric LastTime lands here, and the account chosen so far is returned.
			e.printStackTrace();
		} finally {
			if (null != allCursor) {
				allCursor.close();
			}
			if (null != sd) {
				sd.close();
			}
		}
		return result;
	}

	/**
	 * update the db for the isShow column
	 * 
	 * @param accountid
	 *            the account id passed in
	 * @param isShow
	 *            is show or not
	 */
	public void updateIsShow(String accountid, int isShow) {
		Cursor allCursor = null;
		SQLiteDatabase sd = null;
		try {
			String sql;
			sql = "select * from TradeAccount where AccountId=?";
			sd = db.getReadableDatabase();
			// begin query operation
			allCursor = sd.rawQuery(sql, new String[] { String.valueOf(accountid) });
			if (null != allCursor) {
				Object[] args;
				// A missing account is inserted with IsLocal 0 and the given IsShow. Otherwise
				// every row with this id is updated.
				if (allCursor.getCount() == 0) { // insert the accountid into
													// the db
					sql = "insert into TradeAccount values (?,0,null,?)";
					args = new Object[] { String.valueOf(accountid), isShow };
				} else {
					sql = "update TradeAccount set IsShow=? where AccountId=?";
					args = new Object[] { isShow, String.valueOf(accountid) };
				}
				sd.beginTransaction();
				sd.execSQL(sql, args);
				sd.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != allCursor) {
				allCursor.close();
			}
			if (null != sd) {
				sd.endTransaction();
			}
		}
	}

	/**
	 * get the isShow for the account id in the local db
	 * 
	 * @param accountid
	 *            the accountid passed in
	 */
	public int getIsShow(String accountid) {
		// Stays -1 when no row matches or the query fails. Otherwise it holds the stored IsShow.
		int result = -1; // get nothing from the cursor
		Cursor allCursor = null;
		SQLiteDatabase sd = null;
		try {
			String sql;
			sql = "select * from TradeAccount where AccountId=?";
			sd = db.getReadableDatabase();
			// begin query operation
			allCursor = sd.rawQuery(sql, new String[] { String.valueOf(accountid) });
			if (null != allCursor && allCursor.moveToNext()) {
				result = allCursor.getInt(allCursor
						.getColumnIndexOrThrow("IsShow"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != allCursor) {
				allCursor.close();
			}
			if (null != sd) {
				sd.close();
			}
		}

		return result;
	}

	/**
	 * update the db for the login time column
	 * 
	 * @param accountid
	 *            the account id passed in
	 * @param loginTime
	 *            the login time for the account id
	 */
	public void updateLoginTime(String accountid, String loginTime) {
		Cursor allCursor = null;
		SQLiteDatabase sd = null;
		try {
			String sql;
			sql = "select * from TradeAccount where AccountId=?";
			Object[] args = new Object[] { String.valueOf(accountid) };
			sd = db.getReadableDatabase();
			// begin query operation
			allCursor = sd.rawQuery(sql, new String[] { String.valueOf(accountid) });
			// Only an account with exactly one row gets LastTime set. Otherwise sql and args still
			// hold the select.
			if (null != allCursor && allCursor.getCount() == 1) {
				sql = "update TradeAccount set LastTime=? where AccountId=?";
				// getLastLoginAccountId parses LastTime with Long.valueOf, so loginTime must be a
				// decimal integer string.
				args = new Object[] { String.valueOf(loginTime), String.valueOf(accountid) };
			}
			sd.beginTransaction();
			sd.execSQL(sql, args);
			sd.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != allCursor) {
				allCursor.close();
			}
			if (null != sd) {
				sd.endTransaction();
			}
		}
	}

}
