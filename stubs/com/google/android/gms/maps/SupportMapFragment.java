/*
 * Stand-in for the Google Maps Android API (com.google.android.gms:play-services-maps): its
 * renderer needs Google Play services on a device, and the one served release is built on
 * AndroidX, which cannot sit beside support library 28. Only the members this app calls; the
 * "map" is a list of its markers.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a scrolling list that a fresh GoogleMap draws into each time the view is made.
 * getMapAsync hands that map on once the view exists.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout markerList = new LinearLayout(inflater.getContext());
        markerList.setOrientation(LinearLayout.VERTICAL);
        map = new GoogleMap(markerList);
        ScrollView root = new ScrollView(inflater.getContext());
        root.addView(markerList);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        while (!waiting.isEmpty()) {
            waiting.remove(0).onMapReady(map);
        }
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) {
            callback.onMapReady(map);
        } else {
            waiting.add(callback);
        }
    }
}
