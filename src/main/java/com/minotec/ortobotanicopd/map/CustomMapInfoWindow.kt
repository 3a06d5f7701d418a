/*
 * Builds the custom Google Maps info window for a tapped marker, choosing a layout and filling it
 * from the MapMarkerModel stored in the marker's tag. getInfoWindow inflates a fresh view on each
 * call and stores its child views in fields, which renderNumberOfPlants and renderImage then read,
 * so those helpers only work after the fields have been set for the current view. Plant markers
 * load their image asynchronously and ask the map to draw the window again once the image arrives.
 */
package com.minotec.ortobotanicopd.map

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.minotec.ortobotanicopd.R
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication
import com.minotec.ortobotanicopd.utilities.CircleTransform
import com.minotec.ortobotanicopd.utilities.DrawableManager

class CustomMapInfoWindow(private val activity: Activity) : GoogleMap.InfoWindowAdapter {

    private var drawableManager: DrawableManager = DrawableManager()

    private val circleTransform = CircleTransform()

    /**
     * These references point into the most recently inflated window and are overwritten by every
     * getInfoWindow call.
     */
    private var imageView: ImageView? = null
    private lateinit var line: View
    private var numberOfPlantsTextView: TextView? = null
    private var numberOfPlantsSubtitleTextView: TextView? = null
    private var plantIcon: ImageView? = null

    @SuppressLint("InflateParams")
    override fun getInfoWindow(marker: Marker?): View? {
        // Returning null makes the map call getInfoContents, which also returns null, so the map
        // falls back to its default window.
        if (marker == null || marker.tag == null) return null
        // A tag of any other type makes this cast throw ClassCastException.
        val marketModel = marker.tag as MapMarkerModel

        // The when is used as a value over a sealed class, so it must be exhaustive and a new
        // subclass will not compile until it is handled here.
        val infoWindowResId = when (marketModel) {
            is PiantaMapMarkerModel -> R.layout.pianta_map_custom_info_window
            is TappaMapMarkerModel, is CategorisMapMarkerModel -> R.layout.tappa_map_custom_info_window
        }

        // With a null parent the root's layout params are ignored, which is why the InflateParams
        // lint warning is suppressed.
        val view = LayoutInflater.from(activity).inflate(infoWindowResId, null)

        imageView = view.findViewById(R.id.custom_info_window_image)
        line = view.findViewById(R.id.custom_info_window_line)
        numberOfPlantsTextView = view.findViewById(R.id.custom_info_window_number_of_plants)
        numberOfPlantsSubtitleTextView = view.findViewById(R.id.custom_info_window_number_of_plants_subtitle)
        plantIcon = view.findViewById(R.id.custom_info_window_plant_icon)

        val txtNome = view.findViewById<TextView>(R.id.textView1)
        txtNome.setTypeface(OrtoBotanicoApplication.cuprum_regular)
        txtNome.setTextColor(Color.BLACK)
        txtNome.textSize = OrtoBotanicoApplication.mVeryBigTextSize
        txtNome.text = marker.title

        when (marketModel) {
            is PiantaMapMarkerModel -> {
                // Color.parseColor throws IllegalArgumentException when colorHex is malformed, and
                // the same applies in each branch below.
                line.setBackgroundColor(Color.parseColor(marketModel.colorHex))
                renderImage(marketModel, marker)
            }
            is TappaMapMarkerModel -> {
                line.setBackgroundColor(Color.parseColor(marketModel.colorHex))
                renderNumberOfPlants(marketModel.numberOfPlants, txtNome)
                imageView?.visibility = View.VISIBLE
            }
            is CategorisMapMarkerModel -> {
                // Only the line is coloured here, so the count views and the image keep whatever
                // visibility the layout gives them.
                line.setBackgroundColor(Color.parseColor(marketModel.colorHex))
            }
        }

        return view
    }

    private fun renderNumberOfPlants(plantsCount: Int, txtNome: TextView) {

        // A count of zero or less uses INVISIBLE rather than GONE, so the views keep their space
        // in the layout.
        if (plantsCount > 0) {
            numberOfPlantsTextView?.let {
                it.text = plantsCount.toString()
                it.textSize = OrtoBotanicoApplication.mIperUltraBigTextSize
                it.visibility = View.VISIBLE
                it.typeface = OrtoBotanicoApplication.cuprum_bold
            }

            numberOfPlantsSubtitleTextView?.let {
                // getQuantityString picks the plural form for plantsCount and also formats the
                // number into it, so a count of 1 gets the singular text.
                it.text = activity.resources.getQuantityString(R.plurals.plural_plants, plantsCount, plantsCount)
                it.textSize = OrtoBotanicoApplication.mSmallTextSize
                txtNome.typeface = OrtoBotanicoApplication.cuprum_regular
                it.visibility = View.VISIBLE
            }

            plantIcon?.visibility = View.VISIBLE
        } else {
            numberOfPlantsTextView?.visibility = View.INVISIBLE
            numberOfPlantsSubtitleTextView?.visibility = View.INVISIBLE
            plantIcon?.visibility = View.INVISIBLE
        }
    }

    /**
     * If the URL fails to load, the fallback resource is shown. Otherwise the image is resized to
     * the info window dimensions and centre-cropped. The map draws the window once, so an image
     * that arrives later has the window drawn again, and then it comes from the memory cache.
     */
    private fun renderImage(markerModel: PiantaMapMarkerModel, marker: Marker) {
        // If Picasso already has the image in memory, it calls onSuccess synchronously inside
        // into(), while drawn is still false. The window is then not re-shown, which would
        // otherwise re-enter getInfoWindow and start the load again.
        var drawn = false
        Picasso.get()
                .load(markerModel.infoWindowImageUrl)
                .resizeDimen(R.dimen.marker_info_window_width, R.dimen.marker_info_window_height)
                .centerCrop()
                .error(markerModel.infoWindowFallbackImageRes)
                .into(imageView, object : Callback {
                    override fun onSuccess() {
                        // isInfoWindowShown stops the window from reopening after the user has
                        // closed it while the image was loading.
                        if (drawn && marker.isInfoWindowShown) marker.showInfoWindow()
                    }

                    override fun onError(e: Exception?) {}
                })
        drawn = true
    }

    /**
     * Always null, so if getInfoWindow declines a marker the map uses its standard info window.
     */
    override fun getInfoContents(marker: Marker?): View? = null
}
