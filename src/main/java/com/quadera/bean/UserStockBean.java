/*
 * Watch-list entry built on Stock. It adds a user id, price and percent change as strings, a
 * state, an update time, an sn ordering key and an attached SlideView.
 */
package com.quadera.bean;

import com.quadera.view.SlideView;

public class UserStockBean extends Stock implements Comparable<UserStockBean> {

	// 用户id
	private String userId;
	// 最新价格
	private String currentPrice;
	// 涨跌百分比
	private String netChange;

	// 0:正常，1:删除
	private int state;

	// 更新时间
	private String updateTime;

	// 序号，用于排序
	private int sn;
	
	/**
	 * Holds a reference to a view object inside the data bean.
	 */
	private SlideView slideView;

	public SlideView getSlideView() {
		return slideView;
	}

	public void setSlideView(SlideView slideView) {
		this.slideView = slideView;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Kept as text such as "-1.25"; the widget factory parses it with Float.valueOf.
	 */
	public String getNetChange() {
		return netChange;
	}

	public void setNetChange(String netChange) {
		this.netChange = netChange;
	}

	/**
	 * The widget sets this to the row index of the web result.
	 */
	public int getSn() {
		return sn;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getCurrentPrice() {
		return currentPrice;
	}

	public void setCurrentPrice(String currentPrice) {
		this.currentPrice = currentPrice;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Sorts by ascending sn; for example, sn 2 against sn 5 gives -3, so 2 comes first. Equal sn
	 * values give 0, and the stable Collections.sort keeps such entries in their existing order.
	 */
	@Override
	public int compareTo(UserStockBean another) {
		return getSn() - another.getSn();
	}

}
