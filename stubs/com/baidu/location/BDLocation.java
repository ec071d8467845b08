/*
 * Stand-in for Baidu's location SDK (not served): one location fix. What the stand-in does not
 * know (street, city code, network type) is null, as when the SDK has no such detail.
 */
package com.baidu.location;

public class BDLocation {
    /** The SDK's type of a fix found through the network. */
    private static final int TYPE_NETWORK_LOCATION = 161;

    private final String province;
    private final String city;
    private final String district;
    private final double latitude;
    private final double longitude;

    BDLocation(String province, String city, String district, double latitude, double longitude) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddrStr() {
        // A city that is its own province (as 北京市) is named once.
        return province + (city.equals(province) ? "" : city) + district;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return null;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return null;
    }

    public String getStreetNumber() {
        return null;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres; unknown here. */
    public float getRadius() {
        return 0f;
    }

    /** The mobile operator; 0 is unknown. */
    public int getOperators() {
        return 0;
    }

    public int getLocType() {
        return TYPE_NETWORK_LOCATION;
    }

    public String getNetworkLocationType() {
        return null;
    }
}
