/*
 * Serializable pair of latitude and longitude values stored as doubles.
 */
package com.minotec.ortobotanicopd.model

import java.io.Serializable

data class LocationModel(
    val lat: Double,
    val lon: Double
) : Serializable
