/*
 * Defines the schema of the stock database and creates its five tables when the database file is
 * first made. SQLiteOpenHelper opens the file named by DB_NAME and calls onCreate only when no
 * database exists yet. The table strings are then executed in order. onUpgrade has an empty body,
 * so a version change leaves the existing tables as they are.
 */
package com.quadera.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "stock.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, not onCreate, on an existing
	 * file.
	 */
	private static final int DB_VERSION = 42;
	private Context mContext;

	/**
	 * StockCode has no key or unique constraint, so duplicate codes are kept out only by callers
	 * that query before inserting.
	 */
	public final String StockInfo = " create table StockInfo (StockCode	char(8) not null,StockName char(8) not null,StockAbbreviation char(4) not null,IndustryCode char(20) null,IndustryName char(50) null,TypeCode char(20) null,TypeName	char(50) null,ConceptCode char(20) null,ConceptName char(50) null)";

	public final String UserStock = " create table UserStock (UserID char(20) not null,StockCode char(8) not null,State int null,SN int null,UpdateTime char(50) null,BasePrice double null)";
	private final String StockQuoteInfo = " create table StockQuoteInfo (StockCode char(8) not null,Price double null,UpDown	double null,NetChange double null,OpenPrice double null,HighPrice double null,LowPrice double null,PrevPrice double null,TurnoverVolume char(20) null,TurnoverValue char(20) null,MarketCap double null,Pe double null,TradeTime char(50) null)";
	// Search History
	private final String SearchHistory = "create table SearchHistory (StockCode char(8) not null,IsOption int not null)";
	private final String TradeAccount = "create table TradeAccount (AccountId char(50) not null,IsLocal int null,LastTime char(20) null,IsShow int null)";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	/**
	 * Runs once, when the file is created, so these tables exist before any other method reads
	 * them.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(this.StockInfo);
		db.execSQL(this.UserStock);
		db.execSQL(this.StockQuoteInfo);
		db.execSQL(this.SearchHistory);
		db.execSQL(this.TradeAccount);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
