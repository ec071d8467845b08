/*
 * Lists the user's own posts in a pull-to-refresh list fetched 15 at a time, and offers a publish
 * button that opens image or video posting once camera, audio and storage permissions are held.
 * getMyTrendsListData sends each page request through RequestManager, and the HttpCallback methods
 * then fill the adapter and switch between the list and a tap-to-retry hint. pageNum is shared
 * state: refresh resets it to 1, load-more raises it before sending, and failed or empty pages
 * step it back down. Permission prompts go through MyDynamicActivityPermissionsDispatcher, and
 * results are forwarded to it from onRequestPermissionsResult.
 */
package com.app.lookUI.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.app.R;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.entity.model.Trend;
import com.app.entity.request.TrendsListRequest;
import com.app.entity.response.TrendsListResponse;
import com.app.lookUI.LookBaseActivity;
import com.app.lookUI.adapter.MyDynamicAdapter;
import com.app.widget.dialog.PublishDialog;
import com.base.BaseApplication;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.LogUtil;
import com.base.util.PermissionUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.date.DateUtils;
import com.base.util.text.StringUtils;
import com.base.widget.InsertPictureDialog;
import com.base.widget.LoadingDialog;
import com.base.widget.pullrefresh.TowHeadRefreshListView;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 我的动态
 */
@RuntimePermissions
public class MyDynamicActivity extends LookBaseActivity implements View.OnClickListener, HttpCallback, TowHeadRefreshListView.RefreshListener {
    /**
     * Sent with every request and also used to guess whether more pages exist: only a full page of
     * 15 enables pull-to-load.
     */
    private final int PAGE_SIZE = 15;
    /**
     * 1-based page of the latest request. It is set before sending, so the callbacks read the page
     * that is in flight.
     */
    private int pageNum = 1;
    /**
     * Given to the adapter at creation; later changes go through the adapter's clearData and
     * setData.
     */
    private List<Trend> trendListInit = new ArrayList<Trend>();
    private TowHeadRefreshListView dynamic_list_view;
    private TextView tv_hint;

    private MyDynamicAdapter myDynamicAdapter;

    /**
     * Codes for sendHandlerMsg, which updates the views directly rather than through the handler.
     */
    private static final int LOAD_ERROR = 1;            //数据加载出错
    private static final int LOAD_EMPTY = 2;            //数据为空

    /**
     * Only carries the delayed refresh and load-more runnables; it is cleared in onDestroy.
     */
    private Handler handler = new Handler() {
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onRestoreInstanceState(savedInstanceState);
        setContentView(R.layout.activity_my_dynamic_layout);
        initView();
    }
    private void initView() {
        ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.action_bar_fragment);
        actionBarFragment.setLeftButton(R.drawable.btn_back_selector, new ActionBarFragment.OnActionBarClickListener() {
            @Override
            public void onClick(View v) {
                MyDynamicActivity.this.finish();
            }
        });

        // 返回按钮
        actionBarFragment.setLeftButton(R.drawable.btn_back_selector, new ActionBarFragment.OnActionBarClickListener() {
            @Override
            public void onClick(View v) {
                MyDynamicActivity.this.finish();
            }
        });
        actionBarFragment.setRightTextSize(30);

        //发布按钮
        actionBarFragment.setRightText("发布", new ActionBarFragment.OnActionBarRightClickListener() {
            @Override
            public void onClick(View v) {
                // If any of the three checks fails, the dispatcher asks for its four-permission
                // group, which also includes READ_EXTERNAL_STORAGE. needs() has an empty body, so
                // after a grant the dialog opens only on the next tap.
                if (PermissionUtil.hasPermission(BaseApplication.getInstance(), Manifest.permission.CAMERA) && PermissionUtil.hasPermission(BaseApplication.getInstance(), Manifest.permission.RECORD_AUDIO) && PermissionUtil.hasPermission(BaseApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showPublishDialog();
                } else {
                    MyDynamicActivityPermissionsDispatcher.needsWithPermissionCheck(MyDynamicActivity.this);
                }
            }
        });

        //标题
        actionBarFragment.setTitle("我的动态");

        tv_hint = (TextView) findViewById(R.id.tv_my_dynamic_hint);
        tv_hint.setOnClickListener(this);

        dynamic_list_view = (TowHeadRefreshListView) findViewById(R.id.lv_my_dynamic_list_view);
        myDynamicAdapter = new MyDynamicAdapter(this,trendListInit);
        dynamic_list_view.setAdapter(myDynamicAdapter);
        // Load-more starts off and is switched on only after a full first page arrives.
        dynamic_list_view.setPullLoadEnable(false);
        dynamic_list_view.setPullRefreshEnable(true);
        dynamic_list_view.setXListViewListener(this);
        dynamic_list_view.setRefreshTime(DateUtils.formatNow("yyyy-MM-dd HH:mm"));
        dynamic_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // Both views stay hidden until the first response decides which one to show.
        dynamic_list_view.setVisibility(View.GONE);
        tv_hint.setVisibility(View.GONE);
        pageNum = 1;
        getMyTrendsListData(pageNum);
    }

