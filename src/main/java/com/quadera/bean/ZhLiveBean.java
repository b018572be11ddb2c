package com.quadera.bean;

/**
 * 直播的一条内容；total 为服务器上的总条数。
 */
public class ZhLiveBean {
	// 总条数
	private int total;
	private int id;
	// 内容
	private String content;
	// 点赞数
	private int rateLike;
	// 作者
	private String writer;
	// 发布时间 yyyy-MM-dd HH:mm:ss
	private String createDate;
	private int status;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setRateLike(int rateLike) {
		this.rateLike = rateLike;
	}

	public void setWriter(String writer) {
		this.writer = writer;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
