/*
 * Runs each update download once per URL: onStartCommand records the URL in the downloading set
 * and starts the request into the cache folder, and the DownloadCallback for that URL removes it
 * from the set, installs the file or shows an error, and stops the service when the set is empty.
 */
package com.app.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.app.api.RequestManager;
import com.base.util.cache.CacheUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.text.StringUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads the app update at the "url" extra into the cache folder, then opens the installer
 * with it. A URL that is being downloaded is not started again; the service stops when no
 * download is left.
 */
public class DownloadService extends Service {

    /**
     * URLs with a download in progress; add returning false is how a repeated start for the same
     * URL is refused.
     */
    private final Set<String> downloading = new HashSet<String>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent == null ? null : intent.getStringExtra("url");
        // A missing intent, an empty URL, a URL with no file name, or a URL already downloading
        // all end here; the service stops only if nothing else is downloading.
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(CacheUtil.getFileName(url)) || !downloading.add(url)) {
            stopIfIdle();
            return START_NOT_STICKY;
        }
        File file = new File(CacheUtil.getDiskCacheDir(this), CacheUtil.getFileName(url));
        Toast.makeText(this, "正在后台下载", Toast.LENGTH_SHORT).show();
        RequestManager.getInstance().executeRequest(url, null, file.getAbsolutePath(), true, 1000,
                new DownloadCallback(url));
        return START_NOT_STICKY;
    }

    private void stopIfIdle() {
        if (downloading.isEmpty()) {
            stopSelf();
        }
    }

    private void install(File apk) {
        // The authority must match a FileProvider declared for this package; the content URI plus
        // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the file.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required to start an activity from a service context.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(install);
        } catch (Exception e) {
            Toast.makeText(this, "无法打开安装程序", Toast.LENGTH_SHORT).show();
        }
    }

    private class DownloadCallback implements HttpCallback {
        private final String url;

        DownloadCallback(String url) {
            this.url = url;
        }

        @Override
        public void onResponeStart(String apiName) {
        }

        @Override
        public void onLoading(String apiName, long total, long current) {
        }

        @Override
        public void onSuccess(String apiName, Object result) {
            // Removed before stopIfIdle so the set no longer counts this download; a result that
            // is not a File counts as a failure.
            downloading.remove(url);
            if (result instanceof File) {
                install((File) result);
            } else {
                Toast.makeText(DownloadService.this, "下载失败", Toast.LENGTH_SHORT).show();
            }
            stopIfIdle();
        }

        @Override
        public void onFailure(String apiName, Throwable error, int errorNo, String msg) {
            downloading.remove(url);
            // 416: the file is already complete (nothing left to resume)
            File file = new File(CacheUtil.getDiskCacheDir(DownloadService.this), CacheUtil.getFileName(url));
            // The length check rules out an empty file, so only a 416 with bytes already on disk
            // is installed; any other error shows the failure toast.
            if (errorNo == 416 && file.length() > 0) {
                install(file);
            } else {
                Toast.makeText(DownloadService.this, "下载失败", Toast.LENGTH_SHORT).show();
            }
            stopIfIdle();
        }
    }
}
