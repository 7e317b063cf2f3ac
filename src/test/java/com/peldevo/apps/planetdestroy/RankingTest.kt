/*
 * Checks RankingActivity against the Firebase ranking node. The setup fills the node with 27
 * players, opens the activity with the player's uid and name as extras, and waits for loading to
 * end. Each test then reads the list rows, the player's own card, the rename dialog, or what stays
 * on screen after the activity is destroyed. The list shows the best 25 entries, with the best at
 * the last adapter position and drawn at the top.
 */
package com.peldevo.apps.planetdestroy

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RankingTest {
    /**
     * Set afresh by openRanking before each test.
     */
    private lateinit var uid: String
    private lateinit var controller: ActivityController<RankingActivity>
    private lateinit var ranking: RankingActivity

    /** 26 other players scoring 10 to 260 and the player, "Me", with 225; the ranking opened as its button does. */
    @Before
    fun openRanking() {
        // Signs in anonymously and reads the uid straight away, because the player's own entry is
        // keyed by it.
        val auth = FirebaseAuth.getInstance()
        auth.signInAnonymously()
        uid = auth.uid!!
        GameCompanionObject.apply { user = auth.currentUser; current_username = "Me" }
        val players = FirebaseDatabase.getInstance().getReference("ranking")
        // Clearing the node first keeps entries written by other tests out of the list.
        players.setValue(null)
        // p1 to p26 score 10 to 260. With Me at 225 there are 27 entries, so the two lowest, 10
        // and 20, fall outside the 25 shown.
        for (i in 1..26) players.child("p$i").setValue(mapOf("score" to i * 10, "username" to "P$i"))
        players.child(uid).child("score").setValue(225)
        players.child(uid).child("username").setValue("Me")
        val intent = Intent().putExtra("UID", uid).putExtra("USERNAME", "Me")
        controller = Robolectric.buildActivity(RankingActivity::class.java, intent).setup()
        ranking = controller.get()
        waitUntil { ranking.findViewById<View>(R.id.loadingImageView)?.visibility == View.GONE }
    }

    /**
     * The row must already be laid out, since the !! throws for a position that has no view
     * holder.
     */
    private fun row(position: Int) =
        ranking.findViewById<RecyclerView>(R.id.rankingRecycler).findViewHolderForAdapterPosition(position)!!.itemView

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun listsTheTop25BestFirstWithTrophiesAndThePlayersOwnRowMarked() {
        val list = ranking.findViewById<RecyclerView>(R.id.rankingRecycler)
        assertEquals(25, list.adapter!!.itemCount)
        // Position 24 holds the best score, 260, and sits above position 23, so the list runs best
        // first from the top.
        assertEquals("260", row(24).text(R.id.scoreTextView))
        assertTrue(row(24).y < row(23).y)
        mapOf(24 to R.drawable.ic_1st_place, 23 to R.drawable.ic_2nd_place, 22 to R.drawable.ic_3rd_place).forEach { (position, trophy) ->
            assertEquals(trophy, row(position).findViewById<ImageView>(R.id.trophyImageView).drawable.resId())
        }
        // Counting down from 260 at position 24 gives 250, 240 and 230, then Me's 225 at position
        // 20, drawn with the person icon and the primary color. The 220 at position 19 is another
        // player's row and shows no trophy.
        val own = row(20)
        assertEquals("Me", own.text(R.id.usernameTextView))
        assertEquals(R.drawable.ic_person, own.findViewById<ImageView>(R.id.trophyImageView).drawable.resId())
        assertEquals(ContextCompat.getColor(ranking, R.color.colorPrimary), own.findViewById<TextView>(R.id.scoreTextView).currentTextColor)
        assertEquals(View.INVISIBLE, row(19).findViewById<View>(R.id.trophyImageView).visibility)
        val card = ranking.findViewById<View>(R.id.playerRank)
        assertEquals(View.VISIBLE, card.visibility)
        assertEquals("Me", card.text(R.id.usernameTextView))
        assertEquals("225", card.text(R.id.scoreTextView))
    }

    private fun rename(name: String) {
        // Opens the rename dialog from the card, types into its EditText and confirms. The
        // waitUntil { true } runs one 50 ms looper step so the result lands.
        ranking.findViewById<View>(R.id.playerRank).findViewById<View>(R.id.editUserName).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(dialog).view as EditText).setText(name)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { true }
    }

    @Test
    fun aNewNameIsSavedAndShownOnTheCardAndTheRow() {
        rename("Nova")
        assertEquals("Nova", prefs().getString("USERNAME", ""))
        waitUntil { ranking.findViewById<View>(R.id.playerRank).text(R.id.usernameTextView) == "Nova" }
        waitUntil { row(20).text(R.id.usernameTextView) == "Nova" }
    }

    @Test
    fun aBlankNameOrOneOver30CharactersIsRefused() {
        // A name made only of spaces counts as blank.
        rename("   ")
        assertEquals(ranking.getString(R.string.empty_username_error), ShadowToast.getTextOfLatestToast())
        rename("x".repeat(31))
        assertEquals(ranking.getString(R.string.username_invalid_length), ShadowToast.getTextOfLatestToast())
        assertEquals("Me", GameCompanionObject.current_username)
        // 30 characters is the longest name accepted. A 31-character name was refused with the
        // length message, leaving the name as Me.
        rename("x".repeat(30))
        assertEquals("x".repeat(30), GameCompanionObject.current_username)
    }

    @Test
    fun aClosedRankingStopsFollowingTheDatabase() {
        val list = ranking.findViewById<RecyclerView>(R.id.rankingRecycler)
        val card = ranking.findViewById<View>(R.id.playerRank)
        // After destroy, emptying the node leaves the 25 rows and the card unchanged, so the
        // closed activity no longer follows the database.
        controller.pause().stop().destroy()
        FirebaseDatabase.getInstance().getReference("ranking").setValue(null)
        waitUntil { true }
        assertEquals(25, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, card.visibility)
    }
}
