/*
 * Activity that the WeChat SDK's result intent opens. handleIntent parses the intent and calls
 * back onReq or onResp on this activity, and the activity then finishes without showing anything.
 * A login response becomes a broadcast. Any other response has its error code turned into a toast
 * message.
 */
package com.ralvavia.weiliao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.common.AppUtils;
import com.app.third.wx.WXConstants;
import com.app.third.wx.WeChatHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's answer to a login or a share: a login's code goes out as the WX_LOGIN broadcast (no code
 * when WeChat refused), a share's result is shown.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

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
        if (resp instanceof SendAuth.Resp) {
            Intent intent = new Intent("com.ralvavia.WX_LOGIN");
            // Only a successful login carries a "code" extra; a receiver sees its absence on a
            // refusal or cancel.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                intent.putExtra("code", ((SendAuth.Resp) resp).code);
            }
            sendBroadcast(intent);
        } else {
            // Every non-login response, a share among them, goes through getShareResultMessage.
            AppUtils.showToast(WeChatHelper.getInstance(this).getShareResultMessage(resp.errCode));
        }
    }
}
