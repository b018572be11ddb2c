package com.quadera.bean;

/**
 * 下单用的交易报价：买一卖一、现价、涨跌，以及价差 spread 和每手股数 lot。
 */
public class TradePriceBean {
	private String code;
	private String name;
	private String type;
	// 买入价
	private String buyPrice;
	// 买入量
	private String buyQty;
	// 卖出价
	private String sellPrice;
	// 卖出量
	private String sellQty;
	// 现价
	private String xj;
	// 涨跌
	private String zd;
	// 涨跌幅
	private String zdf;
	// 币种
	private String currency;
	// 价差
	private double spread;
	// 每手股数
	private int lot;
	// 昨收
	private String close;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBuyPrice() {
		return buyPrice;
	}

	public void setBuyPrice(String buyPrice) {
		this.buyPrice = buyPrice;
	}

	public String getBuyQty() {
		return buyQty;
	}

	public void setBuyQty(String buyQty) {
		this.buyQty = buyQty;
	}

	public String getSellPrice() {
		return sellPrice;
	}

	public void setSellPrice(String sellPrice) {
		this.sellPrice = sellPrice;
	}

	public String getSellQty() {
		return sellQty;
	}

	public void setSellQty(String sellQty) {
		this.sellQty = sellQty;
	}

	public String getXj() {
		return xj;
	}

	public void setXj(String xj) {
		this.xj = xj;
	}

	public String getZd() {
		return zd;
	}

	public void setZd(String zd) {
		this.zd = zd;
	}

	public String getZdf() {
		return zdf;
	}

	public void setZdf(String zdf) {
		this.zdf = zdf;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public double getSpread() {
		return spread;
	}

	public void setSpread(double spread) {
		this.spread = spread;
	}

	public int getLot() {
		return lot;
	}

	public void setLot(int lot) {
		this.lot = lot;
	}

	public String getClose() {
		return close;
	}

	public void setClose(String close) {
		this.close = close;
	}

}
