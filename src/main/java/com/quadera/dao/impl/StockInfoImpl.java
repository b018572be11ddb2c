/*
 * Implements StockInfoDao by inserting each Stock through StockInfoBase. It catches and prints any
 * exception, so a failed insert never reaches the caller and nothing signals the failure.
 */
package com.quadera.dao.impl;

import android.content.Context;

import com.quadera.bean.Stock;
import com.quadera.sqlite.StockInfoBase;

/**
 * 更新股票信息
 */
public class StockInfoImpl implements StockInfoDao{
	private Context mContext;
	private StockInfoBase mBase;

	public StockInfoImpl(Context context) {
		mContext=context;
		mBase=new StockInfoBase(context);
	}

	@Override
	public void updateStockInfo(Stock info) {
		try {
			mBase.insert(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
}
