/*
 * Holds one refresh-control value, 30000, for the intraday stock screen.
 */
package com.quadera.constant;

public class Config {

	/*股票分时界面刷新控制变量*/
	public static final int TIMING_INTERVAL_TIME=30000;
	
}
