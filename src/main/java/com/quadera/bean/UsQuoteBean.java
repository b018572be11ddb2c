package com.quadera.bean;

/**
 * 美股行情：52周最高、最低和每股收益。
 */
public class UsQuoteBean extends QuoteBean {
	// 52周最高
	private String hi52;
	// 52周最低
	private String lo52;
	// 每股收益
	private String eps;

	public String getHi52() {
		return hi52;
	}

	public void setHi52(String hi52) {
		this.hi52 = hi52;
	}

	public String getLo52() {
		return lo52;
	}

	public void setLo52(String lo52) {
		this.lo52 = lo52;
	}

	public String getEps() {
		return eps;
	}

	public void setEps(String eps) {
		this.eps = eps;
	}

}
