/*
 * Stand-in for the Google Maps SDK (play-services-maps), whose map is drawn by the Google Play
 * services app that this host lacks. It keeps the markers and camera it is given; it draws no map.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = new View(getActivity());
        v.setBackgroundColor(Color.rgb(200, 220, 200));
        return v;
    }
}
