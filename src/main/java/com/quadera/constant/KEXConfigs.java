/*
 * Holds two integer constants: ERRC is 0 and ITEM_SIZE is 10.
 */
package com.quadera.constant;

public class KEXConfigs {

	public static final int ERRC = 0;
	public static final int ITEM_SIZE = 10;
	
}
