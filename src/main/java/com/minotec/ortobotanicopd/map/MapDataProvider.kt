/*
 * Supplies the marker models that a map should display.
 */
package com.minotec.ortobotanicopd.map

interface MapDataProvider {
    fun getMapMarkerModelList(): List<MapMarkerModel>
}
