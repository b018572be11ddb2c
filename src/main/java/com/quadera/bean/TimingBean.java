package com.quadera.bean;

/**
 * 分时图的一个点：第 point 分钟的最新价、均价和成交量，close 为昨收。
 */
public class TimingBean {
	private String code;
	private int point;
	// 最新价
	private double last;
	// 均价
	private double average;
	// 成交量
	private long volume;
	// 昨收
	private double close;

	public void setCode(String code) {
		this.code = code;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public double getLast() {
		return last;
	}

	public void setLast(double last) {
		this.last = last;
	}

	public double getAverage() {
		return average;
	}

	public void setAverage(double average) {
		this.average = average;
	}

	public long getVolume() {
		return volume;
	}

	public void setVolume(long volume) {
		this.volume = volume;
	}

	public double getClose() {
		return close;
	}

	public void setClose(double close) {
		this.close = close;
	}

}
