/*
 * Stand-in for the Umeng share SDK's UMSocialService, which no package registry serves.
 * Only the members the app calls, plus a constructor to create it. WeChat is not on this
 * machine: openShare shows a plain panel that lists the chosen platforms, each with the title,
 * text and target url it would share, and a tap on a platform closes the panel.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.ShareContent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {
	private final String mDescriptor;
	private final ShareConfig mConfig = new ShareConfig();
	private final Map<SHARE_MEDIA, ShareContent> mContents = new LinkedHashMap<SHARE_MEDIA, ShareContent>();

	/**
	 * @param descriptor names the app's share entry; the share panel shows it as its title
	 */
	public UMSocialService(String descriptor) {
		mDescriptor = descriptor;
	}

	public ShareConfig getConfig() {
		return mConfig;
	}

	/**
	 * Sets the content for the platform the content is made for; a later one replaces it.
	 */
	public void setShareMedia(ShareContent content) {
		mContents.put(content.getTargetPlatform(), content);
	}

	/**
	 * Shows the share panel. forceLogin has no meaning here, as no platform is signed in to.
	 */
	public void openShare(Activity activity, boolean forceLogin) {
		final Dialog dlg = new Dialog(activity);
		dlg.setTitle(mDescriptor);
		LinearLayout panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		panel.setPadding(pad, pad, pad, pad);
		// Its own light ground, whatever the caller's theme, under the dark texts below.
		panel.setBackgroundColor(Color.WHITE);
		List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(mConfig.getPlatforms());
		if (platforms.isEmpty()) {
			platforms.addAll(mContents.keySet());
		}
		for (SHARE_MEDIA platform : platforms) {
			Button btn = new Button(activity);
			btn.setText(platform.getLabel());
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			panel.addView(btn);
			ShareContent content = mContents.get(platform);
			if (content != null) {
				addText(panel, content.getTitle());
				addText(panel, content.getShareContent());
				addText(panel, content.getTargetUrl());
			}
		}
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(panel);
		dlg.setContentView(scroll);
		dlg.show();
	}

	private static void addText(LinearLayout panel, String text) {
		if (text != null && text.length() > 0) {
			TextView tv = new TextView(panel.getContext());
			tv.setText(text);
			tv.setTextColor(Color.BLACK);
			panel.addView(tv);
		}
	}
}
