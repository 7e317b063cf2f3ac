/*
 * One falling-star reward choice: amount, drawable resource id and reward kind.
 */
package com.peldevo.apps.planetdestroy.falling_stars

class FallingStarItem(var quantity: Int = 0, var icon: Int, var fallingStarRewardEnum: FallingStarRewardEnum)
