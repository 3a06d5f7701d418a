/*
 * Turns one Pianta into a PiantaMapMarkerModel, typed as MapMarkerModel, using the plant's name,
 * location and icon URL.
 */
package com.minotec.ortobotanicopd.map

import com.minotec.ortobotanicopd.R
import com.minotec.ortobotanicopd.utilities.Pianta

class PiantaToMarkerModelMapper(private val markerIconBuilder: MarkerIconBuilder) {

    /**
     * Each call builds a new marker bitmap, and the same colorHex colors both the model and its
     * icon.
     */
    fun map(pianta: Pianta, colorHex: String): MapMarkerModel {
        return PiantaMapMarkerModel(
            pianta.nome,
            pianta.locationModel.toLatLng(),
            colorHex,
            pianta.icona,
            R.drawable.icon_piante_green,
            _markerIcon = markerIconBuilder.buildPlantMarker(colorHex)
        )
    }
}
