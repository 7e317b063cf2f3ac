/*
 * Groups fixed string identifiers as constants in a companion object; the private constructor
 * stops Event from being instantiated, so they are read only as Event.NAME.
 */
package com.peldevo.apps.planetdestroy

class Event private constructor() {
    companion object {
        const val PLAY_BUTTON_TAP = "play_button_tap"
        /**
         * Several constants named CLICKED have values ending in tap, so search by the string value
         * as well as by the name.
         */
        const val ADD_PLANETS_CLICKED = "add_planets_tap"
        const val ADD_COINS_CLICKED = "add_coins_tap"
        const val REMOVE_ADS_TAP = "remove_ads_tap"
        const val ADD_SCORE_FACTOR_CLICKED = "add_score_factor_tap"
        const val RANKING_BUTTON_TAP = "ranking_button_tap"
        const val STARTER_PACK_BUTTON_TAP = "starter_pack_button_tap"
        const val REVIVE_BUTTON_TAP = "revive_button_tap"
        const val FALLING_STARS_DIALOG_VIEW = "falling_stars_dialog_view"
        const val FALLING_STARS_WISH_CLICKED = "falling_stars_wish_clicked"

        /**
         * Intersticial is spelled this way in both names and values; editing a value changes the
         * string that every user of the constant receives.
         */
        const val INTERSTICIAL_AD_LOADED = "intersticial_ad_loaded"
        const val INTERSTICIAL_AD_CLICKED = "intersticial_ad_clicked"
        const val BANNER_AD_LOADED = "banner_ad_loaded"
        const val BANNER_AD_CLICKED = "banner_ad_clicked"
        const val REWARDED_AD_CLICKED = "rewarded_ad_clicked"
        const val REWARDED_AD_LOADED = "rewarded_ad_loaded"

        const val USERNAME_CHANGED = "username_changed"
    }
}
