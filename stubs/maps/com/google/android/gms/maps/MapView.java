// Stand-in for the Google Maps Android SDK, which needs Google Play services on a
// device and never delivers a map here (Robolectric). Only what the app calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    static final int MAP_COLOR = 0xFFDDE8D0;

    private GoogleMap map;

    public MapView(Context context) {
        super(context);
        setBackgroundColor(MAP_COLOR);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(MAP_COLOR);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    // Like a real map it takes the touch, so the views around it see the whole gesture.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (map == null) {
                map = new GoogleMap(this);
            }
            callback.onMapReady(map);
        });
    }
}
