/*
 * Shows the user's fans in a pull-to-refresh list, fetched 20 at a time, and opens a user's space
 * page when a row is tapped. pageNum is the only paging state: onRefresh resets it to 1,
 * onLoadMore raises it, and getFansListUser sends it. When a later page comes back empty or fails,
 * onSuccess and onFailure step it back, so the next pull asks for the same page again. The list
 * and a hint text swap visibility depending on whether the adapter holds rows, and refresh and
 * load-more requests are delayed by one second on a Handler.
 */
package com.app.lookUI.activity;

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
import com.app.entity.model.FansUser;
import com.app.entity.model.User;
import com.app.entity.request.FanslistRequest;
import com.app.entity.response.FanslistResponse;
import com.app.lookUI.LookBaseActivity;
import com.app.lookUI.adapter.FansListViewAdapter;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.date.DateUtils;
import com.base.util.LogUtil;
import com.base.util.callback.HttpCallback;
import com.base.widget.LoadingDialog;
import com.base.widget.pullrefresh.TowHeadRefreshListView;

import java.util.List;

public class FanslistActivity extends LookBaseActivity implements View.OnClickListener, HttpCallback, TowHeadRefreshListView.RefreshListener {

    // -------------------------------- 定义控件变量 -------------------------------
    private TextView tv_fans_list_hint;
    private TowHeadRefreshListView lv_fans_list_view;

    // -------------------------------- 定义变量 -------------------------------
    private int pageNum = 1;// 分页
    private static final int PAGE_SIZE = 20;// 分页单页数量

