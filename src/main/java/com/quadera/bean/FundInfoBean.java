/*
 * Extends Stock, adding a fund's figures: day, 7-, 30- and 365-day changes, fee, net value, buy
 * flag, update date and icon. Every accessor stores or returns the field unchanged, with no
 * validation.
 */
package com.quadera.bean;

public class FundInfoBean extends Stock {
	// 基金公司
	private String company;
	// 日涨跌幅
	private double dayZdf;
	// 7天涨跌幅
	private double zdf7;
	// 30天涨跌幅
	private double zdf30;
	// 365天涨跌幅
	private double zdf365;
	// 手续费
	private double sxf;
	/**
	 * Plain double with no description here; it is 0.0 until set.
	 */
	private double qgSum;
	private double xgSum;
	// 是否可买入
	private boolean buyEnabled;
	// 更新时间
	private String gxDate;
	// 基金净值
	private double netValue;
	// 基金图标
	private String icon;
	/**
	 * Stored as the given string; nothing here loads or checks it.
	 */
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	/**
	 * Defaults to false, so a fund counts as not buyable until it is set.
	 */
	public boolean isBuyEnabled() {
		return buyEnabled;
	}

	public void setBuyEnabled(boolean buyEnabled) {
		this.buyEnabled = buyEnabled;
	}

	public double getDayZdf() {
		return dayZdf;
	}

	public void setDayZdf(double dayZdf) {
		this.dayZdf = dayZdf;
	}

	public double getZdf7() {
		return zdf7;
	}

	public void setZdf7(double zdf7) {
		this.zdf7 = zdf7;
	}

	public double getZdf30() {
		return zdf30;
	}

	public void setZdf30(double zdf30) {
		this.zdf30 = zdf30;
	}

	public double getSxf() {
		return sxf;
	}

	public void setSxf(double sxf) {
		this.sxf = sxf;
	}

	public double getQgSum() {
		return qgSum;
	}

	public void setQgSum(double qgSum) {
		this.qgSum = qgSum;
	}

	public double getXgSum() {
		return xgSum;
	}

	public void setXgSum(double xgSum) {
		this.xgSum = xgSum;
	}

	/**
	 * Kept as text; no date parsing or format check happens here.
	 */
	public String getGxDate() {
		return gxDate;
	}

	public void setGxDate(String gxDate) {
		this.gxDate = gxDate;
	}

	public double getNetValue() {
		return netValue;
	}

	public void setNetValue(double netValue) {
		this.netValue = netValue;
	}

	/**
	 * Same pattern as the shorter-period change fields.
	 */
	public double getZdf365() {
		return zdf365;
	}

	public void setZdf365(double zdf365) {
		this.zdf365 = zdf365;
	}

}
