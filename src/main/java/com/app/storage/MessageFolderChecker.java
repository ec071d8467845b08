/*
 * Asks FileUtil.exists about the name yf inside the message folder under CacheUtil's data
 * directory.
 */
package com.app.storage;

import android.content.Context;

import com.base.util.cache.CacheUtil;
import com.base.util.file.FileUtil;

public class MessageFolderChecker {
    public static boolean hasMessageFolder(Context context){
        return FileUtil.exists(CacheUtil.getDataDir(context) + "/message/" , "yf");
    }
}
