package com.app.entity.request;

import com.base.util.callback.RequestParams;

import java.io.InputStream;

/**
 * 发送语音消息: the multipart params of /msg/sendVoiceMsg (time, size, the receiver's uid and the
 * voice file), built when the request is made, as DriftSendVoiceRequest does.
 */
public class SendVoiceMsgRequest {
    private final InputStream file;
    private final RequestParams params = new RequestParams();

    public SendVoiceMsgRequest(long time, String uid, long size, InputStream file, String suffix) {
        this.file = file;
        params.addParam("time", String.valueOf(time));
        params.addParam("size", String.valueOf(size));
        params.addParam("uid", uid);
        params.addFile("file", file, System.currentTimeMillis() + "." + suffix);
    }

    public InputStream getFile() {
        return file;
    }

    public RequestParams getParams() {
        return params;
    }
}
