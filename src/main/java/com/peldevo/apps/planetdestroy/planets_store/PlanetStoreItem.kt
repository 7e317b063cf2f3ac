package com.peldevo.apps.planetdestroy.planets_store

/**
 * A pack of planets and its price in coins.
 */
class PlanetStoreItem(var quantity: Int, var price: Int)
