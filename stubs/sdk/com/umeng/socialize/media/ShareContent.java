/*
 * Stand-in for the Umeng share SDK: the common type of the per-platform share contents that
 * UMSocialService.setShareMedia takes. No package registry serves the SDK.
 */
package com.umeng.socialize.media;

import android.graphics.Bitmap;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class ShareContent {
	private String mTitle;
	private String mShareContent;
	private String mTargetUrl;
	private Bitmap mShareImage;

	/**
	 * The platform this content is shared to.
	 */
	public abstract SHARE_MEDIA getTargetPlatform();

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public String getShareContent() {
		return mShareContent;
	}

	public void setTargetUrl(String url) {
		mTargetUrl = url;
	}

	public String getTargetUrl() {
		return mTargetUrl;
	}

	public void setShareImage(Bitmap image) {
		mShareImage = image;
	}

	public Bitmap getShareImage() {
		return mShareImage;
	}
}
