/*
 * Chart drawing constants, plus two lookups that turn a stored config key into moving-average
 * periods or a localized indicator label.
 */
package com.quadera.constant;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.PathEffect;

import com.quadera.R;

public class StockChartConstant{

	/*均线*/
	public static final PathEffect dotLineEffect = new DashPathEffect(	new float[] { 5, 5, 5, 5 }, 1);
	/*不刷新图形*/
	public static int doNothing = 0;
	/*刷新图形*/
	public static int doFresh = -1;
	/* 交易日交易时间的分钟数 */
	public static final int Units_Time_CN = 240;
	/* 交易日交易时间的分钟数 */
	public static final int Units_Time_HK = 330;
	/* 交易日交易时间的分钟数 */
	public static final int Units_Time_US = 390;
	
	/**
	 * Each set holds three moving-average periods as strings. getMA returns the array itself, so a
	 * caller that changes an element changes it for every later caller.
	 */
	public static String[] A0 = { "5", "10", "20" }; //默认均线
	public static String[] A1 = { "5", "13", "25" }; //设置1
	public static String[] A2 = { "14", "25", "43" }; //设置2

	/**
	 * Because equals is called on the literal, a null or unknown key does not throw; it falls back
	 * to A0, giving 5, 10 and 20.
	 */
	public static String[] getMA(String MAConfig) {
		String[] result = A0;

		if ("A1".equals(MAConfig)) {
			result = A1;
		} else if ("A2".equals(MAConfig)) {
			result = A2;
		}

		return result;
	}

	/**
	 * Returns an empty string for any key other than K0, K1, M0, M1 or M2, including null.
	 */
	public static String getConfigString(Context mContext, String MAConfig) {

		String result = "";
		if ("K0".equals(MAConfig)) {
			result = mContext.getString(R.string.kline_kdj_config1);
		} else if ("K1".equals(MAConfig)) {
			result = mContext.getString(R.string.kline_kdj_config2);
		} else if ("M0".equals(MAConfig)) {
			result = mContext.getString(R.string.kline_macd_config1);
		} else if ("M1".equals(MAConfig)) {
			result = mContext.getString(R.string.kline_macd_config2);
		} else if ("M2".equals(MAConfig)) {
			result = mContext.getString(R.string.kline_macd_config3);
		}
		
		return result;
	}
}
