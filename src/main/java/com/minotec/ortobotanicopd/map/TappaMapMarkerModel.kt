/*
 * Marker data for a Tappa: the title, position and icon go to MapMarkerModel, while this class
 * holds the color, info-window image, plant count, category and list position.
 */
package com.minotec.ortobotanicopd.map

import android.graphics.Bitmap
import android.support.annotation.DrawableRes

import com.google.android.gms.maps.model.LatLng
import com.minotec.ortobotanicopd.utilities.Categoria

/**
 * indexOfTappa counts tappe that got no marker because they lack a location, so indices across one
 * mapped list can have gaps.
 */
data class TappaMapMarkerModel(private val _title: String,
                               private val _latLng: LatLng,
                               val colorHex: String,
                               val infoWindowImageUrl: String?,
                               @DrawableRes val infoWindowFallbackImageRes: Int,
                               private val _markerIcon: Bitmap,
                               val numberOfPlants: Int,
                               val categoria: Categoria,
                               val indexOfTappa: Int
) : MapMarkerModel(_title, _latLng, _markerIcon)
