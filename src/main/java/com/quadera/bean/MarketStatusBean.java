package com.quadera.bean;

/**
 * 各市场交易状态：A 深圳，B 上海，E 港股，N 美股；状态以 "O" 开头表示开市。
 */
public class MarketStatusBean {
	// 服务器时间
	private String time;
	private String a;
	private String b;
	private String e;
	private String n;

	public void setTime(String time) {
		this.time = time;
	}

	public void setA(String a) {
		this.a = a;
	}

	public void setB(String b) {
		this.b = b;
	}

	public String getE() {
		return e;
	}

	public void setE(String e) {
		this.e = e;
	}

	public void setN(String n) {
		this.n = n;
	}

}
