/*
 * Turns a path's categories into category map markers. Each marker's icon shows the category's
 * plant count as text and is drawn by the injected builder in the given hex color. The count comes
 * from the application's per-category lookup, and each model keeps the category, the path and its
 * position so a click can navigate back to it.
 */
package com.minotec.ortobotanicopd.map

import com.minotec.ortobotanicopd.R
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication
import com.minotec.ortobotanicopd.utilities.Categoria
import com.minotec.ortobotanicopd.utilities.Percorso

class CategoriaListToMapMarkerModelListMapper(
    private val markerIconBuilder: MarkerIconBuilder
) {

    /**
     * Categories without a location get no marker. index is the position in categoriaList, so it
     * matches the pager page of the category.
     */
    fun map(
        categoriaList: List<Categoria>,
        colorHex: String,
        percorso: Percorso
    ): List<MapMarkerModel> =
        categoriaList
            .withIndex()
            .filter { it.value.locationModel != null }
            .map { (index, categoria) ->
                val plantCount = OrtoBotanicoApplication.getNumeroPianteByCategoria(categoria)

                // withIndex runs before filter, so with categories [A without location, B with
                // location] B's marker gets index 1, not 0. The same colorHex is used for the icon
                // and stored on the model, and a missing main image falls back to the green tappa
                // drawable.
                CategorisMapMarkerModel(
                    _title = categoria.nome,
                    _latLng = categoria.locationModel.toLatLng(),
                    colorHex = colorHex,
                    infoWindowImageUrl = categoria.immagine_principale,
                    infoWindowFallbackImageRes = R.drawable.icon_tappe_green,
                    _markerIcon = markerIconBuilder.buildCategoryMarker(
                        text = plantCount.toString(),
                        colorHex = colorHex
                    ),
                    categoria = categoria,
                    percorso = percorso,
                    index = index
                )
            }
}
