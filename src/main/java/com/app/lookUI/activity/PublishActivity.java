/*
 * Composing screen for a titled post built from the image paths passed in the launching Intent
 * under "listImage", which it uploads together in one request. The same listImage list feeds the
 * grid adapter, grows when the picker dialog returns more paths, is copied into the preview
 * Intent, and is cleared in onDestroy. Send needs a non-empty title and at least one image. The
 * upload callback switches back with runOnUiThread before touching views, and a success flag of 1
 * closes the screen. The HttpCallback methods are left empty because the upload reports through an
 * OkHttp Callback instead.
 */
package com.app.lookUI.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.AppResources;
import com.app.api.MediaApi;
import com.app.common.AppUtils;
import com.app.entity.response.ReturnMsgResponse;
import com.app.lookUI.LookBaseActivity;
import com.app.lookUI.adapter.PublishPhotoAdapter;
import com.app.widget.ReleaseThemeImageGridView;
import com.base.util.LogUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.text.StringUtils;
import com.base.widget.InsertPictureDialog;
import com.google.gson.Gson;
import com.norroza.imageloader.ImageSelectorPreviewActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * @描述 发布图片
 */
public class PublishActivity extends LookBaseActivity implements View.OnClickListener, HttpCallback {

	private ImageView iv_publish_close;
	private TextView tv_publish_send;
	private EditText et_publish_title_content;
	private ReleaseThemeImageGridView fg_publish_photo;
	private PublishPhotoAdapter publishPhotoAdapter;
	/**
	 * Image paths from the launching Intent, or null when the extra is absent; the grid, the
	 * picker and the preview all read this one list.
	 */
	private List<String> listImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setIsInitViewShowMenu(false);
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.activity_publish_layout);
		// Read before initView, because initView fills the adapter from this list at its end.
		listImage = getIntent().getStringArrayListExtra("listImage");
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		iv_publish_close = (ImageView) findViewById(AppResources.IdRes.iv_publish_close);
		tv_publish_send = (TextView) findViewById(AppResources.IdRes.tv_publish_send);
		et_publish_title_content = (EditText) findViewById(AppResources.IdRes.et_publish_title_content);
		fg_publish_photo = (ReleaseThemeImageGridView) findViewById(AppResources.IdRes.fg_publish_photo);
		iv_publish_close.setOnClickListener(this);
		tv_publish_send.setOnClickListener(this);

		// The null check keeps a single adapter instance if initView runs more than once.
		if (publishPhotoAdapter == null) {
			publishPhotoAdapter = new PublishPhotoAdapter(this);
		}
		fg_publish_photo.setAdapter(publishPhotoAdapter);
		fg_publish_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String imageUrl = null;
				// The tag is read inside a try, so a cell without a ViewHolder tag leaves imageUrl
				// null and the click is ignored below.
				try {
					PublishPhotoAdapter.ViewHolder vh = (PublishPhotoAdapter.ViewHolder) view.getTag();
					imageUrl = vh.imageUrl;
				} catch (Exception e) {
				}

				if (StringUtils.isEmpty(imageUrl)) {
					return;
				}

				// "-1" 为添加图片的按钮
				if ("-1".equals(imageUrl)) {
					// The picker is limited to the remaining slots; for example, 4 chosen images
					// give 6 - 4 = 2 more.
					addPhoto(6 - listImage.size());
				} else {
					// 预览图片
					showBigImagePreview(position);
				}
			}
		});
		setPublishPhotoAdapterData(listImage);
	}

	private void setPublishPhotoAdapterData(List<String> photos) {
		// Cleared first so the adapter shows only the given list; a null or empty list hides the
		// grid.
		publishPhotoAdapter.clearData();
		if (photos != null && photos.size() != 0) {
			publishPhotoAdapter.setData(photos);
			publishPhotoAdapter.notifyDataSetChanged();// 更新数据
			fg_publish_photo.setVisibility(View.VISIBLE);
		} else {
			fg_publish_photo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == AppResources.IdRes.iv_publish_close) {
			finish();
		} else if (id == AppResources.IdRes.tv_publish_send) {
			// 发布
			String title = et_publish_title_content.getText().toString().trim();
			// The title is checked before the images, so an empty title is reported first even
			// when no image is chosen.
			if (StringUtils.isEmpty(title)) {
				AppUtils.showToast("请输入标题");
				return;
			}
			// 隐藏键盘
			AppUtils.hideKeyboard(et_publish_title_content);
			if (listImage != null && listImage.size() > 0) {
				uploadImages(title, listImage);
			} else {
				AppUtils.showToast("请选择图片");
			}
		}
	}

	/**
	 * 发表图片
	 * 
	 * @param files
	 */
	private void uploadImages(final String title, List<String> files) {
		// The dialog stays up until one of the upload callbacks dismisses it.
		showLoadingDialog("上传中");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", title);
		MediaApi.publishImageTrend(map, files, new Callback() {
			@Override
			public void onFailure(Call call, final IOException exception) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoadingDialog();
						// A non-empty exception message is matched against fixed code strings,
						// each with its own toast; any other message only gets the log line.
						String msg = exception.getMessage();
						LogUtil.d("Test", "发表图片失败");
						if (StringUtils.isEmpty(msg)) {
							AppUtils.showToast("发表图片失败");
						} else {
							LogUtil.d("Test","发表图片失败："+msg);
							if("10002".equals(msg)){
								AppUtils.showToast("网络连接失败，请检查网络是否可用");
							}else if("10003".equals(msg)){
								AppUtils.showToast("请选择文件");
							}else if("10004".equals(msg)){
								AppUtils.showToast("文件异常");
							}
						}
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) {
				try{
					dismissLoadingDialog();
					// The body is read inside the outer try, so a read failure reaches the outer
					// catch, which reports failure on the UI thread.
					final String json = response.body().string();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try{
								if (!StringUtils.isEmpty(json)) {
									LogUtil.d("Test", "上传图片onResponse:" + json);
									// On a parsed response, a success flag of 1 closes the screen,
									// and the server message is shown in every case.
									ReturnMsgResponse bean = new Gson().fromJson(json, ReturnMsgResponse.class);
									if (bean != null) {
										if (bean.getIsSucceed() == 1) {
											finish();
										}
										AppUtils.showToast(bean.getMsg());
									}
								} else {
									LogUtil.d("Test", "发表图片失败 json == null");
									AppUtils.showToast("发表图片失败");
								}
							}catch (Exception e){
								e.printStackTrace();
								LogUtil.d("Test", "发表图片Exception:" + e.toString());
								AppUtils.showToast("发表图片失败");
							}
						}
					});
				}catch (final Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LogUtil.d("Test", "上传图片Exception:" + e.toString());
							AppUtils.showToast("发表图片失败");
						}
					});				}
			}
		});
	}

	/**
	 * The four HttpCallback methods below are not used by this screen.
	 */
	@Override
	public void onResponeStart(String tag) {

	}

	@Override
	public void onLoading(String apiName, long count, long current) {

	}

	@Override
	public void	onSuccess(String apiName, Object object) {
		
	}

	@Override
	public void	onFailure(String apiName, Throwable error, int errno, String strMsg) {
		
	}

	/**
	 * The picked paths are appended to listImage, and the grid is rebuilt from the whole list; an
	 * empty pick changes nothing.
	 */
	private void addPhoto(int num) {
		showInsertMultiplePictureDialog(num, new InsertPictureDialog.OnAddImageFinishListener() {
			@Override
			public void onAddImageFinish(ArrayList<String> list) {
				if (list != null && list.size() > 0) {
					listImage.addAll(list);
					setPublishPhotoAdapterData(listImage);
				}
			}
		});
	}

	/**
	 * 图片预览
	 */
	private void showBigImagePreview(int position) {
		// With no images there is nothing to preview, so no activity is started.
		if (listImage == null || listImage.size() == 0) {
			return;
		}
		Intent intent = new Intent(mContext, ImageSelectorPreviewActivity.class);
		// The list is copied into a new ArrayList so it can travel as a serializable extra, apart
		// from later changes to listImage.
		ArrayList<String> list = new ArrayList<String>();
		list.addAll(listImage);
		intent.putExtra("imagePosition", position);
		intent.putExtra("listImage", list);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is emptied and then dropped when the screen is destroyed.
		if (listImage != null) {
			listImage.clear();
			listImage = null;
		}
	}
}
