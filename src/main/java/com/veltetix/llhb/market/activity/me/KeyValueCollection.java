/*
 * Mutable pair of strings with no checks; the no-argument constructor leaves both null until the
 * setters fill them.
 */
package com.veltetix.llhb.market.activity.me;

/**
 * 一个键值对：请求参数，或存取偏好设置的条目。
 */
public class KeyValueCollection {
	private String key;
	private String value;

	public KeyValueCollection() {
	}

	public KeyValueCollection(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
