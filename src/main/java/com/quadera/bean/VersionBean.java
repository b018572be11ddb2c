package com.quadera.bean;

/**
 * 服务器上的最新版本：版本号、更新日期、更新说明和下载地址。
 */
public class VersionBean {
	// 版本号
	private String versionName;
	// 更新日期
	private String updateTime;
	// 更新说明
	private String updateTip;
	// 下载地址
	private String loadUrl;

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getUpdateTip() {
		return updateTip;
	}

	public void setUpdateTip(String updateTip) {
		this.updateTip = updateTip;
	}

	public String getLoadUrl() {
		return loadUrl;
	}

	public void setLoadUrl(String loadUrl) {
		this.loadUrl = loadUrl;
	}

}