    private void showPublishDialog(){
        PublishDialog dialog = PublishDialog.newInstance();
        dialog.setListener(new PublishDialog.OnPublishSelectListener() {
            @Override
            public void onClickSelect(int position) {

                // Position 1 opens the picture picker with a limit argument of 6 and sends the
                // chosen paths to PublishActivity. Position 2 opens VideoLocalActivity with
                // recordVideoType 1. Other positions do nothing.
                if ( position == 1){
                    showInsertMultiplePictureDialog(6, new InsertPictureDialog.OnAddImageFinishListener() {
                        @Override
                        public void onAddImageFinish(ArrayList<String> paths) {
                            // A null or empty selection starts nothing.
                            if (paths != null && paths.size() > 0) {
                                Intent intent = new Intent(MyDynamicActivity.this, PublishActivity.class);
                                intent.putStringArrayListExtra("listImage", paths);
                                startActivity(intent);
                            }
                        }
                    });
                }else if( position == 2 ){
                    Intent intent = new Intent(MyDynamicActivity.this, VideoLocalActivity.class);
                    intent.putExtra("recordVideoType", 1);
                    startActivity(intent);
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "publishDialog");
    }

    @Override
    public void onRefresh() {
        // A pull within 1000 ms of the last one only closes the header; no request is sent.
        if (AppUtils.isFastClick(1000L)) {
            dynamic_list_view.stopRefresh();
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The reset happens inside the delayed runnable, so pageNum changes only when the
                // request is actually sent.
                pageNum = 1;
                getMyTrendsListData(pageNum);
            }
        }, 500);
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Raised before sending and lowered again by the empty and failure paths. Example:
                // on page 2, a failed load-more sets pageNum to 3 and then back to 2, so the next
                // pull asks for page 3 again.
                pageNum++;
                getMyTrendsListData(pageNum);
            }
        }, 500);
    }

    // 停止刷新控件
    private void onLoadFinish() {
        // Called on every finished load so neither the header nor the footer keeps spinning, and
        // the header's time is set to now.
        dynamic_list_view.stopRefresh();
        dynamic_list_view.stopLoadMore();
        dynamic_list_view.setRefreshTime(DateUtils.formatNow("yyyy-MM-dd HH:mm"));
    }

    /**
     * True only when the adapter holds at least one item. This decides whether a failure shows a
     * toast over the kept list or replaces the list with the hint.
     */
    private boolean isHaveData() {
        if (myDynamicAdapter != null && myDynamicAdapter != null) {
            return myDynamicAdapter.getCount() == 0 ? false : true;
        }
        return false;
    }

    @Override
    public void onResponeStart(final String apiName) {
        // The blocking dialog appears only for the list API when the list is empty or page 1 is
        // loading. A load-more on a filled list relies on the footer instead.
        if ("/trends/getMyTrendsList".equals(apiName) && (!isHaveData() || pageNum == 1)) {
            showLoadingDialog("加载中...");
        }
        // The back-cancel hook is attached to whatever dialog exists, even when none was shown for
        // this call.
        final LoadingDialog loadingDialog = getLoadingDialog();
        if (loadingDialog != null) {
            loadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
                @Override
                public void onBackCancel(DialogInterface dialog) {
                    RequestManager.getInstance().cancelTask(MyDynamicActivity.this, apiName);
                }
            });
        }
    }

    @Override
    public void onLoading(String apiName, long total, long current) {

    }

    @Override
    public void onSuccess(String apiName, Object object) {
        dismissLoadingDialog();

        if ("/trends/getMyTrendsList".equals(apiName)) {
            if (object != null) {
                TrendsListResponse response = (TrendsListResponse) object;
                if (response == null) {
                    if (isHaveData()) {
                        AppUtils.showToast("加载失败");
                        onLoadFinish();
                    } else {
                        sendHandlerMsg(LOAD_ERROR);
                    }
                    return;
                }

                // Page 1 clears the adapter first, so a refresh starts from empty. Later pages are
                // passed to setData without clearing.
                if (pageNum == 1) {
                    myDynamicAdapter.clearData();
                }

                List<Trend> trendsViewList = response.getTrendsViewList();

                // An empty page keeps any items already shown, toasts and stops the indicators;
                // with nothing shown, the empty hint appears instead. Either way pageNum is
                // stepped back, so the next load-more asks for the same page.
                if (trendsViewList == null || trendsViewList.size() == 0) {
                    if (isHaveData()) {
                        AppUtils.showToast("加载失败");
                        onLoadFinish();
                    } else {
                        sendHandlerMsg(LOAD_EMPTY);
                    }

                    if (pageNum > 1) {
                        pageNum--;
                    }
                    return;
                }

                myDynamicAdapter.setData(trendsViewList);
                myDynamicAdapter.notifyDataSetChanged();
                // Data is present, so the list is shown again even if an earlier error or empty
                // state had hidden it.
                dynamic_list_view.setVisibility(View.VISIBLE);
                tv_hint.setVisibility(View.GONE);

                if (pageNum == 1) {
                    // After a refresh the list jumps back to the top.
                    dynamic_list_view.setSelection(0);
                }

                // Example: 15 items means another page may exist, so load-more is enabled; 7 items
                // is treated as the last page, so it is disabled.
                if (trendsViewList.size() == PAGE_SIZE) {
                    dynamic_list_view.setPullLoadEnable(true);
                } else {
                    dynamic_list_view.setPullLoadEnable(false);
                }

                onLoadFinish();

            } else {
                // A null result object is handled as a load error, and the page counter is rolled
                // back as on failure.
                if (pageNum > 1) {
                    pageNum--;
                }
                LogUtil.log("Test", "onSuccess--object--null");
                sendHandlerMsg(LOAD_ERROR);

            }
        }
    }

    @Override
    public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
        dismissLoadingDialog();

        // The server message is toasted even when it is empty.
        AppUtils.showToast(strMsg);
        if ("/trends/getMyTrendsList".equals(apiName)) {
            if (isHaveData()) {
                AppUtils.showToast("加载失败");
                onLoadFinish();
            } else {
                sendHandlerMsg(LOAD_ERROR);
            }

            if (pageNum > 1) {
                pageNum--;
            }
        }
    }

    /**
     * Switches the screen between the list and the hint; both cases stop the refresh indicators,
     * and any other code does nothing.
     */
    private void sendHandlerMsg(int msgType) {
        switch (msgType) {
            case LOAD_ERROR:
                LogUtil.log("Test", "LOAD_ERROR");
                dynamic_list_view.setVisibility(View.GONE);
                tv_hint.setVisibility(View.VISIBLE);
                tv_hint.setText("网络异常，点击屏幕重试");
                onLoadFinish();
                break;

            case LOAD_EMPTY:
                LogUtil.log("Test", "LOAD_EMPTY");
                dynamic_list_view.setVisibility(View.GONE);
                tv_hint.setText("暂无数据，点击屏幕获取");
                tv_hint.setVisibility(View.VISIBLE);

                // Turning off load-more keeps the hidden list from asking for further pages.
                dynamic_list_view.setPullLoadEnable(false);
                onLoadFinish();
                break;
        }
    }

    /**
     * 获取我的动态
     */
    private void getMyTrendsListData(int pageNum) {
        // The response is parsed as TrendsListResponse and delivered to this activity's
        // HttpCallback methods.
        TrendsListRequest request = new TrendsListRequest(pageNum, PAGE_SIZE);
        RequestManager.getInstance().getMyTrendsList(request, TrendsListResponse.class, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_my_dynamic_hint) {
            // Tapping the hint reloads from page 1, unless the tap comes within 1500 ms of the
            // previous one.
            if (!AppUtils.isFastClick(1500L)) {
                pageNum = 1;
                getMyTrendsListData(pageNum);
            }
        } else if (id == R.id.rv_my_dynamic_item_video) {
            // The view tag must hold the video URL as a String; a null or empty URL opens nothing.
            String videoUrl = (String) v.getTag();
            LogUtil.print("视频播放:" + videoUrl);
            if (!StringUtils.isEmpty(videoUrl)) {
                Intent intent = new Intent(MyDynamicActivity.this, VideoActivity.class);
                intent.putExtra("videoUrl", videoUrl);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending delayed loads, so no request is started after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})
    public void needs() {


    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})
    public void showRationale(PermissionRequest request) {
        // Goes straight to the system prompt without showing any explanation first.
        request.proceed();
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})
    public void denied() {
        AppUtils.showToast("您已经禁止了相关权限，功能无法使用");
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})
    public void neverAskAgain() {
        showPowerAlertDialog("您已经禁止了相关权限,需要手动开启,不开启可能影响应用正常使用");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding is required; without it needs(), denied() and neverAskAgain() would never be
        // called.
        MyDynamicActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
