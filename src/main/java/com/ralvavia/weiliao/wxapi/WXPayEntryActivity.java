/*
 * Activity that the WeChat SDK opens with a payment result. handleIntent parses the intent and
 * calls back onResp on this activity, and the activity then finishes. Only pay responses are acted
 * on, by showing a toast.
 */
package com.ralvavia.weiliao.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.app.common.AppUtils;
import com.app.third.wx.WXConstants;
import com.app.third.wx.WeChatHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's answer to a payment: its result is shown (getPayResultMessage posts the pay-success
 * event for code 0).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, WXConstants.initOkHttp().getPlatform()).handleIntent(getIntent(), this);
        // Finishes at once; the intent was handed to the SDK on the line above.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type are ignored here.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            AppUtils.showToast(WeChatHelper.getInstance(this).getPayResultMessage(resp.errCode));
        }
    }
}
