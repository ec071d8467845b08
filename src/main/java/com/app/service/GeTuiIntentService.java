package com.app.service;

import android.content.Context;

import com.app.api.RequestManager;
import com.app.entity.request.UploadClientIdRequest;
import com.igexin.sdk.GTIntentService;

/**
 * 个推回调服务: the push SDK hands it the device's client id, which is sent to the server
 * (/user/uploadClientId) so that pushes can reach this user.
 */
public class GeTuiIntentService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        RequestManager.getInstance().uploadClientId(new UploadClientIdRequest(clientId));
    }
}
