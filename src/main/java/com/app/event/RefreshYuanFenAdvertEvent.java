package com.app.event;

/**
 * 刷新缘分页的广告
 */
public class RefreshYuanFenAdvertEvent {
}
