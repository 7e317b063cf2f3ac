/*
 * Runs action only when the receiver is null; otherwise does nothing.
 */
package com.peldevo.apps.planetdestroy.extensions

fun Any?.whenNull(action: () -> Unit) {
    if (this == null) action()
}
