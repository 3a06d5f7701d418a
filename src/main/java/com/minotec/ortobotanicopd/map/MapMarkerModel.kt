/*
 * Sealed base for map markers, giving each one a title, a position and an icon bitmap.
 */
package com.minotec.ortobotanicopd.map

import android.graphics.Bitmap

import com.google.android.gms.maps.model.LatLng

sealed class MapMarkerModel(val title: String, val latLng: LatLng, val markerIcon: Bitmap)
