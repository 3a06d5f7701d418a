/*
 * Draws marker bitmaps on a shared pin image: a tinted plant icon centred on the pin, centred
 * tinted text, or black text beside a tinted plant icon. The pin is decoded once per builder on
 * first use and serves as the template for the size, config and background of every bitmap. The
 * plant icon is decoded again on each call. A malformed colorHex makes Color.parseColor throw
 * IllegalArgumentException in every builder.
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

import com.minotec.ortobotanicopd.R
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication

class MarkerIconBuilder(private val resources: Resources) {

    /**
     * Decoded lazily on first use and reused by all three builders.
     */
    private val pinBitmap: Bitmap by lazy {
        BitmapFactory.decodeResource(resources, R.drawable.pin_giardino)
    }

    fun buildPlantMarker(colorHex: String): Bitmap {
        // Unlike the pin, the plant icon is not cached and is decoded on every call.
        val plantBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_piante_green)

        val markerBitmap = Bitmap.createBitmap(pinBitmap.width, pinBitmap.height, pinBitmap.config)

        val pinMiddleX = pinBitmap.width * 0.5
        val plantMiddleX = plantBitmap.width * 0.5
        val pinMiddleY = pinBitmap.height * 0.5
        val plantMiddleY = plantBitmap.height * 0.5

        val canvas = Canvas(markerBitmap )
        val paint = Paint().apply {
            // SRC_IN keeps the plant icon's alpha but replaces its colours with colorHex.
            colorFilter = PorterDuffColorFilter(
                    Color.parseColor(colorHex),
                    PorterDuff.Mode.SRC_IN
            )
        }
        // The pin is drawn first so the tinted icon lands on top of it.
        canvas.drawBitmap(pinBitmap, Matrix(), null)
        canvas.drawBitmap(
                plantBitmap,
                (pinMiddleX - plantMiddleX).toFloat(),
                (pinMiddleY - plantMiddleY).toFloat(),
                paint
        )

        return markerBitmap
    }

    fun buildTextMarker(text: String, colorHex: String): Bitmap {

        // The pin sets the size and background; only text is drawn over it.
        val markerBitmap = Bitmap.createBitmap(pinBitmap.width, pinBitmap.height, pinBitmap.config)

        val canvas = Canvas(markerBitmap)

        val paint = Paint().apply {
            // On a text paint this filter tints the glyphs with colorHex.
            colorFilter = PorterDuffColorFilter(
                    Color.parseColor(colorHex),
                    PorterDuff.Mode.SRC_IN
            )
            textSize = 60f
            typeface = OrtoBotanicoApplication.cuprum_bold
            textAlign = Paint.Align.CENTER
        }
        // Text is centred horizontally on the canvas. The baseline is moved so that the glyphs sit
        // centred vertically: with a height of 120, an ascent of -56 and a descent of 14, y = 60 -
        // (-42 / 2) = 81.
        val x = canvas.width / 2f
        // Get the Y coordinate on which to display the text
        val y = (canvas.height / 2f - (paint.descent() + paint.ascent()) / 2)
        canvas.drawBitmap(pinBitmap, Matrix(), null)
        canvas.drawText(text, x, y, paint)
        return markerBitmap
    }

    fun buildCategoryMarker(text: String, colorHex: String): Bitmap {
        val plantBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_piante_green)

        val markerBitmap = Bitmap.createBitmap(pinBitmap.width, pinBitmap.height, pinBitmap.config)

        val canvas = Canvas(markerBitmap)

        val paint = Paint().apply {
            // Here the text stays black and only the plant icon is tinted.
            color = Color.BLACK
            textSize = 60f
            typeface = OrtoBotanicoApplication.cuprum_bold
            textAlign = Paint.Align.CENTER
        }

        val peintIcon = Paint().apply {
            colorFilter = PorterDuffColorFilter(
                    Color.parseColor(colorHex),
                    PorterDuff.Mode.SRC_IN
            )
        }

        // The text centre is shifted 10 pixels right of the middle, while the plant icon is drawn
        // at a fixed left offset of 50. The text baseline uses the same vertical centring as
        // buildTextMarker.
        val x = canvas.width / 2f + 10
        // Get the Y coordinate on which to display the text
        val y = (canvas.height / 2f - (paint.descent() + paint.ascent()) / 2)
        // Drawing order is pin, then text, then icon, so the icon covers the text wherever they
        // overlap.
        canvas.drawBitmap(pinBitmap, Matrix(), null)
        canvas.drawText(text, x, y, paint)

        // Centres the icon vertically on the pin; for example, a 120-pixel pin and a 40-pixel icon
        // give a top of 60 - 20 = 40.
        val plantHeightTest = pinBitmap.height * 0.5
        val plantHeightRef = plantBitmap.height * 0.5

        canvas.drawBitmap(
                plantBitmap,
                (50f),
                (plantHeightTest - plantHeightRef).toFloat(),
                peintIcon
        )
        return markerBitmap
    }
}
