/*
 * Stand-in for the Google Maps SDK (play-services-maps), whose map is drawn by the Google Play
 * services app that this host lacks. It keeps the markers and camera it is given; it draws no map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** A null target or a zero zoom keeps that part of the current camera. */
    CameraUpdate applyTo(CameraUpdate current) {
        if (current == null) {
            return this;
        }
        return new CameraUpdate(target != null ? target : current.target, zoom != 0 ? zoom : current.zoom);
    }
}
