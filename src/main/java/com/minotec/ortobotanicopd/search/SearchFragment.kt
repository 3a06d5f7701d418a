package com.minotec.ortobotanicopd.search

import android.content.Context
import android.support.v4.app.Fragment
import android.view.inputmethod.InputMethodManager

private const val TAG = "SearchFragment"

/**
 * Does nothing when the fragment has no view, and any failure to hide the keyboard is ignored.
 */
private fun Fragment.closeSoftKeyboard() {
    view?.let { view ->
        try {
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        } catch (e: RuntimeException) {
            // Ignore exceptions related to hiding input method.
        }
    }
}
