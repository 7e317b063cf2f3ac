/*
 * Shows a long Snackbar saying the player lacks coins. It is anchored on the activity's
 * space_background view and has a buy-coins action that opens CoinsStoreDialog. The action text
 * takes the primary light color, and the bar's background is swapped for the bottom_primary_button
 * drawable before it is shown.
 */
package com.peldevo.apps.planetdestroy

import android.app.Activity
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.snackbar.Snackbar
import com.peldevo.apps.planetdestroy.coins_store.CoinsStoreDialog

fun Activity.showInsufficientCoinsSnackbar() {
    this@showInsufficientCoinsSnackbar.findViewById<View>(R.id.space_background).run {
        Snackbar.make(
            this,
            getString(R.string.insufficient_coins),
            Snackbar.LENGTH_LONG
        ).setActionTextColor(
            ResourcesCompat.getColor(
                this@showInsufficientCoinsSnackbar.resources,
                R.color.colorPrimaryLight,
                null
            )
        ).setAction(getString(R.string.buy_coins)) {
            CoinsStoreDialog(this@showInsufficientCoinsSnackbar).show()
        }.let {
            it.view.background = ResourcesCompat.getDrawable(this@showInsufficientCoinsSnackbar.resources, R.drawable.bottom_primary_button, null)
            it.show()
        }
    }
}
