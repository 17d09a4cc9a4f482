/*
 * Write-only pair of coordinate strings. With no getters, the values are reachable only through
 * serialization or reflection.
 */
package com.lorlano.smallstore.bean;

public class Location {
    private String latitude;
    private String longtitude;

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongtitude(String longtitude) {
        this.longtitude = longtitude;
    }
}
