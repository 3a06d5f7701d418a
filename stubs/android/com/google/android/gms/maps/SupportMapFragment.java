/*
 * Stand-in for the Google Maps Android API, a map renderer on Google Play services that no machine
 * here has. It keeps what the app hands it (map type, camera, bounds, zoom preferences, markers,
 * info window adapter, listeners) and draws no map.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** Hands the map to the callback on the main thread's next turn, as the real fragment does. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        View view = getView();
        Runnable ready = new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        };
        if (view != null) view.post(ready);
        else new android.os.Handler(android.os.Looper.getMainLooper()).post(ready);
    }
}
