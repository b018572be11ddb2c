/*
 * Implements LiveDao by passing startNo and no, unchanged and in that order, to a LiveHttp created
 * once per instance from the caller's Context. The list it returns goes back to the caller as is.
 */
package com.quadera.dao.impl;

import android.content.Context;

import com.quadera.bean.ZhLiveBean;
import com.quadera.network.LiveHttp;

import java.util.List;

/**
 * 直播
 */
public class LiveImpl implements LiveDao{
	private Context mContext;
	private LiveHttp liveHttp;

	public LiveImpl(Context context) {
		mContext=context;
		liveHttp=new LiveHttp(mContext);
	}

	@Override
	public List<ZhLiveBean> getLives(int startNo, int no) {
		return liveHttp.getLives(startNo, no);
	}

}
