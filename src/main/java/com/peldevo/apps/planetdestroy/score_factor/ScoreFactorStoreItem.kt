package com.peldevo.apps.planetdestroy.score_factor

/**
 * How much a purchase adds to the score factor, and its price in coins.
 */
class ScoreFactorStoreItem(var quantity: Int, var price: Int)
