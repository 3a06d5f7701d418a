/*
 * Holds one search hit for display: id, label, optional image, color, its SearchResultType, and
 * nullable slots for a Pianta, a Percorso triple or a Tappa.
 */
package com.minotec.ortobotanicopd.search

import com.minotec.ortobotanicopd.utilities.Area
import com.minotec.ortobotanicopd.utilities.Percorso
import com.minotec.ortobotanicopd.utilities.Pianta
import com.minotec.ortobotanicopd.utilities.Tappa

data class SearchResultItemModel(
        val id: String,
        val text: String,
        val image: String = "",
        val colorHex: String,
        val resultType: SearchResultType,
        val pianta: Pianta? = null,
        val percorsoInfo: Triple<Percorso, Area?, Int>? = null,
        val tappa: Tappa? = null
)
