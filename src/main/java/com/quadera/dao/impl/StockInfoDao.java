/*
 * Declares the single write that stores a Stock record.
 */
package com.quadera.dao.impl;

import com.quadera.bean.Stock;

/**
 * 更新股票信息
 */
public interface StockInfoDao {
	public void updateStockInfo(Stock info);
}
