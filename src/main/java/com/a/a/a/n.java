package com.a.a.a;

import android.text.TextUtils;
import android.util.Log;

import com.a.a.t;
import com.base.BaseApplication;
import com.base.util.cache.CacheUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class n extends com.a.a.l {
    private final com.a.a.n.b<String> listener;
    /**
     * Field initializers run before the constructor body, so this directory is ready when file is
     * built from it.
     */
    protected final String cacheDir = CacheUtil.getDiskCacheDir(BaseApplication.getInstance()).getAbsolutePath() + "/video/";
    /**
     * Static, so saves from every instance run one at a time.
     */
    private static final Object LOCK = new Object();
    private File file;

    /**
     * Creates a GET request for the video at url and adds it to the queue,
     * unless a non-empty copy is already saved; then the listener gets the saved path at once.
     *
     * @param queue         queue the request is added to
     * @param url           URL to fetch the video at
     * @param listener      Listener to receive the path of the saved file
     * @param errorListener Error listener, or null to ignore errors
     */
    public n(com.a.a.m queue, String url, com.a.a.n.b<String> listener, com.a.a.n.a errorListener) {
        // The constructor starts the work itself: it either hands itself to queue.a or calls the
        // listener with the saved path before returning.
        super(0, url, errorListener);
        this.listener = listener;
        Log.e("VideoRequest", "doParse下载视屏路径：" + url);
        String videoName = getFileName(url);
        Log.e("VideoRequest", "doParse文件名称：" + videoName);
        file = new File(cacheDir, videoName);
        Log.e("VideoRequest", "doParse文件保存路径：" + file.toString());
        if (!file.exists()) {
            // mkdirs returns false when the directory already exists; the result is only logged.
            boolean bool = file.getParentFile().mkdirs();
            Log.e("VideoRequest", "创建成功" + bool);
            queue.a(this);
            Log.e("VideoRequest", "doParse联网获取视屏数据1");
        } else {
            long size = file.length();
            Log.e("VideoRequest", "doParse本地已保存的文件大小：" + size);
            // Only a zero-length file is fetched again; any non-empty file is returned as is.
            if (size <= 0) {
                queue.a(this);
                Log.e("VideoRequest", "doParse联网获取视屏数据2");
            } else {
                if (listener != null) {
                    String localPath = file.getAbsolutePath();
                    Log.e("VideoRequest", "doParse返回本地文件路径：" + localPath);
                    listener.onResponse(localPath);
                }
            }
        }
    }

    @Override
    protected void b(Object response) {
        deliverString(((String) response));
    }

    @Override
    protected com.a.a.n<String> a(com.a.a.i response) {
        // Serialize all decode on a global lock to reduce concurrent heap usage.
        synchronized (LOCK) {
            com.a.a.n<String> result;
            try {
                result = saveVideo(response);
            } catch (OutOfMemoryError e) {
                t.c("Caught OOM for %d byte image, url=%s", response.b.length, d());
                return com.a.a.n.a(new com.a.a.k(e));
            }
            return result;
        }
    }

    private com.a.a.n<String> saveVideo(com.a.a.i response) {
        byte[] data = response.b;
        String parsed = "";
        if (data != null) {
            // Save the data into a File.
            FileOutputStream fos = null;
            try {
                // false overwrites an earlier file instead of appending to it.
                fos = new FileOutputStream(file, false);
                fos.write(data);
                fos.flush();
                fos.close();
                // Set only after write, flush and close all succeed, so any IOException leaves it
                // empty.
                parsed = file.getAbsolutePath();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (TextUtils.isEmpty(parsed)) {
                    file.delete();
                }
            }
        }

        // Null data or a failed write leaves parsed empty and yields an error result instead of a
        // path.
        return TextUtils.isEmpty(parsed) ? com.a.a.n.a(new com.a.a.k(response)) : com.a.a.n.a(parsed, g.a(response));
    }

    public String getFileName(String url) {
        String videoName = "";
        if (!TextUtils.isEmpty(url)) {
            videoName = url.substring(url.lastIndexOf(File.separator) + 1);
        }
        return videoName;
    }

    protected void deliverString(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

}
