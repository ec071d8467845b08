/*
 * Downloads the file at the url argument into the disk cache while showing a title, a percentage
 * and a progress bar, then hands a finished file to the system to install as an Android package.
 * onActivityCreated does all the work. It prepares the target file, runs chmod on it, starts the
 * request through RequestManager and wires the callbacks to the views. The type argument only
 * decides whether the cancel button shows from the start (any type but 1) or only after a failure
 * (type 1). The show and dismiss overrides fall back to state-loss variants on
 * IllegalStateException.
 */
package com.app.widget.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.AppResources;
import com.app.api.RequestManager;
import com.base.util.LogUtil;
import com.base.util.cache.CacheUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.callback.HttpTask;
import com.base.util.text.StringUtils;

import java.io.File;
import java.io.IOException;

public class DownloadDialog extends FixedDialogFragment {
    /**
     * Last percentage shown, raised in steps of 10 by onLoading; nothing in this class resets it.
     */
    private int lastProgress = 0;

    /**
     * url and type go into the arguments Bundle, so they are still there when the fragment is
     * recreated.
     */
    public static DownloadDialog newInstance(int type, String url) {
        DownloadDialog view = new DownloadDialog();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putInt("type", type);
        view.setArguments(args);
        return view;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(AppResources.LayoutRes.download_progress_layout, container, false);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);

        // getView() is already set here, because onCreateView has returned.
        String url = getArguments().getString("url");
        final int type = getArguments().getInt("type");
        final TextView title = (TextView) getView().findViewById(AppResources.IdRes.title);
        final TextView tv = (TextView) getView().findViewById(AppResources.IdRes.download_count);
        final ProgressBar progressBar = (ProgressBar) getView().findViewById(AppResources.IdRes.progress);
        final Button cancelBtn = (Button) getView().findViewById(AppResources.IdRes.btn_cancel);

        String destFileDir = CacheUtil.getDiskCacheDir(getActivity()).getAbsolutePath();
        String fileName = CacheUtil.getFileName(url);
        // If no file name can be derived from the url, nothing is downloaded and the cancel button
        // gets no listener, so the dialog stays as inflated.
        if (StringUtils.isEmpty(fileName)) {
            return;
        }
        File file = new File(destFileDir, fileName);
        if (!file.exists()) {
            try {
                // A failed create is only logged; the download still targets this path.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // chmod 644 makes the file readable by users other than its owner. An interrupt while
        // waiting restores the thread's interrupt flag and carries on, and the process is
        // destroyed whenever it was started.
        String[] buffs = {"chmod", "644", file.getPath()};
        ProcessBuilder builder = new ProcessBuilder(buffs);
        Process process = null;
        try {
            process = builder.start();
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (process != null)
                process.destroy();
        }
        // The size feeds only the debug log below.
        long diskCacheSize = CacheUtil.getFolderSize(file);
        if (LogUtil.isDebug)
            LogUtil.i("getPath ===>" + file.getPath() + "diskCacheSize =============== " + diskCacheSize + "=" + CacheUtil.formatFileSize(diskCacheSize));
        // Free space on the cache volume in whole megabytes, taken once before the request.
        // Failures show the low-space text when it is 5 or less, and the download-failed text
        // otherwise.
        final long count = new File(destFileDir).getUsableSpace() / 1024 / 1024;

        final HttpTask task = RequestManager.getInstance().executeRequest(url, null, file.getAbsolutePath(), true, 1000, new HttpCallback() {
            @Override
            public void onResponeStart(String url) {
                title.setText("正在更新请稍后...");
            }

            @Override
            public void onLoading(String fileUrl, long total, long current) {
                if (LogUtil.isDebug)
                    LogUtil.d("download =onLoading== 下载进度：" + current + "/" + total);
                // Moves the display in fixed 10 % steps. The first call always steps to 10; later
                // calls step only when the real percentage exceeds lastProgress by more than 10.
                // With lastProgress at 10, 25 % gives 15 > 10 and moves it to 20; a following 28 %
                // gives 18 > 20, false, so nothing changes.
                if (lastProgress == 0 || (int) (100 * current / total) - 10 > lastProgress) {
                    lastProgress += 10;
                    try {
                        // The views are updated through runOnUiThread. The try drops any
                        // exception, such as getActivity() returning null once the fragment is
                        // detached.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv.setText(lastProgress + "%");
                                progressBar.incrementProgressBy(10);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onSuccess(String fileUrl, Object object) {
                if (object instanceof File) {
                    title.setText("下载完成");
                    tv.setText("100%");
                    // Adds a full 100 on top of the earlier 10 % steps instead of setting an exact
                    // value.
                    progressBar.incrementProgressBy(100);
                    Uri uri = Uri.fromFile((File) object);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                    install.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // If starting the install activity throws, the title shows the install-failed
                    // text, the cancel button appears and the dialog stays open; only a successful
                    // start reaches dismiss.
                    try {
                        getActivity().startActivity(install);
                    } catch (Exception e) {
                        e.printStackTrace();
                        title.setText("安装失败");
                        cancelBtn.setVisibility(View.VISIBLE);
                        return;
                    }
                    dismiss();
                } else {
                    // A result that is not a File is handled like a failure.
                    title.setText(count > 5 ? "下载失败" : "空间不足");
                    if (type == 1 && cancelBtn.getVisibility() != View.VISIBLE)
                        cancelBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String fileUrl, Throwable arg0, int errno, String strMsg) {
                // errno 416 leaves the title and button as they are; any other errno shows the
                // failure or low-space text.
                if (errno != 416) {
                    title.setText(count > 5 ? "下载失败" : "空间不足");
                    if (type == 1 && cancelBtn.getVisibility() != View.VISIBLE)
                        cancelBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        // This runs after the request has started. Type 1 keeps the button hidden until a failure
        // callback shows it.
        if (type == 1) {
            cancelBtn.setVisibility(View.GONE);
        } else {
            cancelBtn.setVisibility(View.VISIBLE);
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the running task with interruption allowed, then closes the dialog.
                setCancelable(true);
                task.cancel(true);
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无标题
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            // An exception thrown by this fallback commit propagates to the caller.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Stays -1 if DialogFragment.show throws IllegalStateException; otherwise it holds the
        // commit id.
        int commitAllowingStateLoss = -1;
        try {
            commitAllowingStateLoss = super.show(transaction, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return commitAllowingStateLoss;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void dismiss() {
        // Closes with state loss allowed first; plain dismiss runs only if that throws.
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.dismiss();
        }
    }
}
