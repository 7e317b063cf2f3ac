/*
 * Plays PlanetDestroyActivity under Robolectric. Each test starts it through launchGame with
 * chosen saved values and then acts through clicks, back presses, lifecycle calls or direct writes
 * to GameCompanionObject fields. It then runs the main looper with waitUntil and checks screen
 * text, saved preferences, GameCompanionObject and the Firebase ranking node. GameCompanionObject
 * keeps the round's score, life, coins, stars and playing flag outside any one activity. That lets
 * a recreated activity go on with the round, and lets a test skip real play by assigning those
 * fields. showPlanet adds one planet of a chosen kind, so scoring can be checked tap by tap.
 */
package com.peldevo.apps.planetdestroy

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.peldevo.apps.planetdestroy.falling_stars.FallingStarsDialog
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GameTest {

    /**
     * Counts planets as the background's children beyond its first two, so six children give 4.
     */
    private fun PlanetDestroyActivity.planets() =
        findViewById<RelativeLayout>(R.id.space_background).childCount - 2

    /**
     * Blocks in waitUntil until the first onDataChange and returns the entry it read, or null for
     * an absent child. A cancelled read never sets read, so waitUntil fails with its timeout after
     * 10 seconds.
     */
    private fun rankingEntry(uid: String): User? {
        var entry: User? = null
        var read = false
        FirebaseDatabase.getInstance().getReference("ranking").child(uid).addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { entry = snapshot.getValue(User::class.java); read = true }
            override fun onCancelled(error: DatabaseError) {}
        })
        waitUntil { read }
        return entry
    }

    @Test
    fun launchShowsSavedCountersPlayerAndStarterPackOffer() {
        val game = launchGame("COINS" to 150, "PLANETS" to 5).get()
        assertEquals("150", game.text(R.id.coinsTextView))
        assertEquals("5", game.text(R.id.planetsTextView))
        assertEquals("0", game.text(R.id.bestScoreTextView))
        assertEquals("x1", game.text(R.id.scoreFactorTextView))
        // With no saved name, the launch makes one of the form "User " followed by digits and
        // saves it.
        assertTrue(prefs().getString("USERNAME", "")!!.matches(Regex("User \\d+")))
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.offerLayout).visibility)
        // The starter pack countdown begins just under 20 hours.
        assertTrue(game.text(R.id.timerTextView).startsWith("19:59:"))
    }

    @Test
    fun toolbarAbbreviatesThousandsAndMillions() {
        // Values under 1000 show as they are, 1500 shows as 1.5K and 2,500,000 shows as 2.5M.
        val game = launchGame("COINS" to 999, "PLANETS" to 2_500_000, "BEST_SCORE" to 1500).get()
        assertEquals("999", game.text(R.id.coinsTextView))
        assertEquals("2.5M", game.text(R.id.planetsTextView))
        assertEquals("1.5K", game.text(R.id.bestScoreTextView))
        // updateHomeTitle rewrites the best score, and 123,456 shows as 123.5K with one rounded
        // decimal.
        game.updateHomeTitle(123_456)
        assertEquals("123.5K", game.text(R.id.bestScoreTextView))
    }

    @Test
    fun roundAddsPlanetsUntilTheyReachThePlanetCount() {
        val game = launchGame("PLANETS" to 3).get()
        game.click(R.id.button_play)
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.playingToolbar).visibility)
        assertEquals(View.INVISIBLE, game.findViewById<View>(R.id.button_play).visibility)
        // With step = 0 the looper runs only what is already due and its clock does not move, so
        // the round is caught at exactly two planets before a later timed step adds more.
        waitUntil(step = 0) { game.planets() == 2 }
        // The life counter is shown over the saved planet count, which is 3 here.
        assertEquals("1/3", game.text(R.id.currentLifeTextView))
        // The round ends by itself with a game over toast, and the play button comes back.
        waitUntil { !GameCompanionObject.playing }
        assertEquals("game over", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.button_play).visibility)
    }

    @Test
    fun tappingAPlanetScoresItGivesALifeBackAndExplodes() {
        val game = launchGame().get()
        game.click(R.id.button_play)
        val planet = game.showPlanet(PlanetEnum.RED_PLANET)
        val life = GameCompanionObject.life
        planet.image.performClick()
        // At the starting factor of x1 a red planet is worth 35 points, and the tap also takes one
        // off life.
        assertEquals(35, GameCompanionObject.score)
        assertEquals("35", game.text(R.id.currentScoreTextView))
        assertEquals(life - 1, GameCompanionObject.life)
        assertEquals(View.VISIBLE, planet.explosion.visibility)
    }

    @Test
    fun eachKindOfPlanetPaysItsScoreTimesTheFactorAndItsCoins() {
        // No round is started, because showPlanet alone puts each planet up. With a factor of 3, a
        // red planet adds 35 × 3 = 105 points and a falling star adds none.
        val game = launchGame("SCORE_FACTOR" to 3, "COINS" to 0).get()
        listOf(
            PlanetEnum.BLUE_PLANET to 14, PlanetEnum.PURPLE_PLANET to 22, PlanetEnum.RED_PLANET to 35,
            PlanetEnum.SMALL_GOLD_PLANET to 35, PlanetEnum.BIG_GOLD_PLANET to 14, PlanetEnum.FALLING_STAR to 0
        ).forEach { (kind, score) ->
            val before = GameCompanionObject.score
            game.showPlanet(kind).image.performClick()
            assertEquals(kind.name, score * 3, GameCompanionObject.score - before)
        }
        // The six taps together add 7 coins to the saved 0, and the falling star adds one star.
        assertEquals(5 + 2, GameCompanionObject.coins)
        assertEquals(1, GameCompanionObject.stars)
    }

    @Test
    fun firstLaunchSendsAFallingStarOnceTheScorePasses25AndATapEarnsIt() {
        val game = launchGame().get()
        game.click(R.id.button_play)
        waitUntil(step = 0) { game.planets() == 2 }
        // Assigning 30 skips earning points by play. Once the score is past 25, the running round
        // sends a falling star, so four planets get counted.
        GameCompanionObject.score = 30
        waitUntil { game.planets() == 4 }
        // The star is the background's child at index 4, identified by the drawable it was made
        // from.
        val star = game.findViewById<RelativeLayout>(R.id.space_background).getChildAt(4)
        assertEquals(R.drawable.ic_falling_star, (star as ImageView).drawable.resId())
        star.performClick()
        assertEquals(1, GameCompanionObject.stars)
    }

    @Test
    fun aMissedFallingStarCostsALifeAndATappedOneDoesNot() {
        val game = launchGame().get()
        val settled = System.currentTimeMillis() + 4000
        waitUntil { System.currentTimeMillis() > settled } // stars of earlier tests land first
        // With a 400 px screen height, the star's fall ends once its y passes 400.
        val missed = game.showPlanet(PlanetEnum.FALLING_STAR, 400)
        val tapped = game.showPlanet(PlanetEnum.FALLING_STAR, 400)
        tapped.image.performClick()
        // Life is read after the tap, so only what the two falls do afterwards is compared.
        val life = GameCompanionObject.life
        missed.startFallDownAnimation()
        tapped.startFallDownAnimation()
        waitUntil { missed.image.y > 400 && tapped.image.y > 400 }
        // Gives the end-of-fall work some wall time, then runs one more 50 ms looper step to
        // deliver it.
        Thread.sleep(100)
        waitUntil { true }
        // Of the two landings only the untapped star takes a life, so life drops by one, not two.
        assertEquals(life - 1, GameCompanionObject.life)
    }

    @Test
    fun backWhilePlayingEndsTheRoundSavesAndPublishesANewBestScore() {
        val game = launchGame().get()
        game.click(R.id.button_play)
        // These values give the round an outcome without playing it: 500 points, 2 stars and 321
        // coins.
        GameCompanionObject.apply { score = 500; stars = 2; coins = 321 }
        game.onBackPressed()
        assertFalse(GameCompanionObject.playing)
        // Ending a round with back shows no toast, unlike a round that runs out, which shows game
        // over.
        assertNull(ShadowToast.getLatestToast())
        // 500 beats the saved 0, so it becomes the best score, and coins and stars are saved
        // alongside it.
        assertEquals(500, prefs().getInt("BEST_SCORE", 0))
        assertEquals(321, prefs().getInt("COINS", 0))
        assertEquals(2, prefs().getInt("STARS", 0))
        assertEquals("500", game.text(R.id.bestScoreTextView))
        // The new best is also written under the player's uid in the ranking, together with the
        // current username.
        val entry = rankingEntry(GameCompanionObject.uid!!)!!
        assertEquals(500, entry.score)
        assertEquals(GameCompanionObject.current_username, entry.username)
        // The round's end opens the falling stars dialog.
        assertTrue(latestDialog() is FallingStarsDialog && latestDialog()!!.isShowing)
    }

    @Test
    fun leavingFromTheHomeScreenStopsItsAnimationsAndCountdown() {
        val controller = launchGame()
        val game = controller.get()
        val logo = shadowOf(game.findViewById<View>(R.id.logo))
        val offer = shadowOf(game.findViewById<View>(R.id.offerLayout))
        game.onBackPressed()
        // Back on the home screen is followed by pause, stop and destroy. The shadows' recorded
        // animations are then emptied, so only animations started afterwards would count.
        controller.pause().stop().destroy()
        logo.clearAnimations()
        offer.clearAnimations()
        val countdown = game.text(R.id.timerTextView)
        // Four seconds of looper time pass with no new animation and an unchanged countdown, which
        // shows that the repeating animations and the timer stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertTrue(logo.animations.isEmpty())
        assertTrue(offer.animations.isEmpty())
        assertEquals(countdown, game.text(R.id.timerTextView))
    }

    @Test
    fun pauseOrAnOpenedBannerEndTheRoundAndALowerScoreIsNotPublished() {
        val controller = launchGame("BEST_SCORE" to 1000)
        val game = controller.get()
        // The entry is removed first, so the null read at the end shows that nothing was
        // published.
        FirebaseDatabase.getInstance().getReference("ranking").child(GameCompanionObject.uid!!).setValue(null)
        game.click(R.id.button_play)
        // Pausing in the middle of a round ends it.
        controller.pause()
        assertFalse(GameCompanionObject.playing)
        controller.resume()
        game.click(R.id.button_play)
        // Opening the banner ad ends the round too.
        BannerAdListener(game).onAdOpened()
        assertFalse(GameCompanionObject.playing)
        assertNull(ShadowToast.getLatestToast())
        // A score of 0 does not beat the saved 1000, so the best score stays and nothing reaches
        // the ranking, and no dialog is left showing.
        assertEquals(1000, prefs().getInt("BEST_SCORE", 0))
        assertNull(rankingEntry(GameCompanionObject.uid!!))
        assertFalse(latestDialog()?.isShowing ?: false)
    }

    @Test
    fun fallingStarsBuyPlanetsOrTenCoinsEachAndAreSpent() {
        val game = launchGame("PLANETS" to 5, "COINS" to 150).get()
        GameCompanionObject.stars = 3
        FallingStarsDialog(game).apply { show(); clickRow(0) }
        // Row 0 turns three stars into three planets, so 5 becomes 8 and the saved stars drop to
        // 0.
        assertEquals(8, prefs().getInt("PLANETS", 0))
        assertEquals("8", game.text(R.id.planetsTextView))
        assertEquals(0, prefs().getInt("STARS", -1))
        GameCompanionObject.stars = 2
        FallingStarsDialog(game).apply { show(); clickRow(1) }
        // Row 1 pays ten coins per star, so 2 stars add 20 to the 150.
        assertEquals(170, prefs().getInt("COINS", 0))
        assertEquals(0, GameCompanionObject.stars)
    }

    @Test
    fun aRecreatedActivityGoesOnWithTheRound() {
        val controller = launchGame()
        controller.get().click(R.id.button_play)
        GameCompanionObject.score = 120
        // GameCompanionObject outlives the activity, so the new instance finds playing true and
        // the score still 120, shows the playing toolbar and puts planets up again.
        controller.recreate()
        val game = controller.get()
        assertTrue(GameCompanionObject.playing)
        assertEquals(120, GameCompanionObject.score)
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.playingToolbar).visibility)
        waitUntil { game.planets() > 0 }
    }
}
