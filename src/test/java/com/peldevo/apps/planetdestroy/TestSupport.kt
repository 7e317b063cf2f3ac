package com.peldevo.apps.planetdestroy

import android.app.Activity
import android.app.Dialog
import android.content.SharedPreferences
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.R as MaterialR
import java.time.Duration
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** Runs the main looper, [step] ms of its clock at a time, giving the app's background work time too, until [done]. */
fun waitUntil(seconds: Int = 10, step: Long = 50, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(5)
    }
}

fun prefs(): SharedPreferences =
    RuntimeEnvironment.getApplication().getSharedPreferences("DESTROY_THE_PLANETS_PREFERENCES", 0)

/** Starts the game as the launcher does, once its products are listed and its player signed in. */
fun launchGame(vararg saved: Pair<String, Any>): ActivityController<PlanetDestroyActivity> {
    GameCompanionObject.apply { playing = false; score = 0; life = 0; starterPackItem = null }
    prefs().edit().apply {
        saved.forEach { (key, value) -> if (value is Int) putInt(key, value) else putBoolean(key, value as Boolean) }
    }.commit()
    val controller = Robolectric.buildActivity(PlanetDestroyActivity::class.java).setup()
    waitUntil { GameCompanionObject.starterPackItem != null && GameCompanionObject.user != null }
    return controller
}

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

/** Clicks row [position] of a dialog's list. */
fun Dialog.clickRow(position: Int) {
    val rows = findViewById<RecyclerView>(R.id.itemsRecyclerView)
    waitUntil { rows.findViewHolderForAdapterPosition(position) != null }
    rows.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

fun Activity.snackbarText(): String? =
    window.decorView.findViewById<TextView>(MaterialR.id.snackbar_text)?.text?.toString()

fun Activity.clickSnackbarAction() = window.decorView.findViewById<View>(MaterialR.id.snackbar_action).performClick()

/** The SKUs for which the billing stand-in started a flow. */
fun billingFlows() = ShadowLog.getLogsForTag("BillingClient").map { it.msg.split(" ")[3] }

fun Drawable?.resId() = if (this == null) 0 else shadowOf(this).createdFromResId

/** Shows a planet of [kind] the way the round's timer does. */
fun PlanetDestroyActivity.showPlanet(kind: PlanetEnum, screenHeight: Int = 800): Planet {
    val planet = Planet(this, kind, PointF(10f, 10f), RelativeLayout.LayoutParams(80, 80), screenHeight)
    GlobalScope.launch { setAndShowPlanet(planet) }
    waitUntil { planet.image.parent != null }
    return planet
}
