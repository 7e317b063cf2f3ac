/*
 * Lets the player trade all collected falling stars for one reward. onCreate builds two choices,
 * planets and coins, each sized as GameCompanionObject.stars times its reward factor. A tap
 * reports the choice to PlanetDestroyActivity and credits the amount to the matching counter. It
 * then zeroes stars, persists planets, coins and stars, refreshes the home title and closes the
 * dialog. The activity passed in must be a PlanetDestroyActivity, or the casts throw.
 */
package com.peldevo.apps.planetdestroy.falling_stars

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.peldevo.apps.planetdestroy.COINS
import com.peldevo.apps.planetdestroy.DESTROY_THE_PLANETS_PREFERENCES
import com.peldevo.apps.planetdestroy.FALLING_STAR_COINS_REWARD_FACTOR
import com.peldevo.apps.planetdestroy.FALLING_STAR_PLANETS_REWARD_FACTOR
import com.peldevo.apps.planetdestroy.GameCompanionObject
import com.peldevo.apps.planetdestroy.PLANETS
import com.peldevo.apps.planetdestroy.PlanetDestroyActivity
import com.peldevo.apps.planetdestroy.R
import com.peldevo.apps.planetdestroy.STARS

class FallingStarsDialog(var activity: Activity) : Dialog(activity, R.style.StoreDialogCustom) {
    private lateinit var itemsRecyclerView: RecyclerView
    private lateinit var fallingStarsTitle: TextView
    private val prefs: SharedPreferences = activity.getSharedPreferences(DESTROY_THE_PLANETS_PREFERENCES, Context.MODE_PRIVATE)
    private val adapter = FallingStarsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // no title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.falling_stars_dialog)
        itemsRecyclerView = findViewById(R.id.itemsRecyclerView)
        fallingStarsTitle = findViewById(R.id.title)
        fallingStarsTitle.text = activity.getString(R.string.falling_star_dialog_title, GameCompanionObject.stars)
        // Amounts are fixed here, when the dialog is created; with 4 stars and a factor of 5, the
        // row would show and grant 20.
        adapter.data = listOf(
                FallingStarItem(GameCompanionObject.stars * FALLING_STAR_PLANETS_REWARD_FACTOR, R.drawable.ic_planet_blue, FallingStarRewardEnum.PLANET),
                FallingStarItem(GameCompanionObject.stars * FALLING_STAR_COINS_REWARD_FACTOR, R.drawable.ic_coins, FallingStarRewardEnum.COIN))
        itemsRecyclerView.adapter = adapter
        adapter.onItemClick = {
            (activity as PlanetDestroyActivity).sendFallingStarWishClickedEvent(it)
            when(it.fallingStarRewardEnum) {
                FallingStarRewardEnum.PLANET -> GameCompanionObject.planets += it.quantity
                FallingStarRewardEnum.COIN -> GameCompanionObject.coins += it.quantity
            }
            GameCompanionObject.stars = 0
            saveData()
            dismiss()
        }
    }

    private fun saveData() {
        // All three counters go into one editor, and apply() writes them to disk asynchronously
        // while the in-memory preferences update at once.
        prefs.edit().putInt(PLANETS, GameCompanionObject.planets)
                .putInt(COINS, GameCompanionObject.coins)
                .putInt(STARS, GameCompanionObject.stars).apply()
        (activity as PlanetDestroyActivity).updateHomeTitle(GameCompanionObject.best_score)
    }
}
