package com.base.util.io;

/**
 * 外部存储上的数据库目录, appended to the external storage path.
 */
public class PathConstants {
	public static String DB_DIR = "/weiliao/db";
}
