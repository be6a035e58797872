/*
 * Stand-in for the Google Maps Android API (com.google.android.gms:play-services-maps): its
 * renderer needs Google Play services on a device, and the one served release is built on
 * AndroidX, which cannot sit beside support library 28. Only the members this app calls; the
 * "map" is a list of its markers.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Draws into the vertical list that SupportMapFragment shows: the first line names the area the
 * camera was moved to, and each added marker gets a line with its title. Tapping that line is a
 * click on the marker.
 */
public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final LinearLayout markerList;
    private final TextView cameraLine;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap(LinearLayout markerList) {
        this.markerList = markerList;
        cameraLine = new TextView(markerList.getContext());
        cameraLine.setPadding(16, 16, 16, 16);
        markerList.addView(cameraLine);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker();
        TextView line = new TextView(markerList.getContext());
        line.setText(options.getTitle());
        line.setTextSize(18);
        line.setPadding(16, 24, 16, 24);
        line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onMarkerClick(marker);
                }
            }
        });
        markerList.addView(line);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        LatLngBounds bounds = update.bounds;
        cameraLine.setText("Kort: " + bounds.southwest.latitude + ", " + bounds.southwest.longitude
                + " - " + bounds.northeast.latitude + ", " + bounds.northeast.longitude);
    }

    /** The list is "loaded" once it has been laid out, so the callback runs after layout. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        markerList.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }
}
