/*
 * Snapshots one location fix: address parts as text, coordinates as doubles, the accuracy radius
 * as a float, and operator, location type and network type. The single constructor takes all
 * thirteen values in field order, and there are no getters or setters, so this class offers no way
 * to read or change them once built.
 */
package com.app.entity.model;

import java.io.Serializable;

/**
 * 定位信息（取自定位 SDK 的 BDLocation）
 */
public class LocationInfo implements Serializable {
    private static final long serialVersionUID = -1155007880480590140L;
    private String addrStr;
    private String province;
    private String city;
    private String cityCode;
    private String district;
    private String street;
    private String streetNumber;
    private double latitude;
    private double longitude;
    private float radius;
    private int operators;
    private int locType;
    private String networkLocationType;

    public LocationInfo(String addrStr, String province, String city, String cityCode, String district, String street, String streetNumber, double latitude, double longitude, float radius, int operators, int locType, String networkLocationType) {
        this.addrStr = addrStr;
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
        this.district = district;
        this.street = street;
        this.streetNumber = streetNumber;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.operators = operators;
        this.locType = locType;
        this.networkLocationType = networkLocationType;
    }
}
