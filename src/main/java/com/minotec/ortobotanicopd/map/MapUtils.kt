/*
 * Extension functions on FragmentActivity that show, hide and toggle a map hosted in the
 * map_container view, plus helpers for coordinates and plant marker icons. The map fragment is
 * added once under a fixed tag; after that only the container's visibility changes, so
 * isMapShowing checks both. Activities that implement CustomMapView have their toolbar title
 * switched as the map appears and disappears, and the actionBarMappa icon swaps between a list and
 * a map image.
 */
package com.minotec.ortobotanicopd.map

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.ImageView

import com.google.android.gms.maps.model.LatLng
import com.minotec.ortobotanicopd.R
import com.minotec.ortobotanicopd.model.LocationModel

/**
 * This tag lets later calls find the existing fragment instead of adding a second one.
 */
private const val MAP_FRAGMENT_TAG = "CustomMapFragment"

fun FragmentActivity.renderGoogleMap() {
    findViewById<View?>(R.id.map_container)?.let {
        it.visibility = View.VISIBLE
        // The fragment is added only on the first render; later calls just make the container
        // visible again.
        if (supportFragmentManager.findFragmentByTag(MAP_FRAGMENT_TAG) == null) {
            // commitNow runs the transaction synchronously, so findFragmentByTag sees the fragment
            // right away. The AllowingStateLoss variant avoids an exception if the activity has
            // already saved its state.
            supportFragmentManager.beginTransaction()
                .add(R.id.map_container, CustomMapFragment(), MAP_FRAGMENT_TAG)
                .commitNowAllowingStateLoss()
        }
    }

    if (this is CustomMapView) setMapToolbarTitle()

    findViewById<ImageView?>(R.id.actionBarMappa)
        ?.also { it.setImageResource(R.drawable.ic_list) }
}

fun FragmentActivity.isMapShowing(): Boolean {
    findViewById<View?>(R.id.map_container)?.let {
        // Both conditions are needed because hiding leaves the fragment attached. With no
        // container the result is false.
        return (it.visibility == View.VISIBLE && supportFragmentManager.findFragmentByTag(MAP_FRAGMENT_TAG) != null)
    } ?: return false
}

fun FragmentActivity.toggleGoogleMap() {
    findViewById<View?>(R.id.map_container)?.let {
        // Does nothing when the activity has no map_container.
        if (isMapShowing()) {
            hideGoogleMap()
        } else {
            renderGoogleMap()
        }
    }
}

/**
 * The Boolean tells the caller whether a visible map was actually hidden; it is false when there
 * is no container or the container is already hidden.
 */
fun FragmentActivity.hideGoogleMap(): Boolean {
    findViewById<View?>(R.id.map_container)?.let { mapContainer ->

        if (mapContainer.visibility != View.VISIBLE) return false

        // The fragment stays attached, so the next render only flips the visibility back.
        mapContainer.visibility = View.GONE

        if (this is CustomMapView) restoreToolbarTitle()
        findViewById<ImageView?>(R.id.actionBarMappa)
            ?.also { it.setImageResource(R.drawable.mappa_icon) }
        findViewById<View?>(R.id.imageZoom)
            ?.also { it.setVisibility(View.GONE) }

        return true
    } ?: return false
}

fun LocationModel.toLatLng() = LatLng(this.lat, this.lon)

fun buildPiantaMarkerIcon(resources: Resources, colorHex: String): Bitmap {
    val pinBitmap = BitmapFactory.decodeResource(resources, R.drawable.pin_giardino)
    val plantBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_piante_green)

    // The result has the same size and config as the pin, so the pin fills it exactly.
    val markerBitmap = Bitmap.createBitmap(pinBitmap.width, pinBitmap.height, pinBitmap.config)
    val pinMiddleX = pinBitmap.width * 0.5
    val plantMiddleX = plantBitmap.width * 0.5
    val pinMiddleY = pinBitmap.height * 0.5
    val plantMiddleY = plantBitmap.height * 0.5

    val canvas = Canvas(markerBitmap)
    val paint = Paint().apply {
        // SRC_IN replaces the plant icon's colours with colorHex while keeping its alpha, which
        // tints the icon's shape.
        colorFilter = PorterDuffColorFilter(Color.parseColor(colorHex), PorterDuff.Mode.SRC_IN)
    }
    canvas.drawBitmap(pinBitmap, Matrix(), null)
    canvas.drawBitmap(
        plantBitmap,
        (pinMiddleX - plantMiddleX).toFloat(),
        (pinMiddleY - plantMiddleY).toFloat(),
        paint
    )

    return markerBitmap
}
