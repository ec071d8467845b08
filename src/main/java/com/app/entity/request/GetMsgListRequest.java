/*
 * Mutable holder of two id strings used to page a message list; the constructor and setters store
 * them unchecked.
 */
package com.app.entity.request;

public class GetMsgListRequest {
    private String uid;  //会话对象uid
    private String lastMsgId;  //非首次拉取时，需要传递最后一条消息的id

    /**
     * lastMsgId is not checked, so a null passed for a first fetch is kept as given.
     */
    public GetMsgListRequest(String uid, String lastMsgId) {
        this.uid = uid;
        this.lastMsgId = lastMsgId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLastMsgId() {
        return lastMsgId;
    }

    public void setLastMsgId(String lastMsgId) {
        this.lastMsgId = lastMsgId;
    }
}
