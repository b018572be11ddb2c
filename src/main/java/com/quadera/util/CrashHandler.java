/*
 * Process-wide handler for uncaught exceptions: init installs the singleton as the default handler
 * and remembers the previous default. Each uncaught exception is logged with its thread name and
 * stack trace, then handed to that previous handler, if there is one.
 */
package com.quadera.util;

import android.content.Context;

/**
 * 程序异常捕捉：记录未捕获的异常，再交给系统默认的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";

	private static CrashHandler INSTANCE = new CrashHandler();

	// 系统默认的异常处理器
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// 再次初始化时默认处理器已是自己，保留原来的，避免循环调用
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		if (handler != this) {
			mDefaultHandler = handler;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		KEXLog.e(TAG, "uncaught exception in thread " + thread.getName());
		KEXLog.w(TAG, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
