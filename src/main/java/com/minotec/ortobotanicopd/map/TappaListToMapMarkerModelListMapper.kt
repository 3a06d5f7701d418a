package com.minotec.ortobotanicopd.map

import com.minotec.ortobotanicopd.R
import com.minotec.ortobotanicopd.numberOfPlants
import com.minotec.ortobotanicopd.utilities.Categoria
import com.minotec.ortobotanicopd.utilities.Tappa

class TappaListToMapMarkerModelListMapper(private val markerIconBuilder: MarkerIconBuilder) {

    fun map(tappaList: List<Tappa>, colorHex: String, categoria: Categoria): List<MapMarkerModel> {
        // Tappe without a location get no marker. indexOfTappa is the position in tappaList: with
        // three tappe where the second lacks a location, the third keeps index 2.
        return tappaList.withIndex().filter { (_, tappa) -> tappa.locationModel != null }
            .map { (i, tappa) ->
                TappaMapMarkerModel(
                    tappa.nome,
                    tappa.locationModel.toLatLng(),
                    colorHex,
                    tappa.immagine_notifica,
                    R.drawable.icon_tappe_green,
                    _markerIcon = markerIconBuilder.buildTextMarker(
                        "${tappa.codice}",
                        colorHex
                    ),
                    numberOfPlants = tappa.numberOfPlants,
                    categoria = categoria,
                    indexOfTappa = i
                )
            }
    }
}
