/*
 * Satellite map fragment. Once the map is ready it centers on a fixed point, draws the markers
 * supplied by a host activity that implements MapDataProvider, and fits and confines the camera to
 * them. Each marker carries its model as its tag, so an info-window click on a tappa marker goes
 * to the host's goToTappa and one on a category marker to goTo, both through CustomMapView. After
 * setup it asks for fine location permission through EasyPermissions, and a grant, whether
 * immediate or later, turns on the my-location layer.
 */
package com.minotec.ortobotanicopd.map

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.minotec.ortobotanicopd.R
import com.minotec.ortobotanicopd.utilities.Categoria
import com.minotec.ortobotanicopd.utilities.Percorso

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Default camera center, the final view when the host supplies no markers.
 */
const val MAP_CENTER_LAT = 45.3991902
const val MAP_CENTER_LON = 11.880616
private const val MAP_ZOOM_DEFAULT = 17F
private const val PERMISSION_REQUEST_LOCATION = 123

class CustomMapFragment : SupportMapFragment(), OnMapReadyCallback {

    /**
     * Kept so enableUserLocation can reach the map after setup; while it is null, enabling
     * location does nothing.
     */
    private var _googleMap: GoogleMap? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The map arrives later in onMapReady, with this fragment as the callback.
        getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        _googleMap = googleMap
        googleMap.mapType = GoogleMap.MAP_TYPE_SATELLITE
        // Hides the built-in buttons; the location dot itself can still show once enabled.
        googleMap.uiSettings.apply {
            isMapToolbarEnabled = false
            isZoomControlsEnabled = false
            isCompassEnabled = false
            isMyLocationButtonEnabled = false
        }
        googleMap.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(MAP_CENTER_LAT, MAP_CENTER_LON),
                MAP_ZOOM_DEFAULT
            )
        )
        // A host that is not a MapDataProvider gets the centered map with no markers and no zoom
        // limit.
        activity?.let { activity ->
            if (activity is MapDataProvider) {
                val mapMarkerModelList = activity.getMapMarkerModelList()
                renderMarkers(activity, googleMap, mapMarkerModelList)
                if (mapMarkerModelList.isNotEmpty()) {
                    val boundsBuilder = LatLngBounds.Builder()
                    mapMarkerModelList.forEach { markerModel -> boundsBuilder.include(markerModel.latLng) }
                    val bounds = boundsBuilder.build()
                    // The bounds view replaces the default center, with 100 pixels of padding kept
                    // between the markers and the map edge.
                    googleMap.moveCamera(
                        CameraUpdateFactory.newLatLngBounds(bounds, 100)
                    )
                    // Keeps the camera's center inside the marker bounds, so the user cannot pan
                    // away from the markers.
                    googleMap.setLatLngBoundsForCameraTarget(bounds)
                }
                // Reads the zoom after any fit, so zoom-out stops two levels below it, e.g. 17
                // allows down to 15.
                googleMap.setMinZoomPreference(googleMap.cameraPosition.zoom - 2)
            }
        }

        // Runs after _googleMap is set, so a grant that is already present can enable location at
        // once.
        requestLocationPermission()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing the result to EasyPermissions lets it call the method annotated with this
        // request code again once access is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * On the repeat call after a grant, hasPermissions is true and location is turned on;
     * context!! throws if the fragment is detached.
     */
    @SuppressLint("MissingPermission")
    @AfterPermissionGranted(PERMISSION_REQUEST_LOCATION)
    private fun requestLocationPermission() {
        if (EasyPermissions.hasPermissions(
                context!!,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            )) {
            enableUserLocation()
        } else {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.location_rationale),
                PERMISSION_REQUEST_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            )
        }
    }

    @SuppressLint("MissingPermission")
    fun enableUserLocation() {
        _googleMap?.isMyLocationEnabled = true
    }

    private fun renderMarkers(
        activity: Activity,
        googleMap: GoogleMap,
        mapMarkerModelList: List<MapMarkerModel>
    ) {
        googleMap.setInfoWindowAdapter(CustomMapInfoWindow(activity))
        // The adapter and click listener are set before markers are added; a tag of any other
        // type, or no tag, falls through the when with no action.
        googleMap.setOnInfoWindowClickListener { marker ->
            val markerTag = marker.tag
            when {
                markerTag is PiantaMapMarkerModel -> {
                    // No action for plant markers
                }
                markerTag is TappaMapMarkerModel -> {
                    goToTappa(markerTag.categoria, markerTag.indexOfTappa)
                }
                markerTag is CategorisMapMarkerModel -> {
                    goTo(markerTag.percorso, markerTag.index)
                }
            }
        }
        mapMarkerModelList.forEach { mapMarkerModel ->
            val marker = googleMap.addMarker(
                MarkerOptions()
                    .position(mapMarkerModel.latLng)
                    .title(mapMarkerModel.title)
                    .icon(BitmapDescriptorFactory.fromBitmap(mapMarkerModel.markerIcon))
            )
            // The tag is what the click listener reads back to decide where to navigate.
            marker.tag = mapMarkerModel
        }
    }

    private fun goToTappa(categoria: Categoria, indexOfTappa: Int) {
        val activity = activity
        // A host that does not implement CustomMapView ignores the click.
        if (activity !== null && activity is CustomMapView) {
            activity.goToTappa(categoria, indexOfTappa)
        }
    }

    private fun goTo(percorso: Percorso, index: Int) {
        (activity as? CustomMapView)?.goTo(percorso, index)
    }

    private fun goTo(categoria: Categoria) {
        (activity as? CustomMapView)?.goTo(categoria)
    }
}
