/*
 * Base record shared by the stock beans: code, name, type code and type name, plus two status
 * strings with defaults. Setters store values unchanged.
 */
package com.quadera.bean;

import com.quadera.constant.ChartType;

public class Stock {
	// 代码
	private String code;
	// 名称
	private String name;
	// 类型 ,参看 DicEnum 和Constant类
	private String typeCode;
	// 类型名
	private String typeName;

	// 交易状态
	private String dealState = "-1";
	// 除权除息状态
	private String drState = ChartType.CQCX_NO;

	public String getCode() {
		return code;
	}

	/**
	 * The parameter is named stockCode, but it sets the code field.
	 */
	public void setCode(String stockCode) {
		this.code = stockCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String stockName) {
		this.name = stockName;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * 交易状态 -1：无状态；1：暂停交易
	 */
	public String getDealState() {
		// Stays "-1" until a setter changes it.
		return dealState;
	}

	public void setDealState(String dealState) {
		this.dealState = dealState;
	}

	/**
	 * 除权除息状态 Y:有除权除息；N:无除权除息
	 */
	public String getDrState() {
		// Starts as ChartType.CQCX_NO; the value of that constant lives in ChartType.
		return drState;
	}

	public void setDrState(String drState) {
		this.drState = drState;
	}

}
