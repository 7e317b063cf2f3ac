package com.peldevo.apps.planetdestroy

//some constants for keeping track of the planets
enum class PlanetEnum {
    BLUE_PLANET,
    PURPLE_PLANET,
    RED_PLANET,
    SMALL_GOLD_PLANET,
    BIG_GOLD_PLANET,
    /**
     * FALLING_STAR is kept in this enum so it is tracked with the planets.
     */
    FALLING_STAR
}
