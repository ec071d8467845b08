/*
 * Serializable model of one posted trend. It holds the id and author, the text and an int media
 * type, a list of media views, the comment and praise counts, whether the viewer has praised it,
 * the province, and the publish time. Every member is a plain getter or setter, so counts and
 * flags change only through direct calls, and nothing keeps related fields in step.
 */
package com.app.entity.model;

import java.io.Serializable;
import java.util.List;

/**
 * 动态
 */
public class Trend implements Serializable {
    /**
     * This value is shared with other model classes and checked per class.
     */
    private static final long serialVersionUID = -1155007880480590140L;

    /**
     * 动态ID
     */
    private String id;
    /**
     * 用户
     */
    private User userView;
    /**
     * 动态内容
     */
    private String trendsName;
    /**
     * 动态媒体类型
     */
    private int trendsType;
    /**
     * 动态内容图片或视频
     */
    private List<MediaView> trendsMediaViews;
    /**
     * 评论数量
     */
    private int commentCount;
    /**
     * 点赞数量
     */
    private int praiseCount;
    /**
     * 是否已经点赞
     */
    private int isPraise;
    /**
     * 省份名称
     */
    private String provinceName;
    /**
     * 时间
     */
    private String publishTime;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public User getUserView() {
        return userView;
    }

    public void setUserView(User userView) {
        this.userView = userView;
    }

    public String getTrendsName() {
        return trendsName;
    }

    public void setTrendsName(String trendsName) {
        this.trendsName = trendsName;
    }

    public int getTrendsType() {
        return trendsType;
    }

    public void setTrendsType(int trendsType) {
        this.trendsType = trendsType;
    }

    /**
     * Returns the stored list itself rather than a copy, so adding or removing items through the
     * result changes this trend. The result is null until setTrendsMediaViews runs.
     */
    public List<MediaView> getTrendsMediaViews() {
        return trendsMediaViews;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show
     * through this trend.
     */
    public void setTrendsMediaViews(List<MediaView> trendsMediaViews) {
        this.trendsMediaViews = trendsMediaViews;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    /**
     * Only updates the count. isPraise is not touched, so code that records a praise has to update
     * both fields.
     */
    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getIsPraise() {
        return isPraise;
    }

    /**
     * An int flag that defaults to zero, with no values defined in this class.
     */
    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }
}
