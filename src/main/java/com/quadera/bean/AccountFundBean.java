/*
 * Holds one account's fund figures through getter and setter pairs that store values as given,
 * without checks. Each amount starts at 0.0, the currency starts as null, and toString lists every
 * field for logging.
 */
package com.quadera.bean;

/**
 * 资金及资金查询记录Bean类
 */
public class AccountFundBean {

	// 昨日；用于计算盈亏
	private double t1Balance = 0.0d;
	// 挂单资金
	private double cashOnHold = 0.0d;
	// 资金异动
	private double CashMov = 0.0d;
	// 本日买入
	private double todayBuy = 0.0d;
	// 本日卖出
	private double todaySell = 0.0d;
	// 货币编号，key=USD，人名币：CNY
	private String currency;
	// 可用资金
	private double availableBalance = 0.0d;
	// 可买额
	private double purchasingPower = 0.0d;
	// 可卖额，默认为0
	private double salesProceed = 0.0d;
	// 外汇
	private double exRate = 0.0d;

	public double getT1Balance() {
		return t1Balance;
	}

	public void setT1Balance(double t1Balance) {
		this.t1Balance = t1Balance;
	}

	public double getCashOnHold() {
		return cashOnHold;
	}

	public void setCashOnHold(double cashOnHold) {
		this.cashOnHold = cashOnHold;
	}

	/**
	 * The field behind this pair starts with a capital letter, and the setter assigns it without
	 * "this".
	 */
	public double getCashMov() {
		return CashMov;
	}

	public void setCashMov(double cashMov) {
		CashMov = cashMov;
	}

	public double getTodayBuy() {
		return todayBuy;
	}

	public void setTodayBuy(double todayBuy) {
		this.todayBuy = todayBuy;
	}

	public double getTodaySell() {
		return todaySell;
	}

	public void setTodaySell(double todaySell) {
		this.todaySell = todaySell;
	}

	/**
	 * Null until set; nothing here checks the code against the values listed on the field.
	 */
	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public double getAvailableBalance() {
		return availableBalance;
	}

	public void setAvailableBalance(double availableBalance) {
		this.availableBalance = availableBalance;
	}

	public double getPurchasingPower() {
		return purchasingPower;
	}

	public void setPurchasingPower(double purchasingPower) {
		this.purchasingPower = purchasingPower;
	}

	/**
	 * Stays 0.0 unless a caller sets it.
	 */
	public double getSalesProceed() {
		return salesProceed;
	}

	public void setSalesProceed(double salesProceed) {
		this.salesProceed = salesProceed;
	}

	public double getExRate() {
		return exRate;
	}

	public void setExRate(double exRate) {
		this.exRate = exRate;
	}

	@Override
	public String toString() {
		// Doubles print in Java's default form, such as 0.0, and an unset currency prints as
		// "null".
		return "AccountFundBean [t1Balance=" + t1Balance + ", cashOnHold="
				+ cashOnHold + ", CashMov=" + CashMov + ", todayBuy="
				+ todayBuy + ", todaySell=" + todaySell + ", currency="
				+ currency + ", availableBalance=" + availableBalance
				+ ", purchasingPower=" + purchasingPower + ", salesProceed="
				+ salesProceed + ", exRate=" + exRate + "]";
	}

}
