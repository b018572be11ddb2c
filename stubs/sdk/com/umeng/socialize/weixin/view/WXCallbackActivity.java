/*
 * Stand-in for the Umeng share SDK's WeChat callback activity, which no package registry serves.
 * WeChat is not on this machine, so no callback ever carries a result: the activity closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
