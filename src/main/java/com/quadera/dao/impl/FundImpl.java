/*
 * Implements FundDao by handing each fund-list request straight to a FundHttp built from the given
 * Context. It keeps no cache and no other state, so each call goes back to FundHttp and its list
 * is returned as is.
 */
package com.quadera.dao.impl;

import android.content.Context;

import com.quadera.bean.FundInfoBean;
import com.quadera.network.FundHttp;

import java.util.List;

public class FundImpl implements FundDao{
	private Context mContext;
	private FundHttp fundHttp;

	public FundImpl(Context context) {
		mContext=context;
		fundHttp=new FundHttp(context);
	}

	@Override
	public List<FundInfoBean> getFunds() {
		return fundHttp.getFunds();
	}

	
}
