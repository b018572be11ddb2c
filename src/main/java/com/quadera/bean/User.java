package com.quadera.bean;

/**
 * 当前用户。没有用户登录时 userId 为空，自选股记在默认用户 "1" 下。
 */
public class User {
	private static String userId;

	public static String getUserId() {
		return userId;
	}

}
