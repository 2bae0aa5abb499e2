// Stand-in for the Google Maps Android SDK, which needs Google Play services on a
// device and never delivers a map here (Robolectric). Only what the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final boolean keepZoom;

    CameraUpdate(LatLng target, float zoom, boolean keepZoom) {
        this.target = target;
        this.zoom = zoom;
        this.keepZoom = keepZoom;
    }

    CameraPosition apply(CameraPosition current) {
        return new CameraPosition(target, keepZoom ? current.zoom : zoom);
    }
}
