/*
 * Marker model for a category. It hands title, position and icon up to MapMarkerModel and adds the
 * info-window image, a fallback drawable, and the category, path and index used when its info
 * window is clicked.
 */
package com.minotec.ortobotanicopd.map

import android.graphics.Bitmap
import android.support.annotation.DrawableRes

import com.google.android.gms.maps.model.LatLng
import com.minotec.ortobotanicopd.utilities.Categoria
import com.minotec.ortobotanicopd.utilities.Percorso

data class CategorisMapMarkerModel(
    private val _title: String,
    private val _latLng: LatLng,
    val colorHex: String,
    val infoWindowImageUrl: String?,
    @DrawableRes val infoWindowFallbackImageRes: Int,
    private val _markerIcon: Bitmap,
    val categoria: Categoria,
    val percorso: Percorso,
    val index: Int
) : MapMarkerModel(
    title = _title,
    latLng = _latLng,
    markerIcon = _markerIcon
)
