// Stand-in for the Google Maps Android SDK, which needs Google Play services on a
// device and never delivers a map here (Robolectric). Only what the app calls.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private static final double MAX_LATITUDE = 85.05112878;

    private final CameraPosition camera;
    private final int viewWidth;
    private final int viewHeight;
    private final double worldSize;

    Projection(CameraPosition camera, int viewWidth, int viewHeight, float density) {
        this.camera = camera;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.worldSize = 256.0 * Math.pow(2.0, camera.zoom) * density;
    }

    /**
     * Plain Web Mercator math around the camera target and view centre, with no bearing or tilt;
     * the real SDK's projection follows the rendered map's rotation and tilt.
     */
    public Point toScreenLocation(LatLng latLng) {
        double x = worldX(latLng) - worldX(camera.target) + viewWidth / 2.0;
        double y = worldY(latLng) - worldY(camera.target) + viewHeight / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    private double worldX(LatLng latLng) {
        return (latLng.longitude + 180.0) / 360.0 * worldSize;
    }

    private double worldY(LatLng latLng) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latLng.latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }
}
