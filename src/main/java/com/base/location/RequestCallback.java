package com.base.location;

import com.baidu.location.BDLocation;

/**
 * 定位回调: gets each location the app's location client finds (BaseApplication.addListener).
 */
public interface RequestCallback {
	void update(BDLocation location);
}
