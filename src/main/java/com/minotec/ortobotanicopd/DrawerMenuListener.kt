/*
 * Three callbacks an implementer receives for the drawer icon, menu close and home actions.
 */
package com.minotec.ortobotanicopd

interface DrawerMenuListener {

    fun onDrawerIconClicked()
    fun onCloseMenuClicked()
    fun onHomeClicked()

}
