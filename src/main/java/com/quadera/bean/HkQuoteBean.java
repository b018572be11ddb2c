package com.quadera.bean;

/**
 * 港股行情：52周最高、最低和股息率。
 */
public class HkQuoteBean extends QuoteBean {
	// 52周最高
	private String hi52;
	// 52周最低
	private String lo52;
	// 股息率
	private String divYield;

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

	public String getDivYield() {
		return divYield;
	}

	public void setDivYield(String divYield) {
		this.divYield = divYield;
	}

}
