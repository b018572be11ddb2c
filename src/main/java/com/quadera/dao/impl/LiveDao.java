/*
 * Declares the live-list lookup; LiveImpl passes startNo and no unchanged to LiveHttp.
 */
package com.quadera.dao.impl;

import com.quadera.bean.ZhLiveBean;

import java.util.List;

/**
 * 直播
 */
public interface LiveDao {
	public List<ZhLiveBean> getLives(int startNo, int no);

}
