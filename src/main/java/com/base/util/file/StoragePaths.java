package com.base.util.file;

/**
 * 外部存储上的应用目录, appended to the external storage path.
 */
public class StoragePaths {
	public static String appDir = "/weiliao";
}
