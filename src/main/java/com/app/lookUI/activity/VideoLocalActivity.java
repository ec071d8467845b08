/*
 * Shows the videos found on the device in a grid and hands on the one the user taps. initView sets
 * up the action bar and adapter, then an AsyncTask calls VideoLoader.loadLocalVideos off the main
 * thread while a loading dialog is shown. When the "recordVideoType" extra is 1, a placeholder
 * entry with duration -1 goes first, and a tap starts RecordVideoActivity by class name. Any other
 * value returns the tapped video as the RESULT_OK result. Both modes then finish. The HttpCallback
 * methods only dismiss the dialog or show a message.
 */
package com.app.lookUI.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.common.VideoLoader;
import com.app.entity.model.VideoInfoLocal;
import com.app.lookUI.LookBaseActivity;
import com.app.lookUI.adapter.VideoLocalAdapter;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.LogUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.text.StringUtils;
import com.base.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class VideoLocalActivity extends LookBaseActivity implements View.OnClickListener, HttpCallback {

	private VideoLocalAdapter videoLocalAdapter;
	private GridView gird_video_local;
	/**
	 * From the intent extra; -1 when absent, and only 1 selects the record mode.
	 */
	private int recordVideoType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onRestoreInstanceState(savedInstanceState);
		setContentView(AppResources.LayoutRes.activity_video_local_layout);
		recordVideoType = getIntent().getIntExtra("recordVideoType", -1);
		initView();
	}

	private void initView() {
		ActionBarFragment actionbar = (ActionBarFragment) getSupportFragmentManager().findFragmentById(AppResources.IdRes.action_bar_fragment);
		actionbar.setLeftButton(AppResources.DrawableRes.btn_back_selector, new ActionBarFragment.OnActionBarClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		actionbar.setTitle("本地视频");

		gird_video_local = (GridView) findViewById(AppResources.IdRes.gird_video_local);
		if (videoLocalAdapter == null) {
			videoLocalAdapter = new VideoLocalAdapter(this);
		}
		gird_video_local.setAdapter(videoLocalAdapter);
		gird_video_local.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VideoInfoLocal videoLocal = null;
				try {
					// A missing tag or one of another type throws, is caught, and leaves
					// videoLocal null, so the tap is ignored.
					VideoLocalAdapter.ViewHolder tag = (VideoLocalAdapter.ViewHolder)view.getTag();
					videoLocal = tag.videoLocal;
				} catch (Exception e) {

				}

				if (videoLocal != null) {
					if (recordVideoType == 1) {
						LogUtil.debug("Test", "发布动态");
						Intent dataIntent = new Intent();
						dataIntent.setClassName(LookApplication.getInstance().getPackageName(),"com.ralvavia.activity.RecordVideoActivity");
						// The placeholder carries duration -1, so tapping it starts the recorder
						// with no video extra.
						if(videoLocal.getFileDuration()!=-1){
							dataIntent.putExtra("videoInfoLocal", videoLocal);
						}
						
						startActivity(dataIntent);
					} else {
						LogUtil.debug("Test", "本地相册上传");
						Intent intent = new Intent();
						intent.putExtra("videoInfoLocal", videoLocal);
						// The result only reaches a caller that started this activity for a
						// result.
						setResult(RESULT_OK, intent);
					}
					finish();
				}
			}
		});
		new AsyncTask<Void, Void, List<VideoInfoLocal>>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog("加载中");
			}

			@Override
			protected List<VideoInfoLocal> doInBackground(Void... voids) {
				return VideoLoader.loadLocalVideos(VideoLocalActivity.this);
			}

			@Override
			protected void onPostExecute(List<VideoInfoLocal> videoInfoLocals) {
				super.onPostExecute(videoInfoLocals);
				dismissLoadingDialog();
				// A new list on each load, so the placeholder is added exactly once per load.
				List<VideoInfoLocal> listVideos = new ArrayList<VideoInfoLocal>();
				if (recordVideoType == 1) {
					VideoInfoLocal videoInfoLocalFirst = new VideoInfoLocal();
					videoInfoLocalFirst.setFileDuration(-1);
					listVideos.add(videoInfoLocalFirst);
				}
				// Appended after the placeholder, so in record mode the real videos start at grid
				// position 1.
				listVideos.addAll(videoInfoLocals);

				// In record mode the list is never empty, because of the placeholder. For example,
				// 0 videos found gives a size of 1, and only the placeholder is shown. The toast
				// therefore appears only in the other mode.
				if (listVideos == null || listVideos.size() == 0) {
					AppUtils.showToast("没找到本地视频");
				} else {
					LogUtil.debug("Test", "videoInfoLocals.size():" + listVideos.size());
					videoLocalAdapter.setData(listVideos);
					videoLocalAdapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	@Override
	public void onResponeStart(final String apiName) {
		LoadingDialog loadingDialog = getLoadingDialog();
		if (loadingDialog != null) {
			loadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {

				@Override
				public void onBackCancel(DialogInterface dialog) {
					// Back on the dialog cancels only this one API; other requests keep running.
					if ("/pay/getServiceConfigs".equals(apiName)) {
						RequestManager.getInstance().cancelTask(VideoLocalActivity.this, apiName);
					}
				}
			});
		}
	}

	@Override
	public void onSuccess(String apiName, Object object){
		dismissLoadingDialog();
	}

	@Override
	public void onFailure(String apiName, Throwable error, int errorNo, String strMsg) {
		LogUtil.debug("Test", "onFailure--Throwable:" + error.getMessage());
		if (!StringUtils.isEmpty(strMsg)) {
			AppUtils.showToast(strMsg);
		}
		dismissLoadingDialog();
	}

	@Override
	public void onLoading(String apiName, long count, long current) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
