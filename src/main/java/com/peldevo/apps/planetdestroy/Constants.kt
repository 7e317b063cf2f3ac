/*
 * Shared top-level constants: string keys, starter pack and initial amounts, planet timing limits,
 * reward factors and an offer timer length.
 */
package com.peldevo.apps.planetdestroy

const val COINS = "COINS"
const val STARS = "STARS"
const val BEST_SCORE = "BEST_SCORE"
const val SCORE = "SCORE"
const val PLANETS = "PLANETS"
const val PLAYING = "PLAYING"
const val FIRST_LAUNCH = "FIRST_LAUNCH"
const val STARTER_PACK = "STARTER_PACK"
const val SCORE_FACTOR = "SCORE_FACTOR"
const val UID = "UID"
const val TIME_INTERVAL = "TIME_INTERVAL"
const val DESTROY_THE_PLANETS_PREFERENCES = "DESTROY_THE_PLANETS_PREFERENCES"
const val USERNAME = "USERNAME"
const val SHOW_ADS = "SHOW_ADS"

const val STARTER_PACK_SCORE_FACTOR = 3
const val STARTER_PACK_COINS = 1000
const val STARTER_PACK_PLANETS = 50

const val MAX_PLANET_SHOWING_TIME_IN_MILLIS = 150
const val MAX_NUMBER_OF_PLANETS = 5

const val REVIVE_PRICE = 50
const val INITIAL_STARS = 0
const val INITIAL_COINS = 150
const val INITIAL_SCORE_FACTOR = 1
/**
 * Base unit for delays; the ad listeners multiply it by 3 to wait 3000 ms before retrying a failed
 * load.
 */
const val ONE_SECOND_IN_MILLIS = 1000

const val FALLING_STAR_COINS_REWARD_FACTOR = 10
const val FALLING_STAR_PLANETS_REWARD_FACTOR = 1
const val DEFAULT_SHOW_ADS = true

/**
 * 1000 * 60 * 60 is an Int of 3,600,000, and times 20L gives a Long of 72,000,000 ms, which is 20
 * hours.
 */
const val MAX_OFFER_TIMER = 1000 * 60 * 60 * 20L

const val COINS_PURCHASED_ERROR_GIVEAWAY = 50000
