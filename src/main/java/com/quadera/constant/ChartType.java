/*
 * String codes for chart kinds and indicator names, plus integer ids 0 to 3 for chart value kinds.
 * The CQCX codes are not in display order: "3" means no adjustment, and "0" to "2" cover the other
 * three modes.
 */
package com.quadera.constant;

public class ChartType {

	public static String DAY = "DAY"; //日线
	public static String WEEK = "WEEK"; //周线
	public static String MONTH = "MONTH"; //月线
	public static String MIN = "MIN"; //分时
	public static String BS = "BS"; //买卖
	public static String STAT = "STAT"; //静态图
	public static String ZT_ZB1 = "MA";
	public static String FT_ZB1 = "VOL";
	public static String FT_ZB2 = "MACD";
	public static String FT_ZB3 = "KDJ";

	public static String CQCX_NO = "3"; //不复权
	public static String CQCX_XR = "0"; //前复权
	public static String CQCX_XD = "1"; //后复权
	public static String CQCX_DR = "2"; //等比

	public static int Chart_Profit = 0;
	public static int Chart_PosiPercent = 1;
	public static int Chart_Money = 2;
	public static int Chart_Integer = 3;
	
}
