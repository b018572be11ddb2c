/*
 * Stand-alone record, not a Stock subclass: a code with an int point, a cqr string and three
 * doubles (pgjg, xjhl and ltgfbdbl). Its accessors store and return values unchanged.
 */
package com.quadera.bean;

public class StockRightBean {
	private int point;
	private String cqr;
	private String code;
	private double pgjg;
	private double xjhl;
	private double ltgfbdbl;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	/**
	 * Kept as a string and null until set; no parsing happens here.
	 */
	public String getCqr() {
		return cqr;
	}

	public void setCqr(String cqr) {
		this.cqr = cqr;
	}

	public double getXjhl() {
		return xjhl;
	}

	public void setXjhl(double xjhl) {
		this.xjhl = xjhl;
	}

	public double getPgjg() {
		return pgjg;
	}

	public void setPgjg(double pgjg) {
		this.pgjg = pgjg;
	}

	/**
	 * 0.0 until set, like the other doubles.
	 */
	public double getLtgfbdbl() {
		return ltgfbdbl;
	}

	public void setLtgfbdbl(double ltgfbdbl) {
		this.ltgfbdbl = ltgfbdbl;
	}
}
