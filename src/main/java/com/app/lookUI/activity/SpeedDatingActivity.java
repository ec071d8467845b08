/*
 * Shows the speed-dating menu: an action bar with back and title, and four rows wired to this
 * click listener. As the HttpCallback, onResponeStart lets Back on an open loading dialog cancel
 * the task by apiName. onFailure shows any non-empty message and closes the dialog. onSuccess and
 * onLoading do nothing.
 */
package com.app.lookUI.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.AppResources.DrawableRes;
import com.app.AppResources.IdRes;
import com.app.AppResources.LayoutRes;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.lookUI.LookBaseActivity;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.callback.HttpCallback;
import com.base.util.text.StringUtils;
import com.base.widget.LoadingDialog;

public class SpeedDatingActivity extends LookBaseActivity implements
        View.OnClickListener, HttpCallback {
    private RelativeLayout rv_speed_voice, rv_speed_voice_room,rv_speed_video,rv_speed_video_room;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is passed on as given, so it is null on a first launch.
        onRestoreInstanceState(savedInstanceState);
        setContentView(LayoutRes.speed_dating_layout);
        initView();
    }

    private void initView() {
        ActionBarFragment fragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(IdRes.action_bar_fragment);
        fragment.setLeftButton(DrawableRes.btn_back_selector, new ActionBarFragment.OnActionBarClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        fragment.setTitle("速配");
        rv_speed_voice = (RelativeLayout) findViewById(IdRes.rv_speed_voice);
        rv_speed_voice_room = (RelativeLayout) findViewById(IdRes.rv_speed_voice_room);
        rv_speed_video = (RelativeLayout) findViewById(IdRes.rv_speed_video);
        rv_speed_video_room = (RelativeLayout) findViewById(IdRes.rv_speed_video_room);
        // All four rows share one onClick, which tells them apart by view id.
        rv_speed_voice.setOnClickListener(this);
        rv_speed_voice_room.setOnClickListener(this);
        rv_speed_video.setOnClickListener(this);
        rv_speed_video_room.setOnClickListener(this);
    }


    @Override
    public void onResponeStart(String apiName) {
        // No dialog is shown here; Back is wired only to a dialog that getLoadingDialog already
        // returns, if there is one.
        LoadingDialog lDialog = getLoadingDialog();
        if (null != lDialog) {
            lDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {

                @Override
                public void onBackCancel(DialogInterface dialog) {

                    RequestManager.getInstance().cancelTask(
                            SpeedDatingActivity.this, apiName);

                }
            });

        }
    }


    @Override
    public void onSuccess(String apiName, Object object) {


    }

    @Override
    public void onLoading(String apiName, long progress, long percent) {

    }


    @Override
    public void onFailure(String apiName, Throwable error, int errorNo,
                          String strMsg) {
        // The toast is shown before the dialog is closed, and an empty message skips the toast but
        // still closes the dialog.
        if (!StringUtils.isEmpty(strMsg)) {
            AppUtils.showToast(strMsg);
        }
        dismissLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (IdRes.rv_speed_voice == id || IdRes.rv_speed_voice_room == id || IdRes.rv_speed_video == id || IdRes.rv_speed_video_room != id) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
