package com.base.util.file;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * Whether the file or folder name exists in the folder dirPath.
	 */
	public static boolean exists(String dirPath, String name) {
		return new File(dirPath, name).exists();
	}
}
