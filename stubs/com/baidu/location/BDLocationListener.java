/*
 * Stand-in for Baidu's location SDK (not served): what a LocationClient hands its fixes to.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
