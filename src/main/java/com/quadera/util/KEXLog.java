/*
 * Static wrappers over android.util.Log plus a single shared stopwatch. startTime and endTime
 * share one static start value, so nested timings overwrite each other; without any startTime the
 * start is 0 and endTime prints the full epoch time.
 */
package com.quadera.util;

import android.util.Log;

/**
 * 日志输出，包装 android.util.Log；startTime/endTime 记录一次网络请求的耗时。
 */
public class KEXLog {

	private static long mStartTime = 0;

	public static void v(String tag, String msg) {
		// String.valueOf turns a null msg into the text "null" before it is logged.
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void w(String tag, Throwable tr) {
		Log.w(tag, tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * 开始计时
	 */
	public static void startTime() {
		mStartTime = System.currentTimeMillis();
	}

	/**
	 * 输出自上次 startTime 以来的毫秒数
	 */
	public static void endTime(String tag, String msg) {
		Log.d(tag, msg + " 耗时: " + (System.currentTimeMillis() - mStartTime) + "ms");
	}
}
