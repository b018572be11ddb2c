package com.quadera.bean;

/**
 * 键值对：网络请求参数，也是选择按钮的选项（key 为标识，value 为显示的文字）。
 */
public class Parameter {
	private String key;
	private Object value;

	public Parameter(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

}
