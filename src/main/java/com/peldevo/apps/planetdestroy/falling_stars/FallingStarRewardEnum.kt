/*
 * Kinds of falling-star reward; toString gives each as a lowercase word.
 */
package com.peldevo.apps.planetdestroy.falling_stars

enum class FallingStarRewardEnum {
    PLANET,
    COIN,

    ;
    override fun toString(): String {
        return when(this) {
            PLANET -> "planet"
            COIN -> "coin"
        }
    }
}
