/*
 * Small shared helpers: string checks, collecting categories across several paths, counting a
 * tappa's plants, and constants for passing the parent screen through an extra.
 */
package com.minotec.ortobotanicopd

import android.content.Context

import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication
import com.minotec.ortobotanicopd.utilities.Categoria
import com.minotec.ortobotanicopd.utilities.Percorso
import com.minotec.ortobotanicopd.utilities.Tappa

/**
 * Also rejects the literal text "null" in any letter case, so "NULL" or " " give false and "abc"
 * gives true.
 */
fun isNotNullOrBlank(value: String?): Boolean =
    !value.isNullOrBlank() && !value.equals("null", true)

fun isNotBlank(value: String): Boolean =
    !value.isBlank()

/**
 * Concatenates each path's categories in the order of percorsi, keeping duplicates; an empty list
 * gives an empty result.
 */
fun getCateogorie(context: Context, percorsi: List<Percorso>): List<Categoria> {
    val categoriaList = mutableListOf<Categoria>()
    percorsi
        .forEach { percorso ->
            categoriaList.addAll(
                OrtoBotanicoApplication.getCategorieByIdPercorso(
                    context,
                    percorso.nid
                )
            )
        }
    return categoriaList
}

/**
 * Counts comma-separated entries in pianteString, e.g. "3,7,12" gives 3; a blank string gives 0
 * instead of the 1 that split would return.
 */
val Tappa.numberOfPlants
    get() = if (pianteString.isBlank()) 0
    else pianteString.split(",").size

const val EXTRA_PARENT_SCREEN = "PARENT_SCREEN"
const val SCREEN_SEARCH_ID = 1
