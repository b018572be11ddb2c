/*
 * Two static pass-throughs to ZhConverterUtil, one per direction, adding no handling of their own
 * for null or empty text.
 */
package com.quadera.util;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

/**
 * 简繁转换，由 opencc4j 完成。
 */
public class JianFanConvert {

	/**
	 * 简体转繁体
	 */
	public static String jian2Fan(String text) {
		return ZhConverterUtil.toTraditional(text);
	}

	/**
	 * 繁体转简体
	 */
	public static String fan2Jian(String text) {
		return ZhConverterUtil.toSimple(text);
	}
}
