/*
 * Stand-in for the Google Maps Android API (com.google.android.gms:play-services-maps): its
 * renderer needs Google Play services on a device, and the one served release is built on
 * AndroidX, which cannot sit beside support library 28. Only the members this app calls; the
 * "map" is a list of its markers.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }
}
