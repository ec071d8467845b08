package com.base.location;

import com.baidu.location.BDLocation;

/**
 * Told of each location fix of the application's location client.
 */
public interface RequestCallback {

	void update(BDLocation location);
}
