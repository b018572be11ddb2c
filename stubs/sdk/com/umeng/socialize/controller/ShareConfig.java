/*
 * Stand-in for the Umeng share SDK: what UMSocialService.getConfig() returns. No package registry
 * serves the SDK.
 */
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareConfig {
	private final List<SHARE_MEDIA> mPlatforms = new ArrayList<SHARE_MEDIA>();

	/**
	 * The platforms the share panel offers, in this order.
	 */
	public void setPlatformOrder(SHARE_MEDIA... platforms) {
		mPlatforms.clear();
		mPlatforms.addAll(Arrays.asList(platforms));
	}

	public List<SHARE_MEDIA> getPlatforms() {
		return mPlatforms;
	}
}
