package com.app.event;

/**
 * 关闭页面（切换账号或退出时）
 */
public class FinishActivityEvent {
}
