package com.quadera.bean;

/**
 * 分价表的一行。StockChartDao.getPartPrice 只声明了它，目前没有字段被读写。
 */
public class QuotePartPriceBean {

}
