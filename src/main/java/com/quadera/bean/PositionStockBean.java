package com.quadera.bean;

/**
 * 持仓股票：数量、可卖数量、现价、成本、盈亏及盈亏比例。
 */
public class PositionStockBean {
	private String code;
	private String name;
	// 持仓价
	private String positionPrice;
	// 持仓数量
	private int quantity;
	// 可卖数量
	private int qtySell;
	// 现价
	private String currentPrice;
	// 盈亏
	private double pl;
	// 盈亏比例
	private String plp;
	// 成本价
	private String cost;
	// 币种
	private String ccy;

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

	public void setPositionPrice(String positionPrice) {
		this.positionPrice = positionPrice;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getQtySell() {
		return qtySell;
	}

	public void setQtySell(int qtySell) {
		this.qtySell = qtySell;
	}

	public String getCurrentPrice() {
		return currentPrice;
	}

	public void setCurrentPrice(String currentPrice) {
		this.currentPrice = currentPrice;
	}

	public double getPl() {
		return pl;
	}

	public void setPl(double pl) {
		this.pl = pl;
	}

	public String getPlp() {
		return plp;
	}

	public void setPlp(String plp) {
		this.plp = plp;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getCcy() {
		return ccy;
	}

	public void setCcy(String ccy) {
		this.ccy = ccy;
	}

}
