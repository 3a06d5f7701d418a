/*
 * Stand-in for the Google Maps Android API, a map renderer on Google Play services that no machine
 * here has. It keeps what the app hands it (map type, camera, bounds, zoom preferences, markers,
 * info window adapter, listeners) and draws no map.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
