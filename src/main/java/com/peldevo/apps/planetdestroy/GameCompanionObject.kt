/*
 * Keeps one process-wide set of mutable game data: the signed-in user and uid, score and counter
 * fields, store items, and preloaded drawables and animations. As a Kotlin object, it is created
 * on first access and shared by every caller, with no synchronization. Its lateinit fields have no
 * default, so each must be assigned before it is first read.
 */
package com.peldevo.apps.planetdestroy

import android.graphics.drawable.Drawable
import android.view.animation.Animation
import com.google.firebase.auth.FirebaseUser
import com.peldevo.apps.planetdestroy.coins_store.CoinStoreItem
import com.peldevo.apps.planetdestroy.starter_pack_store.StarterPackItem

object GameCompanionObject {

    var uid: String? = null

    var user: FirebaseUser? = null
    var playing: Boolean = false

    var score: Int = 0
    var life: Int = 0
    var stars: Int = 0
    var planets: Int = 5
    var best_score: Int = 0
    var coins: Int = 0
    var current_username: String? = null

    var scoreFactor: Int = 1
    //Drawables
    lateinit var redPlanet: Drawable
    /**
     * Reading any of these before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var bluePlanet: Drawable
    lateinit var goldPlanet: Drawable
    lateinit var purplePlanet: Drawable
    lateinit var fallingStar: Drawable
    lateinit var redPlanetExplosion: Drawable
    lateinit var bluePlanetExplosion: Drawable
    lateinit var goldPlanetExplosion: Drawable
    lateinit var purplePlanetExplosion: Drawable
    lateinit var funnyBackground: Drawable

    //coins store
    var starterPackItem: StarterPackItem? = null
    /**
     * Starts empty, never null.
     */
    var listOfCoinStoreItems: MutableList<CoinStoreItem> = mutableListOf()

    //Animations
    lateinit var animFadeIn: Animation
    lateinit var animFadeOut: Animation
    lateinit var animFadeInOut:Animation
    lateinit var animShakeY: Animation
    lateinit var animFadeInWithRecoil: Animation
    lateinit var animExpandContract: Animation

}
