package com.base.util.callback;

/**
 * 下载进度: the file's whole size, the bytes that have arrived, and whether it is complete.
 */
public interface ProgressListener {
	void onProgress(long total, long current, boolean finished);
}
