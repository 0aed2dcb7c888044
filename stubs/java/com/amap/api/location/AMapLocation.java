// Stand-in for the AMap location SDK's AMapLocation, written for this project from its callers.
package com.amap.api.location;

public class AMapLocation {
    private final int errorCode;
    private final String errorInfo;
    private final String city;

    AMapLocation(int errorCode, String errorInfo, String city) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.city = city;
    }

    /** 0 when a position was found. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCity() {
        return city;
    }
}
