package com.app.event;

/**
 * 刷新消息盒子的广告
 */
public class RefreshMsgBoxAdvertEvent {
}
