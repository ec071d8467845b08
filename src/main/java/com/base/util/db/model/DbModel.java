package com.base.util.db.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 一行查询结果: column name to value as text.
 */
public class DbModel {
	private final Map<String, String> values = new HashMap<String, String>();

	public void set(String column, String value) {
		values.put(column, value);
	}

	public String get(String column) {
		return values.get(column);
	}
}
