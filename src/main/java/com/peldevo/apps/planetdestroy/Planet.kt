/*
 * Builds the views for one falling object: a picture view and an explosion view that share
 * position and scale. The constructor picks drawables, scale and rewards (score, coins, stars)
 * from the enum value, then places both views. Callers add the views to a layout and start the
 * animations. destroyPlanet swaps the picture for the explosion. The fall loop moves both views
 * down, and at the bottom takes one life from GameCompanionObject unless the object was destroyed.
 */
package com.peldevo.apps.planetdestroy

import android.content.Context
import android.graphics.PointF
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Planet(
    context: Context,
    planetEnum: PlanetEnum,
    position: PointF,
    layoutParams: RelativeLayout.LayoutParams,
    private val screenHeight: Int) {

    var image: AppCompatImageView = AppCompatImageView(context)
    var explosion: AppCompatImageView = AppCompatImageView(context)
    var coins: Int = 0
    var stars: Int = 0
    var score = 0
    /**
     * Set by destroyPlanet and read once after the fall loop ends, deciding whether a life is
     * lost.
     */
    private var planetDestroyed = false

    // Animation
    private val fadeOutAnimation =
        AnimationUtils.loadAnimation(context, R.anim.fadeout)
    private val fadeInOutAnimation =
        AnimationUtils.loadAnimation(context, R.anim.fade_in_out)
    private val fadeInWithRecoilAnimation =
        AnimationUtils.loadAnimation(context, R.anim.fade_in_with_recoil)

    /**
     * setPlanet runs first so drawables and scale are in place before the views get their layout
     * parameters.
     */
    init {
        setPlanet(planetEnum)
        setPlanetParams(layoutParams, position)
    }

    private fun setPlanet(planetEnum: PlanetEnum) {
        when (planetEnum) {
            PlanetEnum.BLUE_PLANET -> {
                image.setImageDrawable(GameCompanionObject.bluePlanet)
                explosion.setImageDrawable(GameCompanionObject.bluePlanetExplosion)
                setPlanetScale(1.0F)
                // Score scales with scoreFactor; a factor of 2 gives 28 here, 44 for purple and 70
                // for red.
                score = GameCompanionObject.scoreFactor * 14
            }
            PlanetEnum.PURPLE_PLANET -> {
                image.setImageDrawable(GameCompanionObject.purplePlanet)
                explosion.setImageDrawable(GameCompanionObject.purplePlanetExplosion)
                setPlanetScale(0.8F)
                score = GameCompanionObject.scoreFactor * 22
            }
            PlanetEnum.RED_PLANET -> {
                image.setImageDrawable(GameCompanionObject.redPlanet)
                explosion.setImageDrawable(GameCompanionObject.redPlanetExplosion)
                setPlanetScale(0.6F)
                score = GameCompanionObject.scoreFactor * 35
            }
            PlanetEnum.SMALL_GOLD_PLANET -> {
                image.setImageDrawable(GameCompanionObject.goldPlanet)
                explosion.setImageDrawable(GameCompanionObject.goldPlanetExplosion)
                setPlanetScale(0.6F)
                score = GameCompanionObject.scoreFactor * 35
                coins = 5
            }
            PlanetEnum.BIG_GOLD_PLANET -> {
                image.setImageDrawable(GameCompanionObject.goldPlanet)
                explosion.setImageDrawable(GameCompanionObject.goldPlanetExplosion)
                setPlanetScale(1.0F)
                score = GameCompanionObject.scoreFactor * 14
                coins = 2
            }
            PlanetEnum.FALLING_STAR -> {
                image.setImageDrawable(GameCompanionObject.fallingStar)
                // A falling star has no explosion picture, so destroying it only fades the star
                // out; it gives one star and no score.
                explosion.setImageDrawable(null)
                setPlanetScale(1.0F)
                stars = 1
            }
        }

        explosion.visibility = View.GONE
    }

    private fun setPlanetParams(layoutParams: RelativeLayout.LayoutParams, position: PointF) {
        // Both views get the same params object, so they sit at the same left/top margins taken
        // from position, with fractions cut off.
        layoutParams.setMargins(position.x.toInt(), position.y.toInt(), 0, 0)
        image.layoutParams = layoutParams
        explosion.layoutParams = layoutParams
    }

    private fun setPlanetScale(scale: Float) {
        image.scaleX = scale
        image.scaleY = scale
        explosion.scaleX = scale
        explosion.scaleY = scale
    }

    fun startPlanetAnimation() {
        image.startAnimation(fadeInWithRecoilAnimation)
    }

    fun destroyPlanet() {
        // Add explosion
        explosion.visibility = View.VISIBLE

        // Initiate outros
        image.startAnimation(fadeOutAnimation)
        explosion.startAnimation(fadeInOutAnimation)

        // Remove views
        image.postOnAnimationDelayed({
            // After 200 ms the faded picture is hidden and its Glide request and animation are
            // cleared.
            run {
                image.visibility = View.GONE
                Glide.with(image).clear(image)
                image.clearAnimation()
                fadeOutAnimation.cancel()
            }
        }, 200)

        // The explosion waits 400 ms, twice as long, so its fade in and out can play before it is
        // hidden.
        explosion.postOnAnimationDelayed({
            run {
                explosion.visibility = View.GONE
                Glide.with(explosion).clear(explosion)
                explosion.clearAnimation()
                fadeInOutAnimation.cancel()
            }
        }, 400)

        // Set variable for explosion
        planetDestroyed = true
    }

    /**
     * Handle fall down of object from the top of the screen
     */
    fun startFallDownAnimation() {
        // The fall always starts from the top of the parent, whatever y the view had.
        image.y = 0F

        GlobalScope.launch(Dispatchers.IO) {
            while (image.y <= screenHeight) {
                Thread.sleep(40)
                // Each 40 ms step moves down 1/80 of the screen height; with screenHeight 1600
                // that is 20 px per step, 81 steps or about 3.2 s to pass the bottom.
                val increment = image.y + (screenHeight / 80F)
                withContext(Dispatchers.Main) {
                    image.y = increment
                    explosion.y = increment
                }
            }

            // A life is lost only when the object fell past the bottom without destroyPlanet
            // having been called.
            if (!planetDestroyed)
                withContext(Dispatchers.Main) { GameCompanionObject.life -= 1 }
        }
    }

}
