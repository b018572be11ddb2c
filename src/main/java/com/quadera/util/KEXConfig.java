/*
 * Holds the comma separator that UtilTool splits StringBuffer text on.
 */
package com.quadera.util;

public class KEXConfig {
	public static final  String SPLIT="," ;
}
