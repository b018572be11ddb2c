package com.quadera.bean;

/**
 * 个股资讯、论坛、F10 页签：id 101 资讯，102 论坛，103 F10。
 */
public class NewsForumF10Bean {
	private int id;
	// 股票代码
	private String code;
	// 股票名称
	private String name;
	// 页签标题
	private String title;
	// 页面地址
	private String url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
