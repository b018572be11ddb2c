package com.quadera.bean;

import com.quadera.constant.ChartType;

/**
 * 一根K线。cqcx 为除权除息状态，未设置时为不复权。
 */
public class KlineBean {
	// 序号
	private int point;
	// 代码
	private String code;
	// 交易日 yyyy-MM-dd
	private String tradingDay;
	// 开盘价
	private double openPrice;
	// 最高价
	private double highPrice;
	// 最低价
	private double lowPrice;
	// 收盘价
	private double closePrice;
	// 成交量
	private long turnoverVolume;
	// 成交额
	private double turnoverValue;
	// 换手率
	private double turnoverRate;
	// 除权除息状态
	private String cqcx = ChartType.CQCX_NO;
	// 涨跌额
	private double zde;

	public int getPoint() {
		return point;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTradingDay() {
		return tradingDay;
	}

	public void setTradingDay(String tradingDay) {
		this.tradingDay = tradingDay;
	}

	public double getOpenPrice() {
		return openPrice;
	}

	public void setOpenPrice(double openPrice) {
		this.openPrice = openPrice;
	}

	public double getHighPrice() {
		return highPrice;
	}

	public void setHighPrice(double highPrice) {
		this.highPrice = highPrice;
	}

	public double getLowPrice() {
		return lowPrice;
	}

	public void setLowPrice(double lowPrice) {
		this.lowPrice = lowPrice;
	}

	public double getClosePrice() {
		return closePrice;
	}

	public void setClosePrice(double closePrice) {
		this.closePrice = closePrice;
	}

	public long getTurnoverVolume() {
		return turnoverVolume;
	}

	public void setTurnoverVolume(long turnoverVolume) {
		this.turnoverVolume = turnoverVolume;
	}

	public void setTurnoverValue(double turnoverValue) {
		this.turnoverValue = turnoverValue;
	}

	public double getTurnoverRate() {
		return turnoverRate;
	}

	public String getCqcx() {
		return cqcx;
	}

	public double getZde() {
		return zde;
	}

}
