/*
 * Groups constant string keys in a companion object; the private constructor stops instances, so
 * callers read them as Param.price and similar.
 */
package com.peldevo.apps.planetdestroy

class Param private constructor() {

    companion object {

        const val purchase_type = "type"
        const val price = "price"
        const val currency_code = "currency_code"
        const val quantity = "quantity"
        const val empty_sku = "empty_sku"
        const val falling_star_wish = "falling_star_wish"
        const val username = "username"

    }

}
