/*
 * Reads the GPS_Latitude and GPS_Longitude fields of a JSON object as doubles and wraps them in a
 * LatLng or a LocationModel, returning null when there is no usable position.
 */
package com.minotec.ortobotanicopd.utilities

import com.google.android.gms.maps.model.LatLng
import com.minotec.ortobotanicopd.model.LocationModel
import org.json.JSONObject

const val JSON_FIELD_LAT : String = "GPS_Latitude"
const val JSON_FIELD_LON : String = "GPS_Longitude"

// A position of exactly 0,0 is treated as missing.
fun JSONObject.getLatLng(): LatLng? {
    return try {
        val lat = this.optString(JSON_FIELD_LAT).toDouble()
        val lon = this.optString(JSON_FIELD_LON).toDouble()
        if (lat == 0.0 && lon == 0.0) {
            null
        } else {
            LatLng(lat, lon)
        }
    } catch (e: Exception) {
        null
    }
}

/**
 * Same parsing and 0,0 rule as getLatLng, but builds a LocationModel.
 */
fun JSONObject.getLocationModel(): LocationModel? {
    return try {
        val lat = this.optString(JSON_FIELD_LAT).toDouble()
        val lon = this.optString(JSON_FIELD_LON).toDouble()
        if (lat == 0.0 && lon == 0.0) {
            null
        } else {
            LocationModel(lat, lon)
        }
    } catch (e: Exception) {
        null
    }
}
