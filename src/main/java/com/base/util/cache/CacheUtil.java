package com.base.util.cache;

import android.content.Context;
import android.os.Environment;

import com.app.voice.VoiceFileManager;
import com.base.BaseApplication;
import com.base.util.LogUtil;
import com.base.util.date.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * 缓存目录工具. The disk cache dir is the app's external cache dir while external storage is
 * mounted, else its internal cache dir; videos are cached in its "video" folder, files the user
 * sends in its "file" folder, voices in the folder of VoiceFileManager, and the log goes to its
 * "look_log.txt".
 */
public class CacheUtil {

	private static Context context;

	/**
	 * Remembers the application context for the methods that take none, and makes the folders.
	 */
	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
		getVideoDir().mkdirs();
		getFileDir().mkdirs();
	}

	private static Context context() {
		return context != null ? context : BaseApplication.getInstance();
	}

	public static File getDiskCacheDir(Context ctx) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = ctx.getExternalCacheDir();
		}
		return dir != null ? dir : ctx.getCacheDir();
	}

	public static File getCacheDirectory(Context ctx) {
		return getDiskCacheDir(ctx);
	}

	/**
	 * 缓存根目录 (the disk cache dir) as a path.
	 */
	public static String getRootDir(Context ctx) {
		return getDiskCacheDir(ctx).getAbsolutePath();
	}

	/**
	 * 应用数据目录 (/data/data/package).
	 */
	public static String getDataDir(Context ctx) {
		return ctx.getApplicationInfo().dataDir;
	}

	private static File getVideoDir() {
		return new File(getDiskCacheDir(context()), "video");
	}

	private static File getFileDir() {
		return new File(getDiskCacheDir(context()), "file");
	}

	/**
	 * The file name in a URL or path: what follows its last "/", without the query.
	 */
	public static String getFileName(String url) {
		String name = url.substring(url.lastIndexOf('/') + 1);
		int query = name.indexOf('?');
		return query >= 0 ? name.substring(0, query) : name;
	}

	/**
	 * The name a file of this URL is cached under.
	 */
	public static String getCacheKey(String url) {
		return getFileName(url);
	}

	/**
	 * Copies a local file into the file cache under its cache key.
	 */
	public static void cacheFile(String path) {
		File dir = getFileDir();
		dir.mkdirs();
		try {
			copy(new FileInputStream(path), new FileOutputStream(new File(dir, getCacheKey(path))));
		} catch (IOException e) {
			LogUtil.logException(e);
		}
	}

	public static boolean clearVoiceCache() {
		return deleteFiles(new File(VoiceFileManager.getInstance().getDirPath()));
	}

	public static boolean clearVideoCache() {
		return deleteFiles(getVideoDir());
	}

	public static boolean clearFileCache() {
		return deleteFiles(getFileDir());
	}

	/**
	 * Deletes what is inside the folder, keeping the folder; true when all of it went.
	 */
	private static boolean deleteFiles(File dir) {
		boolean ok = true;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					ok &= deleteFiles(file);
				}
				ok &= file.delete();
			}
		}
		return ok;
	}

	public static long getFolderSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	/**
	 * 1023 gives "1023B", 1536 "1.50KB", 1048576 "1.00MB".
	 */
	public static String formatFileSize(long size) {
		DecimalFormat format = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return format.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return format.format(size / (1024.0 * 1024)) + "MB";
		}
		return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * Reads a text file, UTF-8: one shipped in the app's assets, or with fromDataDir one in the
	 * app's files dir. null when it cannot be read.
	 */
	public static String readFile(Context ctx, String fileName, boolean fromDataDir) {
		try {
			InputStream in = fromDataDir ? new FileInputStream(new File(ctx.getFilesDir(), fileName))
					: ctx.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toString("UTF-8");
		} catch (IOException e) {
			LogUtil.logException(e);
			return null;
		}
	}

	/**
	 * Appends a line with the time to the log file of the disk cache dir.
	 */
	public static void writeLog(String msg) {
		File file = new File(getDiskCacheDir(context()), "look_log.txt");
		try {
			FileWriter writer = new FileWriter(file, true);
			writer.write(DateUtils.format("yyyy-MM-dd HH:mm:ss") + " " + msg + "\n");
			writer.close();
		} catch (IOException e) {
			LogUtil.logException(e);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
