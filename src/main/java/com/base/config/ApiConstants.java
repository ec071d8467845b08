package com.base.config;

/**
 * 接口常量
 */
public class ApiConstants {
	/**
	 * Suffix of every API path, the same as BaseApplication.getUrlSuffix() of the app.
	 */
	public static final String DEFAULT_SUFFIX = ".do";
}
