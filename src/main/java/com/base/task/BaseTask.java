package com.base.task;

import android.os.AsyncTask;

/**
 * 后台任务: an AsyncTask. doInBackground runs on a worker thread, onPostExecute and
 * onProgressUpdate on the main thread; execute() runs tasks one after another,
 * executeOnExecutor(executor) on the given pool; cancel(true) interrupts the worker.
 */
public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
