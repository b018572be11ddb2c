package com.quadera.vo;

import com.quadera.bean.Stock;

/**
 * StockInfo 表的一行：代码、名称和类型，都来自 Stock。
 */
public class StockInfo extends Stock {

}
