/*
 * Extends QuoteBean with two doubles, turnoverRate and cirMarket, which stay 0.0 until set.
 */
package com.quadera.bean;

public class ShQuoteBean extends QuoteBean {
	private double turnoverRate;
	private double cirMarket;

	public double getTurnoverRate() {
		return turnoverRate;
	}

	public void setTurnoverRate(double turnoverRate) {
		this.turnoverRate = turnoverRate;
	}

	public double getCirMarket() {
		return cirMarket;
	}

	public void setCirMarket(double cirMarket) {
		this.cirMarket = cirMarket;
	}

}
