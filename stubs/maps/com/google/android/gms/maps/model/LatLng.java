/*
 * Stand-in for the Google Maps SDK (play-services-maps), whose map is drawn by the Google Play
 * services app that this host lacks. It keeps the markers and camera it is given; it draws no map.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
