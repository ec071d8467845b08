package com.android.volley.toolbox;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.base.BaseApplication;
import com.base.util.cache.CacheUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoRequest extends Request<String> {
    private final Response.Listener<String> listener;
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
    public VideoRequest(RequestQueue queue, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The constructor starts the work itself: it either hands itself to queue.add or calls the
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
            queue.add(this);
            Log.e("VideoRequest", "doParse联网获取视屏数据1");
        } else {
            long size = file.length();
            Log.e("VideoRequest", "doParse本地已保存的文件大小：" + size);
            // Only a zero-length file is fetched again; any non-empty file is returned as is.
            if (size <= 0) {
                queue.add(this);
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
    protected void deliverResponse(String response) {
        deliverString(response);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Serialize all decode on a global lock to reduce concurrent heap usage.
        synchronized (LOCK) {
            Response<String> result;
            try {
                result = saveVideo(response);
            } catch (OutOfMemoryError e) {
                VolleyLog.e("Caught OOM for %d byte image, url=%s", response.data.length, getUrl());
                return Response.error(new ParseError(e));
            }
            return result;
        }
    }

    private Response<String> saveVideo(NetworkResponse response) {
        byte[] data = response.data;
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
        return TextUtils.isEmpty(parsed) ? Response.<String>error(new ParseError(response)) : Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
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
