package com.quadera.bean;

/**
 * 股票/指数行情。代码、名称、类型和交易状态来自 Stock，价格等字段都是服务器或数据库给出的字符串。
 */
public class QuoteBean extends Stock {
	// 现价
	private String last;
	// 涨跌
	private String change;
	// 涨跌幅
	private String netChange;
	// 今开
	private String open;
	// 最高
	private String high;
	// 最低
	private String low;
	// 昨收
	private String close;
	// 成交量
	private String volumes;
	// 成交额
	private String turnover;
	// 振幅
	private String amplitude;
	// 市盈率
	private String ppe;
	// 市净率
	private String pb;
	// 总市值
	private String marketCap;
	// 交易时间
	private String tradingDay;

	public String getLast() {
		return last;
	}

	public void setLast(String last) {
		this.last = last;
	}

	public String getChange() {
		return change;
	}

	public void setChange(String change) {
		this.change = change;
	}

	public String getNetChange() {
		return netChange;
	}

	public void setNetChange(String netChange) {
		this.netChange = netChange;
	}

	public String getOpen() {
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public String getHigh() {
		return high;
	}

	public void setHigh(String high) {
		this.high = high;
	}

	public String getLow() {
		return low;
	}

	public void setLow(String low) {
		this.low = low;
	}

	public String getClose() {
		return close;
	}

	public void setClose(String close) {
		this.close = close;
	}

	public String getVolumes() {
		return volumes;
	}

	public void setVolumes(String volumes) {
		this.volumes = volumes;
	}

	public String getTurnover() {
		return turnover;
	}

	public void setTurnover(String turnover) {
		this.turnover = turnover;
	}

	public String getAmplitude() {
		return amplitude;
	}

	public void setAmplitude(String amplitude) {
		this.amplitude = amplitude;
	}

	public String getPpe() {
		return ppe;
	}

	public void setPpe(String ppe) {
		this.ppe = ppe;
	}

	public String getPb() {
		return pb;
	}

	public String getMarketCap() {
		return marketCap;
	}

	public void setMarketCap(String marketCap) {
		this.marketCap = marketCap;
	}

	public String getTradingDay() {
		return tradingDay;
	}

	public void setTradingDay(String tradingDay) {
		this.tradingDay = tradingDay;
	}

}
