/*
 * Marker data for a Pianta: the title, position and icon go to MapMarkerModel, while the color and
 * the info-window image fields stay here.
 */
package com.minotec.ortobotanicopd.map

import android.graphics.Bitmap
import android.support.annotation.DrawableRes

import com.google.android.gms.maps.model.LatLng

/**
 * infoWindowImageUrl is nullable, so a drawable resource id is carried next to it as well.
 */
data class PiantaMapMarkerModel(private val _title:String,
                                private val _latLng:LatLng,
                                val colorHex: String,
                                val infoWindowImageUrl: String?,
                                @DrawableRes val infoWindowFallbackImageRes: Int,
                                private val _markerIcon: Bitmap
): MapMarkerModel(_title, _latLng, _markerIcon)
