/*
 * Holds account fields as plain accessor pairs with no validation: name, id, last login time,
 * commission rate and minimum, session id, a first-login flag and sertime.
 */
package com.quadera.bean;

/**
 * 账户登录成功后返回的账户信息
 */
public class TradeAccount {
	/** 真实姓名 */
	private String realUserName;
	/** 账号 */
	private String accountId;
	/** 上次登录交易时间 */
	private String lastTime;
	/** 佣金费率（买入） */
	private double commissionRate;
	/** 最低佣金金额 */
	private double minCommissionAmount;
	/** 会话标识 */
	private String sessionId;
	/** 当前登录账户是否第一次登录 */
	private boolean isFirst;
	
	/**
	 * Undescribed string, null until set; its setter's parameter is named sertTime.
	 */
	private String sertime;

	public String getRealUserName() {
		return realUserName;
	}

	public void setRealUserName(String realUserName) {
		this.realUserName = realUserName;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;

	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	/**
	 * Stored as given, with no range check.
	 */
	public double getCommissionRate() {
		return commissionRate;
	}

	public void setCommissionRate(double commissionRate) {
		this.commissionRate = commissionRate;
	}

	public double getMinCommissionAmount() {
		return minCommissionAmount;
	}

	public void setMinCommissionAmount(double minCommissionAmount) {
		this.minCommissionAmount = minCommissionAmount;
	}

	/**
	 * Null until a caller stores one.
	 */
	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Named isFirst with setter setFirst, so bean-style tools see a boolean property called
	 * "first".
	 */
	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public String getSertime() {
		return sertime;
	}

	public void setSertime(String sertTime) {
		this.sertime = sertTime;
	}

}