    private FansListViewAdapter fansListViewAdapter;// 粉丝列表
    /**
     * Used only to delay refresh and load-more requests; onDestroy clears its queue.
     */
    private Handler handler = new Handler() {
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setIsInitViewShowMenu(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fanslist_layout);
        ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.action_bar_fragment);
        actionBarFragment.setLeftBtn(R.drawable.btn_back_selector, new ActionBarFragment.OnActionBarClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        actionBarFragment.setTitleName("我的粉丝");

        tv_fans_list_hint = (TextView) findViewById(R.id.tv_fans_list_hint);
        lv_fans_list_view = (TowHeadRefreshListView) findViewById(R.id.lv_fans_list_view);
        if (fansListViewAdapter == null) {
            fansListViewAdapter = new FansListViewAdapter(this);
        }
        lv_fans_list_view.setAdapter(fansListViewAdapter);
        // Load-more starts off and is turned on only after a full page of PAGE_SIZE rows arrives.
        lv_fans_list_view.setPullLoadEnable(false);
        lv_fans_list_view.setPullRefreshEnable(true);
        lv_fans_list_view.setXListViewListener(this);
        lv_fans_list_view.setRefreshTime(DateUtils.formatCurrentTime("yyyy-MM-dd HH:mm"));

        // ----------- 列表项点击事件 ----------
        lv_fans_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped row's user comes from the ViewHolder stored as the view's tag. If the
                // tag is missing or is not a ViewHolder, the exception is swallowed, userBase
                // stays null, and nothing opens.
                User userBase = null;
                try {
                    FansListViewAdapter.ViewHolder viewHolder = (FansListViewAdapter.ViewHolder) view.getTag();
                    userBase = viewHolder.user;
                } catch (Exception e) {
                }

                if (userBase != null) {
                    Intent intent = new Intent(FanslistActivity.this, SpaceInfoActivity.class);
                    // Passed under the key "userBase" for SpaceInfoActivity to read.
                    intent.putExtra("userBase", userBase);
                    startActivity(intent);
                }

            }
        });
        // ----------- 获取粉丝列表 ------------
        lv_fans_list_view.setVisibility(View.GONE);
        // Both views start hidden, so neither an empty list nor a hint shows until the first reply
        // decides which one to reveal.
        tv_fans_list_hint.setVisibility(View.GONE);
        pageNum = 1;
        getFansListUser();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    // -------------------------- 粉丝列表 -----------------------------
    /**
     * 获取粉丝列表
     */
    private void getFansListUser() {
        // Sends the current pageNum with PAGE_SIZE, so callers must set pageNum first.
        FanslistRequest fanslistRequest = new FanslistRequest(pageNum, PAGE_SIZE);
        RequestManager.getInstance().getFansList(fanslistRequest, FanslistResponse.class, this);
    }

    // --------------------------------- 网络请求 --------------------------------
    @Override
    public void onSuccess(String apiName, Object obj) {
        dismissLoadingDialog();
        // The indicators are stopped for every reply before the path is checked.
        onLoadFinish();
        if ("/user/getFansList".equals(apiName)) {// 粉丝列表
            if (obj != null && obj instanceof FanslistResponse) {
                FanslistResponse fanslistResponse = (FanslistResponse) obj;
                if (fanslistResponse == null) {
                    if (isHaveData()) {
                        onLoadFinish();
                        lv_fans_list_view.setVisibility(View.VISIBLE);
                        tv_fans_list_hint.setVisibility(View.GONE);
                    } else {
                        lv_fans_list_view.setVisibility(View.GONE);
                        tv_fans_list_hint.setText("网络异常，稍后重试");
                        tv_fans_list_hint.setVisibility(View.VISIBLE);
                    }
                    AppUtils.showToast("加载失败");
                } else {// 数据获取成功
                    // Page 1 means a first load or a refresh, so old rows are cleared before this
                    // page is added.
                    if (pageNum == 1) {
                        fansListViewAdapter.clearData();
                    }

                    if (fanslistResponse != null) {
                        List<FansUser> listUser = fanslistResponse.getFansList();
                        // An empty page after rows were already shown means the end was reached:
                        // load-more is switched off and pageNum steps back. For example, with 40
                        // fans page 3 comes back empty and pageNum returns to 2. With no rows at
                        // all, the hint "暂无粉丝" is shown instead.
                        if (listUser == null || listUser.size() == 0) {// 无粉丝数据
                            if (isHaveData()) {
                                AppUtils.showToast("加载完成");
                                lv_fans_list_view.setPullLoadEnable(false);
                                onLoadFinish();
                            } else {
                                lv_fans_list_view.setVisibility(View.GONE);
                                tv_fans_list_hint.setText("暂无粉丝");
                                tv_fans_list_hint.setVisibility(View.VISIBLE);
                            }
                            if (pageNum > 1) {
                                pageNum--;
                            }
                        } else {// 正常加载数据
                            fansListViewAdapter.setData(listUser);
                            fansListViewAdapter.notifyDataSetChanged();
                            lv_fans_list_view.setVisibility(View.VISIBLE);
                            tv_fans_list_hint.setVisibility(View.GONE);
                            // A full page means more may follow. With 45 fans, pages 1 and 2
                            // return 20 rows each and keep load-more on, while page 3 returns 5
                            // rows and turns it off.
                            if (listUser.size() == PAGE_SIZE) {// 可以加载更多
                                lv_fans_list_view.setPullLoadEnable(true);
                            } else {
                                lv_fans_list_view.setPullLoadEnable(false);
                            }
                        }
                    } else {
                        if (pageNum > 1) {
                            pageNum--;
                        }
                        LogUtil.d("Test", "onSuccess--object--null");

                        lv_fans_list_view.setVisibility(View.GONE);
                        tv_fans_list_hint.setText("网络异常，稍后重试");
                        tv_fans_list_hint.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onResponeStart(String apiName) {
        if ("/user/getFansList".equals(apiName)) {// 获取粉丝
            // The dialog is shown only for the first load into an empty list; once rows are on
            // screen, the list's own refresh or load-more indicator is the only sign of work.
            if (!isHaveData()) {
                showLoadingDialog("加载中...");
            }
        }
        // Any current loading dialog gets a back-press hook that cancels the request for this
        // apiName.
        LoadingDialog loadingDialog = getLoadingDialog();
        if (loadingDialog != null) {
            loadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
                @Override
                public void onBackCancel(DialogInterface dialog) {
                    RequestManager.getInstance().cancelTask(FanslistActivity.this, apiName);
                }
            });
        }
    }

    @Override
    public void onFailure(String apiName, Throwable error, int errorNo, String strMsg) {
        dismissLoadingDialog();
        // Rows stay on screen if any were loaded, otherwise the network hint is shown. pageNum
        // steps back so the failed page is requested again on the next load-more.
        if ("/user/getFansList".equals(apiName)) {
            onLoadFinish();
            if (isHaveData()) {
                lv_fans_list_view.setVisibility(View.VISIBLE);
                tv_fans_list_hint.setVisibility(View.GONE);
            } else {
                lv_fans_list_view.setVisibility(View.GONE);
                tv_fans_list_hint.setText("网络异常，稍后重试");
                tv_fans_list_hint.setVisibility(View.VISIBLE);
            }
            AppUtils.showToast("获取失败");
            if (pageNum > 1) {
                pageNum--;
            }
        }
    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    // ------------------------- activity 生命周期 ， next , pause, destory ... ----------
    @Override
    protected void onDestroy() {
        // Drops pending delayed runnables so that no request is sent after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // ------------------- 实现下拉刷新 -------------------
    @Override
    public void onRefresh() {
        LogUtil.d("Test", "onRefresh");
        // If AppUtils.isFastClick reports a repeat within 1000 ms, the refresh indicator is
        // stopped and nothing is sent; otherwise page 1 is requested one second later.
        if (!AppUtils.isFastClick(1000L)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onLoadFinish();
                    pageNum = 1;
                    getFansListUser();
                }
            }, 1000L);
        } else {
            lv_fans_list_view.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        if (!AppUtils.isFastClick(1000L)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // pageNum is raised only when the delayed runnable runs, so a load-more turned
                    // away by isFastClick leaves it unchanged.
                    pageNum++;
                    LogUtil.d("Test", "我的粉丝，加载更多-pageNum:" + pageNum);
                    getFansListUser();
                }
            }, 1000L);
        } else {
            lv_fans_list_view.stopLoadMore();
        }
    }

    private void onLoadFinish() {
        // Stops both indicators and stamps the refresh time with the current minute.
        if (lv_fans_list_view != null) {
            lv_fans_list_view.stopRefresh();
            lv_fans_list_view.stopLoadMore();
            lv_fans_list_view.setRefreshTime(DateUtils.formatCurrentTime("yyyy-MM-dd HH:mm"));
        }
    }

    private boolean isHaveData() {
        // True only when the adapter exists and holds at least one row. Replies use this to decide
        // whether to show the list or the hint.
        if (fansListViewAdapter == null || fansListViewAdapter == null || fansListViewAdapter.getCount() == 0) {
            return false;
        } else {
            return true;
        }
    }

}
