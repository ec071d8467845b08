/*
 * Chat message model that the project's ORM maps to table db_message, with id as the key column.
 * It carries the sender, the receiver, a type code, text or media addresses, timing and display
 * hints, and a send state taken from the constants below. Identity rests on id: when id is set,
 * equals and hashCode both use it, and when it is empty both fall back to object identity, so the
 * two stay consistent. clone gives a shallow copy that keeps the same id, so a clone compares
 * equal to its source.
 */
package com.app.entity.model;

import com.base.util.db.orm.annotation.Id;
import com.base.util.db.orm.annotation.Table;
import com.base.util.text.StringUtils;

import java.io.Serializable;

/**
 * 聊天消息
 */
@Table(name = "db_message")
public class Message implements Serializable, Cloneable {
    /**
     * Unlike the other models, this class has its own serialVersionUID value.
     */
    private static final long serialVersionUID = 3854531427023969132L;

    /**
     * These are the values for sendType. A new Message starts as SEND_SUCCESS, so code that tracks
     * an outgoing message has to set SEND_LAODING explicitly.
     */
    public static final int SEND_LAODING = 1;
    public static final int SEND_SUCCESS = 2;
    public static final int SEND_FAILURE = 3;
    /**
     * This is a fourth send state, kept separate from SEND_FAILURE so the two can be told apart.
     */
    public static final int SEND_FAILURE_NOPAY = 4;
    /**
     * 消息的唯一标记
     */
    @Id(column = "id")
    private String id;
    /**
     * 发送人ID
     */
    private String sendUserId;
    /**
     * 接收人ID
     */
    private String receiUserId;
    /**
     * 消息类型
     */
    private int msgType;
    /**
     * 消息内容
     */
    private String content;
    /**
     * 图片文件地址
     */
    private String imageUrl;
    /**
     * 图片缩略文件
     */
    private String thumbnailUrl;
    /**
     * 语音文件地址
     */
    private String voiceUrl;
    /**
     * 语音时长
     */
    private long voiceTime;
    /**
     * 视频文件地址
     */
    private String videoUrl;
    /**
     * 消息时间
     */
    private String sendTime;
    /**
     * 提示信息
     */
    private String msgHint;
    /**
     * 是否是招呼消息
     */
    private String isSayHelloMsg;
    /**
     * 与聊天用户的的距离
     */
    private String distance;
    /**
     * 是否是位置类型的文本消息
     */
    private boolean isLocationText = false;
    /**
     * 上一次信息时间
     */
    private String previousTime;
    /**
     * 聊天用户ID
     */
    private String chatUid;
    /**
     * 用户信息
     */
    private User userView;
    /**
     * 用户信息json数据
     */
    private String userViewJson;
    /**
     * 语音是否未读
     */
    private boolean isAudioUnread = true;
    /**
     * 发送类型
     */
    private int sendType = SEND_SUCCESS;


    public String getChatUid() {
        return chatUid;
    }

    public void setChatUid(String chatUid) {
        this.chatUid = chatUid;
    }

    public User getUserView() {
        return userView;
    }

    public void setUserView(User userView) {
        this.userView = userView;
    }

    public String getUserViewJson() {
        return userViewJson;
    }

    public void setUserViewJson(String userViewJson) {
        this.userViewJson = userViewJson;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
    }

    public String getReceiUserId() {
        return receiUserId;
    }

    public void setReceiUserId(String receiUserId) {
        this.receiUserId = receiUserId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public long getVoiceTime() {
        return voiceTime;
    }

    public void setVoiceTime(long voiceTime) {
        this.voiceTime = voiceTime;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getMsgHint() {
        return msgHint;
    }

    public void setMsgHint(String msgHint) {
        this.msgHint = msgHint;
    }

    public String getIsSayHelloMsg() {
        return isSayHelloMsg;
    }

    public void setIsSayHelloMsg(String isSayHelloMsg) {
        this.isSayHelloMsg = isSayHelloMsg;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public boolean isLocationText() {
        return isLocationText;
    }

    public void setLocationText(boolean isLocationText) {
        this.isLocationText = isLocationText;
    }

    public String getPreviousTime() {
        return previousTime;
    }

    public void setPreviousTime(String previousTime) {
        this.previousTime = previousTime;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public boolean isAudioUnread() {
        return isAudioUnread;
    }

    public void setAudioUnread(boolean isAudioUnread) {
        this.isAudioUnread = isAudioUnread;
    }

    /**
     * Compares messages by id alone when this message has one, so two objects with id "m1" but
     * different content are equal. Anything that is not a Message falls through to identity
     * comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Message) {
            Message mChatMessage = (Message) o;
            // When this message's id is empty by StringUtils.isEmpty, only the same object counts
            // as equal. This keeps unsaved messages distinct from one another.
            if (StringUtils.isEmpty(id))
                return super.equals(o);
            else
                return id.equals(mChatMessage.getId());

        } else {
            return super.equals(o);
        }
    }

    /**
     * Object.clone copies fields shallowly, so the copy shares the original's userView and
     * strings. Changing fields of the copy's User also changes the original's. Because the class
     * implements Cloneable, super.clone does not throw here.
     */
    @Override
    public Message clone() throws CloneNotSupportedException {
        Message o = (Message) super.clone();
        return o;
    }


    /**
     * Matches equals: a hash based on id when id is present, and the identity hash otherwise.
     * Changing id after the message is placed in a HashSet or HashMap puts it in the wrong bucket,
     * and lookups then miss it.
     */
    @Override
    public int hashCode() {
        if (StringUtils.isEmpty(id))
            return super.hashCode();
        return id.hashCode();
    }
}
