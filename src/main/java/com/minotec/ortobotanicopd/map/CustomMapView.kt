/*
 * Implemented by activities hosting the map: it switches the toolbar title as the map shows or
 * hides, and navigates to a Categoria, a tappa or a Percorso index.
 */
package com.minotec.ortobotanicopd.map

import com.minotec.ortobotanicopd.utilities.Categoria
import com.minotec.ortobotanicopd.utilities.Percorso

interface CustomMapView {
    fun setMapToolbarTitle()
    fun restoreToolbarTitle()
    fun goToTappa(categoria: Categoria, indexOfTappa: Int)
    fun goTo(categoria: Categoria)
    fun goTo(percorso: Percorso, index: Int)
}
