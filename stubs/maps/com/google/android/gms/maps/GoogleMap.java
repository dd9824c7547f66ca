/*
 * Stand-in for the Google Maps SDK (play-services-maps), whose map is drawn by the Google Play
 * services app that this host lacks. It keeps the markers and camera it is given; it draws no map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class GoogleMap {

    private final ArrayList<Marker> markers = new ArrayList<>();
    private CameraUpdate camera;

    public void clear() {
        markers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }
}
