/*
 * Stand-in for the Umeng share SDK's SHARE_MEDIA (share platforms), which no package registry
 * serves. Only the platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈");

	private final String mLabel;

	SHARE_MEDIA(String label) {
		mLabel = label;
	}

	/**
	 * The name the share panel shows for this platform.
	 */
	public String getLabel() {
		return mLabel;
	}
}
