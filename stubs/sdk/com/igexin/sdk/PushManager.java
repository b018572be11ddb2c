/*
 * Stand-in for the Getui (igexin) push SDK's PushManager, which no package registry serves.
 * Only the members the app calls. There is no push service on this machine: a push reaches
 * KexPushReceiver only as a broadcast sent to it on the device.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static PushManager sInstance;

	private PushManager() {
	}

	public static synchronized PushManager getInstance() {
		if (sInstance == null) {
			sInstance = new PushManager();
		}
		return sInstance;
	}

	/**
	 * The real SDK starts its push service here; the stand-in has none to start.
	 */
	public void initialize(Context context) {
	}
}
