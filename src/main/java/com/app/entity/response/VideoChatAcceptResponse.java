/*
 * Accept result; canTalkTime only matters alongside respCode, which decides whether the call may
 * start.
 */
package com.app.entity.response;

/**
 * 接受视频/语音聊天的结果
 */
public class VideoChatAcceptResponse {
    private int respCode; // 1 可以通话，0 钻石不足，-1 须开通会员
    private int canTalkTime;

    public int getRespCode() {
        return respCode;
    }

    public int getCanTalkTime() {
        return canTalkTime;
    }
}
