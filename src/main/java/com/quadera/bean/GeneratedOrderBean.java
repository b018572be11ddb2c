/*
 * Extends OrderInfoBean with fill data: deal price, quantity, agency time and status.
 */
package com.quadera.bean;

public class GeneratedOrderBean extends OrderInfoBean {
	// 成交价格
	private String dealPrice;
	// 成交量
	private int dealQty;
	// 委托时间
	private String agencyTime;
	// 订单状态
	private String orderStatus;

	/**
	 * Kept as a string, so the price text stays exactly as given.
	 */
	public String getDealPrice() {
		return dealPrice;
	}

	public void setDealPrice(String dealPrice) {
		this.dealPrice = dealPrice;
	}

	/**
	 * 0 until set.
	 */
	public int getDealQty() {
		return dealQty;
	}

	public void setDealQty(int dealQty) {
		this.dealQty = dealQty;
	}

	public String getAgencyTime() {
		return agencyTime;
	}

	public void setAgencyTime(String agencyTime) {
		this.agencyTime = agencyTime;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

}
