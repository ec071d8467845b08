/*
 * Shows a paged list of received gifts loaded from the "/gift/getGiftBoxs" API, 20 rows per page.
 * onCreate wires up the list, hides both the list and the hint text, and requests page 1; the
 * answer comes back through the HttpCallback methods, which decide between showing rows, a hint or
 * an error toast. Pull-to-refresh sets pageNum to 1 and load-more adds one to it, each inside a
 * post delayed by one second on the shared handler. When a later page comes back empty or fails,
 * pageNum is moved back by one, so the next load-more asks for the same page again. Tapping a row
 * opens GiftReceiveDetailActivity with that row's sender user id.
 */
package com.app.lookUI.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.app.AppResources.DrawableRes;
import com.app.AppResources.IdRes;
import com.app.AppResources.LayoutRes;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.entity.model.GiftReceive;
import com.app.entity.request.PagingRequest;
import com.app.entity.response.GiftReceiveListResponse;
import com.app.lookUI.LookBaseActivity;
import com.app.lookUI.adapter.GiftReceiveListAdapter;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.LogUtil;
import com.base.util.date.DateUtils;
import com.base.util.callback.HttpCallback;
import com.base.widget.LoadingDialog;
import com.base.widget.pullrefresh.TowHeadRefreshListView;

import java.util.List;

/**
 * 收到礼物列表
 */
public class GiftReceiveListActivity extends LookBaseActivity implements View.OnClickListener,HttpCallback,TowHeadRefreshListView.RefreshListener{

