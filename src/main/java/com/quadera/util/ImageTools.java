package com.quadera.util;

import android.graphics.Bitmap;

/**
 * 图片处理工具
 */
public class ImageTools {

	/**
	 * 把图片缩放到 width x height，每边至少 1 像素。
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, Math.max(width, 1), Math.max(height, 1), true);
	}
}
