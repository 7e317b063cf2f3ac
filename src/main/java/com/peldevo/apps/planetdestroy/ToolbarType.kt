/*
 * Two toolbar modes, one for home and one while playing.
 */
package com.peldevo.apps.planetdestroy

enum class ToolbarType {
    HOME, PLAYING
}