    /**
     * Also used as the last-page test: a response with exactly this many rows turns load-more on,
     * and any shorter response turns it off.
     */
    private static final int PAGE_SIZE = 20;
    private TextView tv_gift_receive_list_hint;
    private TowHeadRefreshListView lv_gift_receive_list_view;
    private GiftReceiveListAdapter giftReceiveListAdapter;
    /**
     * One-based page index sent in each PagingRequest; a successful answer while it is 1 clears
     * the adapter first.
     */
    private int pageNum = 1;
    /**
     * Only used to delay refresh and load-more requests; its pending posts are removed in
     * onDestroy.
     */
    private Handler handler = new Handler(){};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base onCreate runs.
        setIsInitViewShowMenu(false);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_gift_receive_layout);
        
        ActionBarFragment fragment = (ActionBarFragment) getSupportFragmentManager()
                .findFragmentById(IdRes.action_bar_fragment);
        fragment.setLeftButton(DrawableRes.btn_back_selector, new ActionBarFragment.OnActionBarClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fragment.setTitle("收到礼物");
        tv_gift_receive_list_hint = (TextView) findViewById(IdRes.tv_gift_receive_list_hint);
        lv_gift_receive_list_view = (TowHeadRefreshListView) findViewById(IdRes.lv_gift_receive_list_view);
        if(giftReceiveListAdapter == null) {
            giftReceiveListAdapter = new GiftReceiveListAdapter(this);
        }
        lv_gift_receive_list_view.setAdapter(giftReceiveListAdapter);
        // Load-more stays off until onSuccess receives a full page.
        lv_gift_receive_list_view.setPullLoadEnable(false);
        lv_gift_receive_list_view.setPullRefreshEnable(true);
        lv_gift_receive_list_view.setXListViewListener(this);
        lv_gift_receive_list_view.setRefreshTime(DateUtils.formatCurrentTime("yyyy-MM-dd HH:mm"));
        lv_gift_receive_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // The row's GiftReceive comes from the ViewHolder stored in the row view's tag;
                // any exception from the tag lookup or the cast leaves it null, and the tap then
                // does nothing.
                GiftReceive giftReceive = null;
                try {
                    giftReceive = ((GiftReceiveListAdapter.ViewHolder)view.getTag()).giftReceive;
                }catch(Exception e) {}
                if(giftReceive != null) {
                    Intent intent = new Intent(GiftReceiveListActivity.this, GiftReceiveDetailActivity.class);
                    intent.putExtra("sendUserId", giftReceive.getUserId());
                    startActivity(intent);
                }
            }
        });
        // Both views stay hidden until the first response decides which one to show.
        lv_gift_receive_list_view.setVisibility(View.GONE);
        tv_gift_receive_list_hint.setVisibility(View.GONE);
        pageNum = 1;
        getGiftReceiveList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Sends whatever page pageNum holds, so callers must set pageNum first; the reply arrives in
     * onSuccess or onFailure with this activity as the callback.
     */
    private void getGiftReceiveList() {
        PagingRequest request = new PagingRequest(pageNum, PAGE_SIZE);
        RequestManager.getInstance().getGiftBoxes(request, GiftReceiveListResponse.class, this);
    }
    
    @Override
    public void onSuccess(String apiName, Object result) {
        // The dialog and the pull indicators are stopped for every API name, before the name is
        // checked.
        dismissLoadingDialog();
        onLoadFinish();
        if("/gift/getGiftBoxs".equals(apiName)) {
            if(result != null && result instanceof GiftReceiveListResponse) {
                GiftReceiveListResponse response = (GiftReceiveListResponse) result;
                if(response == null) {
                    loadError("加载失败，稍后重试");
                }else{
                    if(pageNum == 1) {
                        // A page-1 answer comes from the first load or a refresh, so the old rows
                        // are dropped before the new ones are set.
                        giftReceiveListAdapter.clearData();//下拉刷新清空数据
                    }
                    if(response != null) {
                        List<GiftReceive> giftReceiveList = response.getGiftBoxViews();
                        // Empty page: if rows are already shown, a toast is shown and load-more is
                        // turned off; if none are, the list is hidden and the "no gifts yet" hint
                        // is shown instead.
                        if(giftReceiveList == null || giftReceiveList.size() == 0) {
                            if(isHaveData()) {
                                AppUtils.showToast("加载完成");
                                lv_gift_receive_list_view.setPullLoadEnable(false);
                            }else{
                                lv_gift_receive_list_view.setVisibility(View.GONE);
                                tv_gift_receive_list_hint.setText("暂未收到礼物");
                                tv_gift_receive_list_hint.setVisibility(View.VISIBLE);
                                
                            }
                            // Example: load-more moved pageNum from 2 to 3 and page 3 is empty, so
                            // pageNum goes back to 2 and the next load-more asks for page 3 again.
                            if(pageNum > 1) {
                                pageNum -= 1;
                            }
                        }else{
                            giftReceiveListAdapter.setData(giftReceiveList);
                            giftReceiveListAdapter.notifyDataSetChanged();
                            lv_gift_receive_list_view.setVisibility(View.VISIBLE);
                            tv_gift_receive_list_hint.setVisibility(View.GONE);
                            // Example: 20 rows turn load-more on; 13 rows mean this was the last
                            // page, so it is turned off.
                            if(giftReceiveList.size() == PAGE_SIZE) {//一页显示20条数据，如果小于20条数据表示已经是最后一页
                                lv_gift_receive_list_view.setPullLoadEnable(true);
                            }else{
                                lv_gift_receive_list_view.setPullLoadEnable(false);
                            }
                        }
                    }else{
                        loadError("加载失败，稍后重试");
                    }
                }
            }else{
                loadError("加载失败，稍后重试");
            }
        }
    }

    @Override
    public void onResponeStart(final String apiName) {
        if("/gift/getGiftBoxs".equals(apiName)) {
            // The blocking dialog appears only while the list is empty; a refresh over existing
            // rows shows only the pull header.
            if(!isHaveData()) {
                showLoadingDialog("加载中...");
            }
        }
        // The back-cancel hook is attached to whatever dialog the base class returns, even for
        // other APIs; pressing back cancels the request named apiName for this activity.
        LoadingDialog loadingDialog = getLoadingDialog();
        if(loadingDialog != null) {
            loadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
                
                @Override
                public void onBackCancel(DialogInterface dialog) {
                    RequestManager.getInstance().cancelTask(GiftReceiveListActivity.this, apiName);
                }
            });
        }
    }

    @Override
    public void onLoading(String apiName, long total, long current) {
        
    }

    @Override
    public void onFailure(String apiName, Throwable error, int errorNo,String strMsg) {
        // The dialog is closed for any failing API, but the list indicators and the error handling
        // apply only to the gift list request.
        dismissLoadingDialog();
        if("/gift/getGiftBoxs".equals(apiName)) {
            onLoadFinish();
            loadError("加载失败，稍后重试");
        }
    }
    
    /**
     * Does nothing until the list view is bound. Otherwise it keeps existing rows visible, or
     * shows the network hint when there are none, then rolls pageNum back by one when it is above
     * 1 so a failed load-more page is retried, and finally shows mess as a toast.
     */
    private void loadError(String mess) {
        if(lv_gift_receive_list_view != null) {
            if(isHaveData()) {
                lv_gift_receive_list_view.setVisibility(View.VISIBLE);
                tv_gift_receive_list_hint.setVisibility(View.GONE);
            }else{
                lv_gift_receive_list_view.setVisibility(View.GONE);
                tv_gift_receive_list_hint.setText("网络异常，稍后重试");
                tv_gift_receive_list_hint.setVisibility(View.VISIBLE);
            }
            if(pageNum > 1) {
                pageNum -= 1;
            }
            AppUtils.showToast(mess);
        }
    }
    
    @Override
    protected void onDestroy() {
        // Drops any pending delayed refresh or load-more, so no request is sent after the activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        LogUtil.log("Test", "onRefresh");
        // When AppUtils.isFastClick(1000) flags a repeat, the header is stopped at once and no
        // request is sent.
        if(AppUtils.isFastClick(1000)){
            lv_gift_receive_list_view.stopRefresh();
            return;
        }
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                // pageNum is reset inside the runnable, so it changes only when the request really
                // goes out, one second later.
                pageNum = 1;
                getGiftReceiveList();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        if(AppUtils.isFastClick(1000)){
            lv_gift_receive_list_view.stopLoadMore();
            return;
        }
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                // Incremented just before the request; onSuccess and loadError undo this if the
                // page comes back empty or fails.
                pageNum += 1;
                getGiftReceiveList();
            }
        }, 1000);
    }
    
    /**
     * Stops both the refresh and the load-more indicator, because a response does not say which
     * gesture started it, then stamps the current time on the header.
     */
    private void onLoadFinish() {
        if(lv_gift_receive_list_view != null) {
            lv_gift_receive_list_view.stopRefresh();
            lv_gift_receive_list_view.stopLoadMore();
            lv_gift_receive_list_view.setRefreshTime(DateUtils.formatCurrentTime("yyyy-MM-dd HH:mm"));
        }
    }
    
    /**
     * True only when the adapter exists and holds at least one row.
     */
    private boolean isHaveData() {
        return giftReceiveListAdapter != null && giftReceiveListAdapter != null && giftReceiveListAdapter.getCount() != 0;
    }
}
