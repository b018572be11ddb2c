/*
 * Declares the fund-list lookup, which FundImpl answers by calling FundHttp.
 */
package com.quadera.dao.impl;

import com.quadera.bean.FundInfoBean;

import java.util.List;

public interface FundDao {
	public List<FundInfoBean> getFunds();

}
