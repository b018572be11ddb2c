/*
 * Six action strings under a com.action prefix, matched by exact text; the OPEN and CLOSE pair
 * share the com.action.stock segment.
 */
package com.quadera.constant;

public class StockAction {

	public static final String ACTION_NOTIFY_AT_COMMENT = "com.action.NOTIFY_AT_COMMENT";
	public static final String ACTION_NOTIFY_AT_TWITTER = "com.action.NOTIFY_AT_TWITTER";
	public static final String ACTION_NOTIFY_COMMENT = "com.action.NOTIFY_COMMENT";
	public static final String ACTION_SYSTEM_INFO = "com.action.SYSTEM_INFO";
	public static final String ACTION_STOCK_OPEN = "com.action.stock.OPEN";
	public static final String ACTION_STOCK_CLOSE = "com.action.stock.CLOSE";

}
