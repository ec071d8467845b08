/*
 * Packages a voice clip for sending. The constructor stores the duration, size, stream and suffix,
 * then registers them on a new RequestParams through addParam and addFile.
 */
package com.app.entity.request;

import com.base.util.callback.RequestParams;

import java.io.InputStream;

public class DriftSendVoiceRequest{
    private long time;//语音时长
    private long size;//语音大小
	private String suffix;
	private InputStream file;
	private RequestParams params = null;
    public DriftSendVoiceRequest(long time, long size, InputStream file, String suffix) {
        this.time = time;
        this.size = size;
        this.file = file;
        this.suffix = suffix;

        // The field initializer has already set params to null, so this branch always runs and a
        // fresh RequestParams is created.
        if (params == null) {
            params = new RequestParams();
        }
        params.addParam("time",String.valueOf(time));
        params.addParam("size",String.valueOf(size));
        // The file name is the clock reading in milliseconds plus the suffix: 1234 with suffix amr
        // gives 1234.amr, and a null suffix gives 1234.null.
        params.addFile("file",file,(System.currentTimeMillis() + "." + suffix));
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public InputStream getFile() {
        return file;
    }

    /**
     * Changes only the field; params keeps whatever the constructor registered.
     */
    public void setFile(InputStream file) {
        this.file = file;
    }

    public RequestParams getParams() {
        return params;
    }

    /**
     * Replaces the whole parameter set, so getParams no longer reflects the constructor arguments.
     */
    public void setParams(RequestParams params) {
        this.params = params;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
