/*
 * Shares one DBHelper across every subclass through the static field db. The field is created
 * lazily under a lock. Subclasses call createDb in their constructors and then use db directly.
 */
package com.quadera.sqlite;

import android.content.Context;

import com.quadera.bean.Stock;
import com.quadera.util.KEXLog;

public abstract class KEXDatabase {
	protected static DBHelper db = null;
	private static Object lock = new Object();

	protected static void createDb(Context context) {
		synchronized (lock) {
			if (db == null) {
				db = new DBHelper(context);
				KEXLog.i("DataBase", "create DB!");
			}
		}
	}

	public static DBHelper getDbHelper(Context context) {
		if (db == null) {
			createDb(context);
		}
		return db;
	}

	/**
	 * The base data operations do nothing; subclasses override the ones they support.
	 */
	public void insert(Stock data) throws Exception {

	}

	public void update(Stock dat) throws Exception {

	}

	public void delete(Stock dat) throws Exception {

	}

	public void deleteAll() throws Exception {

	}

}
