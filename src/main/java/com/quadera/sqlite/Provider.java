/*
 * Holds constants for a content URI under the com.quadera.stock authority, and the column names
 * used with it for stock details.
 */
package com.quadera.sqlite;

import android.net.Uri;

public class Provider {
	private static final String Authority = "com.quadera.stock";

	public static final Uri CONTENT_URI_ACTUAL = Uri.parse("content://"
			+ Authority + "/stockActualDetails");

	public static final class CommonColumns {
		public static final String StockCode = "StockCode";
		public static final String StockName = "StockName";
		public static final String DRName = "DRName";
	}

}
