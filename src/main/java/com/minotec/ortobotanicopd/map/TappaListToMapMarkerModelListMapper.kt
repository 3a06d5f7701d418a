package com.minotec.ortobotanicopd.map

import com.minotec.ortobotanicopd.R
import com.minotec.ortobotanicopd.numberOfPlants
import com.minotec.ortobotanicopd.utilities.Categoria
import com.minotec.ortobotanicopd.utilities.Tappa

class TappaListToMapMarkerModelListMapper(private val markerIconBuilder: MarkerIconBuilder) {

    fun map(tappaList: List<Tappa>, colorHex: String, categoria: Categoria): List<MapMarkerModel> {
        // Tappe without a location are dropped before indexing, so indexOfTappa counts only
        // located ones: with three tappe where the second lacks a location, the third gets index
        // 1.
        return tappaList.filter { tappa -> tappa.locationModel != null }
            .mapIndexed { i, tappa ->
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
