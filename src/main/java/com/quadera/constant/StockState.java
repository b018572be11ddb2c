/*
 * Short string and int codes for stock states, trade sides, sort keys, market status and notice
 * kinds, plus one split pattern. The same values recur across groups, so a code is only meaningful
 * inside its own group.
 */
package com.quadera.constant;

public class StockState {

	public static final String no_data = "--";
	public static final String close = "c";
	public static final String open = "o";
	public static final String deal_b = "B";
	public static final String deal_s = "S";
	public static final String deal_z = "Z";
	/**
	 * A regular expression in which each bracket is a one-character class, so it matches the
	 * literal |@&|. For example, "a|@&|b".split(answer_split) gives a and b.
	 */
	public static final String answer_split = "[|][@][&][|]";
	// 浮动止损
	public static final String dd = "dd";
	// 一键反手
	public static final String fs = "fs";
	// 市场状态
	public static final String mk = "mk";
	// 封顶线
	public static final String mx = "mx";
	// 涨停启动
	public static final String pk = "pk";
	// 涨停开仓
	public static final String rk = "rk";
	// 跌停启动
	public static final String zk = "zk";

	public static final String t_index = "2";
	public static final String t_stock = "1";
	public static final String sort_lb = "LB"; // 量比
	public static final String sort_zf = "ZF"; // 涨幅
	public static final String sort_S = "S";
	public static final String sort_D = "D";
	public static final String Line_Tab_ID = "Line_Tab_ID";

	public static final int simulation_buy = 1;
	public static final int simulation_sell = 2;
	public static final int simulation_bonusShares = 3;
	public static final int simulation_dividend = 4;
	/**
	 * These reuse 2 through 4 from simulation_sell through simulation_dividend, so the two groups
	 * cannot be told apart by value.
	 */
	public static final int stock_interpretation = 2;
	public static final int stock_bulletin = 3;
	public static final int stock_news = 4;
	public static final String stock_buy = "Buy";
	public static final String stock_sell = "Sell";
	public static final String stock_info = "Info";

	// 市场状态
	public static final String stoping = "3"; // 停牌
	/**
	 * Both "3" and "4" carry the same suspension comment. With call_auction at "2", the status
	 * codes run from 2 to 8.
	 */
	public static final String stop = "4"; // 停牌
	public static final String suspension = "5"; // 休市
	public static final String noOpen = "6"; // 未到开盘
	public static final String other = "7"; // 其他
	public static final String delist = "8"; // 已退市
	public static final String call_auction = "2";// 集合竞价

	public static final String notice_new = "M";
	public static final String notice_old = "L";

	public static final String ZS_SH = "SH0";
	public static final String ZS_SZ = "SZ1";

	public static final int warn_off = 0;
	public static final int warn_on = 1;
}
