/*
 * Stand-in for the Google Maps Android API (com.google.android.gms:play-services-maps): its
 * renderer needs Google Play services on a device, and the one served release is built on
 * AndroidX, which cannot sit beside support library 28. Only the members this app calls; the
 * "map" is a list of its markers.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * The area a camera move shows.
 */
public final class CameraUpdate {

    final LatLngBounds bounds;

    CameraUpdate(LatLngBounds bounds) {
        this.bounds = bounds;
    }
}
