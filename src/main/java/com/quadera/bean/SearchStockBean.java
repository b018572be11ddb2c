/*
 * Adds an int isOption flag to Stock's fields; it defaults to 0.
 */
package com.quadera.bean;

public class SearchStockBean extends Stock{
	private int isOption;

	/**
	 * 是否为自选股，0：不是，1：是
	 */
	public int getIsOption() {
		return isOption;
	}

	public void setIsOption(int isOption) {
		this.isOption = isOption;
	}
	
	
}
