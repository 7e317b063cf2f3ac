/*
 * Runs a tap-the-planets game on one screen. A home view offers play, revive, ranking, remove-ads
 * and starter-pack controls, and a playing mode uses a Handler loop to spawn planets at a
 * shrinking interval until too many are left on screen. Score, life, coins, planets, stars and
 * score factor live in GameCompanionObject; they are loaded from SharedPreferences in onCreate and
 * written back on game over or purchase. Play Billing products are queried once the client
 * connects, and each purchase result is matched by its position in skuList. Ads, anonymous
 * Firebase sign-in, the ranking in the Realtime Database and Analytics events hang off the same
 * flow, and gameOver rebuilds the whole layout to return home.
 */
package com.peldevo.apps.planetdestroy

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PointF
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.peldevo.apps.planetdestroy.coins_store.CoinStoreItem
import com.peldevo.apps.planetdestroy.coins_store.CoinsStoreDialog
import com.peldevo.apps.planetdestroy.falling_stars.FallingStarItem
import com.peldevo.apps.planetdestroy.falling_stars.FallingStarsDialog
import com.peldevo.apps.planetdestroy.planets_store.PlanetsStoreDialog
import com.peldevo.apps.planetdestroy.revive.ReviveDialog
import com.peldevo.apps.planetdestroy.score_factor.ScoreFactorStoreDialog
import com.peldevo.apps.planetdestroy.starter_pack_store.StarterPackDialog
import com.peldevo.apps.planetdestroy.starter_pack_store.StarterPackItem

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlanetDestroyActivity : AppCompatActivity(), CoroutineScope, PurchasesUpdatedListener {

    private lateinit var mAuth: FirebaseAuth
    private lateinit var scoreFactorTextView: TextView
    lateinit var adView: AdView
    private lateinit var prefs: SharedPreferences
    private lateinit var logo: ImageView
    private lateinit var buttonPlay: ImageView
    private lateinit var buttonRevive: ImageView
    private lateinit var buttonRemoveAds: ImageView
    private lateinit var buttonRanking: ImageView
    private lateinit var spaceBackground: RelativeLayout
    private lateinit var gameName: TextView
    private lateinit var removeAdsSkuDetails: SkuDetails
    private lateinit var billingClient: BillingClient
    private lateinit var currentScoreTextView: TextView
    private lateinit var currentLifeTextView: TextView
    private lateinit var bestScoreTextView: TextView
    private lateinit var planetsTextView: TextView
    private lateinit var coinsTextView: TextView
    private lateinit var mHandlerTask: Runnable
    private lateinit var scoreViewGroup: Group
    private lateinit var layoutParams: RelativeLayout.LayoutParams
    private lateinit var homeToolbar: View
    private lateinit var playingToolbar: View
    /**
     * Action bar height in pixels; added to statusBarHeight to give topBarHeight, which bounds how
     * low a planet may be placed.
     */
    private var toolbarBarHeight = 0
    private lateinit var addPlanets: ConstraintLayout
    private lateinit var addCoins: ConstraintLayout
    private lateinit var rewardedAd: RewardedAd
    lateinit var mInterstitialAd: InterstitialAd
    private lateinit var purchase500CoinsSkuDetails: SkuDetails
    private lateinit var purchase1000CoinsSkuDetails: SkuDetails
    private lateinit var purchase2500CoinsSkuDetails: SkuDetails
    private lateinit var purchase5000CoinsSkuDetails: SkuDetails
    private lateinit var purchase10000CoinsSkuDetails: SkuDetails
    private lateinit var purchase50000CoinsSkuDetails: SkuDetails
    private var statusBarHeight = 0
    private var topBarHeight = 0
    private var bottomBarHeight = 0
    /**
     * Exclusive upper bound for a planet's random y position, computed in getTopBarHeight from the
     * screen height minus the bars.
     */
    private var maxPlanetYPos = 0
    /**
     * Set when the rewarded ad reports an earned reward and read when it closes, so a revive
     * happens only if the reward came first.
     */
    private var userRewarded = false
    /**
     * Stays null until loadProducts finds the starter pack product; while null, the offer layout
     * stays hidden and its tap does not open the dialog.
     */
    private var purchaseStarterPackSkuDetails: SkuDetails? = null
    private var shouldShowAds = true
    /**
     * Created once by setOfferTimer and started again on every buildLayout; cancelled in
     * onDestroy.
     */
    private var timer: CountDownTimer? = null
    private lateinit var offerLayout: ConstraintLayout
    private lateinit var offerTimerTextView: TextView
    lateinit var firebaseAnalytics: FirebaseAnalytics
    private var toolbar: ActionBar? = null
    /**
     * True only on the very first launch; cleared after one falling star has been forced into
     * play.
     */
    private var isFirstAccess = false

    /**
     * Delay in milliseconds between planet batches; it shrinks each tick in setTimer and is saved
     * and restored with the instance state.
     */
    private var interval = ONE_SECOND_IN_MILLIS
    /**
     * Divisor applied to interval on each tick, e.g. 1000 ms becomes 997 and then 994, so planets
     * arrive a little faster each time.
     */
    private var intervalFactor = 1.003f
    /**
     * A planet is 1/planetSizeFactor of the screen in each direction, and the same value keeps its
     * x position inside the screen width.
     */
    private var planetSizeFactor = 5
    /**
     * How many planets each tick adds, and how much it adds to GameCompanionObject.life.
     */
    private var numberOfPlanets = 1
    private var mHandler: Handler? = null
    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * Stops the spawn loop in setTimer from posting further ticks; play and revive clear it, and
     * gameOver sets it.
     */
    private var gameOver = false
    private var logoAnimHandler: Handler? = null
    private lateinit var logoAnimTask: Runnable

    private var starterPackAnimHandler: Handler? = null
    private lateinit var starterPackAnimTask: Runnable

    /**
     * Parent of every coroutine started through coroutineContext, so cancelling it in onDestroy
     * stops pending planet creation.
     */
    private val job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    /**
     * The order matters: onPurchasesUpdated and loadProducts both index this list, and entries 1
     * to 6 map to listOfCoinStoreItems positions 0 to 5.
     */
    private val skuList = listOf(
        "remove_ads",
        "purchase_500_coins",
        "purchase_1000_coins",
        "purchase_2500_coins",
        "purchase_5000_coins",
        "purchase_10000_coins",
        "purchase_50000_coins",
        "purchase_starter_pack"
    )

    /**
     * While a round is running, back ends it without the game over toast instead of closing the
     * activity.
     */
    public override fun onBackPressed() {
        if (GameCompanionObject.playing)
            gameOver(false)
        else
            super.onBackPressed()
    }

    /**
     * Saved values are read before buildLayout, which needs shouldShowAds, and the animations are
     * loaded before animateLogo, which starts animShakeY. FIRST_LAUNCH is written false at once,
     * so only this launch sees isFirstAccess as true.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        prefs = getSharedPreferences(DESTROY_THE_PLANETS_PREFERENCES, Context.MODE_PRIVATE)
        GameCompanionObject.planets = prefs.getInt(PLANETS, MAX_NUMBER_OF_PLANETS)
        GameCompanionObject.coins = prefs.getInt(COINS, INITIAL_COINS)
        GameCompanionObject.stars = prefs.getInt(STARS, INITIAL_STARS)
        shouldShowAds = prefs.getBoolean(SHOW_ADS, DEFAULT_SHOW_ADS)
        GameCompanionObject.scoreFactor = prefs.getInt(SCORE_FACTOR, INITIAL_SCORE_FACTOR)
        isFirstAccess = prefs.getBoolean(FIRST_LAUNCH, true)
        prefs.edit().putBoolean(FIRST_LAUNCH, false).apply()

        setupBillingClient()
        getAnimations()
        getDrawables()

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        buildLayout()
        animateLogo()
        animateStarterPack()
        // Runs after shouldShowAds is loaded, because maxPlanetYPos depends on it.
        getScreenMetrics()

        AppRater.appLaunched(this, !GameCompanionObject.playing)
    }

    /**
     * If a round was running when the state was saved, the score and interval come back and revive
     * resumes the round with life reset to 0.
     */
    override fun onRestoreInstanceState(inState: Bundle) {
        super.onRestoreInstanceState(inState)

        if (inState.getBoolean(PLAYING)) {
            GameCompanionObject.score = inState.getInt(SCORE)
            interval = inState.getInt(TIME_INTERVAL)
            revive()
        }
    }

    override fun onPause() {
        super.onPause()

        // a recreation keeps the round: onSaveInstanceState saves it and onRestoreInstanceState revives it
        if (GameCompanionObject.playing && !isChangingConfigurations)
            gameOver(false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean(PLAYING, GameCompanionObject.playing)
        outState.putInt(SCORE, GameCompanionObject.score)
        outState.putInt(TIME_INTERVAL, interval)

        // Stops the spawn loop. The safe call skips its argument when mHandler is null, so the
        // lateinit mHandlerTask is not read before its first assignment.
        mHandler?.removeCallbacks(mHandlerTask)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels coroutines from generatePlanets still building planets, since they run under
        // this job.
        job.cancel()
        timer?.cancel()
        logoAnimHandler?.removeCallbacks(logoAnimTask)
        starterPackAnimHandler?.removeCallbacks(starterPackAnimTask)
    }

    /**
     * Called from onCreate and again from every gameOver. Each call inflates a fresh content view,
     * so every view field is rebound, every listener is set again, and planets added to the old
     * spaceBackground leave the screen with it.
     */
    private fun buildLayout() {
        setContentView(R.layout.activity_planet_destroy)

        logo = findViewById(R.id.logo)
        buttonRanking = findViewById(R.id.button_ranking)
        buttonPlay = findViewById(R.id.button_play)
        buttonRevive = findViewById(R.id.button_revive)
        spaceBackground = findViewById(R.id.space_background)
        buttonRemoveAds = findViewById(R.id.button_remove_ads)
        offerTimerTextView = findViewById(R.id.timerTextView)
        offerLayout = findViewById(R.id.offerLayout)

        setOfferTimer()
        // The timer object is built only once, but start runs on every buildLayout, including each
        // game over.
        timer?.start()

        gameName = findViewById(R.id.gameName)

        buttonRemoveAds.visibility = if (shouldShowAds) View.VISIBLE else View.GONE
        GameCompanionObject.best_score = prefs.getInt(BEST_SCORE, 0)
        GameCompanionObject.current_username = prefs.getString(USERNAME, "")

        // On first use a name is made from the user string resource and a random number from 0 up
        // to 999999998, then stored so later launches reuse it.
        if (GameCompanionObject.current_username == "") {
            GameCompanionObject.current_username = getString(R.string.user, Math.random().times(999999999).toInt())
            prefs.edit().putString(USERNAME, GameCompanionObject.current_username).apply()
        }

        setToolbar()
        setClickListeners()

        // Without ads, none of the ad objects are created, so the banner, interstitial and
        // rewarded fields stay uninitialised.
        if (shouldShowAds)
            setupAds()
    }

    private fun setOfferTimer() {
        if (timer == null)
            // Ticks once per ONE_SECOND_IN_MILLIS until MAX_OFFER_TIMER runs out, then hides the
            // starter pack offer.
            timer = object : CountDownTimer(MAX_OFFER_TIMER, ONE_SECOND_IN_MILLIS.toLong()) {
                override fun onTick(millisUntilFinished: Long) {
                    // remaining time is a duration, so format it in UTC with a 24-hour clock
                    offerTimerTextView.text = SimpleDateFormat(
                        "HH:mm:ss",
                        Locale.getDefault()
                    ).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(
                        millisUntilFinished
                    ).toString()
                }

                override fun onFinish() {
                    // Hides the offer in the view bound when the timer ends; a later buildLayout
                    // or setViewsVisibility can show it again.
                    offerLayout.visibility = View.GONE
                }
            }
    }

    override fun onStart() {
        super.onStart()

        mAuth = FirebaseAuth.getInstance()
        // Runs on every onStart, so the anonymous sign-in is retried each time the screen comes
        // back.
        silentSignIn()
    }

    private fun setupAds() {

        adView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        setupBannerAds()
        setupIntersticialAds()
        setupRewardedAds()
    }

    private fun setupBannerAds() {
        adView.adListener = BannerAdListener(this)
    }

    private fun setupIntersticialAds() {
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.intersticial_ad_unit_id)
        mInterstitialAd.adListener = IntersticialAdListener(this)
        mInterstitialAd.loadAd(AdRequest.Builder().build())
    }

    /**
     * Creates a new RewardedAd and starts loading it. The rewarded callbacks call this again so a
     * fresh ad is loading for the next revive.
     */
    internal fun setupRewardedAds() {

        rewardedAd = RewardedAd(
            this,
            getString(R.string.rewarded_ad_unit_id)
        )

        val adLoadCallback = RewardedLoadCallback(this)
        rewardedAd.loadAd(AdRequest.Builder().build(), adLoadCallback)
    }

    private fun setToolbar() {

        // spaceBackground is passed only to size the inflated root; attachToRoot is false because
        // the view becomes the action bar's custom view.
        val linear: View =
            layoutInflater.inflate(R.layout.toolbar_main, spaceBackground, false)

        planetsTextView = linear.findViewById(R.id.planetsTextView)
        bestScoreTextView = linear.findViewById(R.id.bestScoreTextView)
        currentLifeTextView = linear.findViewById(R.id.currentLifeTextView)
        coinsTextView = linear.findViewById(R.id.coinsTextView)
        currentScoreTextView = linear.findViewById(R.id.currentScoreTextView)
        scoreFactorTextView = linear.findViewById(R.id.scoreFactorTextView)
        scoreViewGroup = linear.findViewById(R.id.scoreViewGroup)
        // a Group takes no taps itself, so the views it groups hand theirs on
        scoreViewGroup.referencedIds.forEach { linear.findViewById<View>(it).setOnClickListener { scoreViewGroup.performClick() } }
        addCoins = linear.findViewById(R.id.coinsLayout)
        addPlanets = linear.findViewById(R.id.planetsLayout)
        playingToolbar = linear.findViewById(R.id.playingToolbar)
        homeToolbar = linear.findViewById(R.id.homeToolbar)

        toolbar = supportActionBar
        // Without an action bar, the toolbar views are still bound and updated but never shown.
        if (toolbar != null) {
            toolbar!!.setDisplayShowCustomEnabled(true)
            toolbar!!.setDisplayShowTitleEnabled(false)
            toolbar!!.customView = linear
            toolbar!!.setBackgroundDrawable(
                ColorDrawable(
                    ContextCompat.getColor(
                        this,
                        R.color.colorPrimaryDark
                    )
                )
            )
        }

        setToolbarType(ToolbarType.HOME)
        updateHomeTitle(GameCompanionObject.best_score)
        setToolbarClickListeners()
    }

    private fun setToolbarClickListeners() {
        addCoins.setOnClickListener {
            CoinsStoreDialog(this).show()
            firebaseAnalytics.logEvent(Event.ADD_COINS_CLICKED, Bundle.EMPTY)
        }

        addPlanets.setOnClickListener {
            PlanetsStoreDialog(this).show()
            firebaseAnalytics.logEvent(Event.ADD_PLANETS_CLICKED, Bundle.EMPTY)
        }

        scoreViewGroup.setOnClickListener {
            showScoreFactorStore()
            firebaseAnalytics.logEvent(Event.ADD_SCORE_FACTOR_CLICKED, Bundle.EMPTY)
        }
    }

    /**
     * Switches between the home counters and the in-round life and score display by showing
     * exactly one of the two toolbar views.
     */
    private fun setToolbarType(type: ToolbarType) {
        when (type) {
            ToolbarType.HOME -> {
                playingToolbar.visibility = View.GONE
                homeToolbar.visibility = View.VISIBLE
            }
            ToolbarType.PLAYING -> {
                playingToolbar.visibility = View.VISIBLE
                homeToolbar.visibility = View.GONE
            }
        }
    }

    private fun setupBillingClient() {

        billingClient = BillingClient.newBuilder(this)
            .setListener(this)
            .enablePendingPurchases()
            .build()

        billingClient.startConnection(object : BillingClientStateListener {
            // Products are queried whatever the setup result is; loadProducts itself checks
            // isReady.
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                loadProducts()
            }

            // Nothing reconnects here, so after a disconnect no new product query is made until
            // the activity is created again.
            override fun onBillingServiceDisconnected() {
            }
        })

    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult?,
        purchases: MutableList<Purchase>?
    ) {
        // Only the first purchase in the list is handled. With a null list, purchase is null and
        // the !! below throws into the catch.
        val purchase = purchases?.first()

        if (billingResult != null &&
            billingResult.responseCode == BillingClient.BillingResponseCode.OK
        ) {
            try {
                // Matches the product id against skuList. Coin ids at positions 1 to 6 map to coin
                // store items 0 to 5, so "purchase_2500_coins" (skuList[3]) grants
                // listOfCoinStoreItems[2].
                when (purchase!!.sku) {
                    skuList[0] -> {
                        handleRemoveAdsPurchase()
                    }

                    skuList[1] -> {
                        handleCoinsPurchase(GameCompanionObject.listOfCoinStoreItems[0])
                    }

                    skuList[2] -> {
                        handleCoinsPurchase(GameCompanionObject.listOfCoinStoreItems[1])
                    }

                    skuList[3] -> {
                        handleCoinsPurchase(GameCompanionObject.listOfCoinStoreItems[2])
                    }

                    skuList[4] -> {
                        handleCoinsPurchase(GameCompanionObject.listOfCoinStoreItems[3])
                    }

                    skuList[5] -> {
                        handleCoinsPurchase(GameCompanionObject.listOfCoinStoreItems[4])
                    }

                    skuList[6] -> {
                        handleCoinsPurchase(GameCompanionObject.listOfCoinStoreItems[5])
                    }

                    skuList[7] -> {
                        handleStarterPackPurchase()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                handleCoinsPurchaseFailed(COINS_PURCHASED_ERROR_GIVEAWAY)
            }
        }
    }

    private fun handleRemoveAdsPurchase() {
        // Stored in preferences and in the field; the banner already on screen stays until the
        // layout is rebuilt without ads.
        saveShouldShowAds(false)

        val params = Bundle()
        // Reading removeAdsSkuDetails throws if loadProducts never assigned it, and
        // onPurchasesUpdated catches that.
        params.putString(Param.price, removeAdsSkuDetails.price)
        params.putString(Param.currency_code, removeAdsSkuDetails.priceCurrencyCode)

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, params)

        buttonRemoveAds.visibility = View.GONE
        val snackbarText = getString(R.string.ads_removed)
        showSuccessfullySnackBar(snackbarText)
    }

    fun sendSpendVirtualCurrencyAnalyticsEvent(coins: Int) {
        val params = Bundle()
        params.putInt(Param.quantity, coins)
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, params)
    }

    /**
     * Adds the item's coins and persists them at once, and any coin purchase also turns ads off
     * for later layouts and hides the remove ads button.
     */
    private fun handleCoinsPurchase(coinsStoreItem: CoinStoreItem) {
        GameCompanionObject.coins += coinsStoreItem.quantity
        prefs.edit().putInt(COINS, GameCompanionObject.coins).apply()

        saveShouldShowAds(false)
        // updateHomeTitle redraws the coin and planet counters along with the best score.
        updateHomeTitle(GameCompanionObject.best_score)

        val params = Bundle()
        params.putString(Param.purchase_type, COINS)
        params.putString(Param.price, coinsStoreItem.skuDetails.price)
        params.putInt(Param.quantity, coinsStoreItem.quantity)
        params.putString(Param.currency_code, coinsStoreItem.skuDetails.priceCurrencyCode)

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY, params)

        buttonRemoveAds.visibility = View.GONE
        val snackbarText = getString(R.string.coins_purchased, coinsStoreItem.quantity)
        showSuccessfullySnackBar(snackbarText)
    }

    private fun handleStarterPackPurchase() {
        // fall back to the default pack contents if the item isn't loaded
        GameCompanionObject.coins += GameCompanionObject.starterPackItem?.coinsQuantity ?: STARTER_PACK_COINS
        GameCompanionObject.planets += GameCompanionObject.starterPackItem?.planetsQuantity ?: STARTER_PACK_PLANETS
        GameCompanionObject.scoreFactor += GameCompanionObject.starterPackItem?.scoreFactor ?: STARTER_PACK_SCORE_FACTOR

        prefs.edit().putInt(PLANETS, GameCompanionObject.planets)
            .putInt(COINS, GameCompanionObject.coins)
            .putInt(SCORE_FACTOR, GameCompanionObject.scoreFactor).apply()

        saveShouldShowAds(false)
        updateHomeTitle(GameCompanionObject.best_score)

        val params = Bundle()
        params.putString(Param.purchase_type, STARTER_PACK)
        // Price and currency are null in the event if the starter pack details never loaded.
        params.putString(Param.price, purchaseStarterPackSkuDetails?.price)
        params.putInt(Param.quantity, 1)
        params.putString(
            Param.currency_code,
            purchaseStarterPackSkuDetails?.priceCurrencyCode
        )

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, params)

        buttonRemoveAds.visibility = View.GONE
        val snackbarText = getString(R.string.starter_pack_purchased)
        showSuccessfullySnackBar(snackbarText)
    }

    /**
     * Grants coins even though no purchase went through, logs a PURCHASE event with price "0" and
     * currency "Error", and also turns ads off.
     */
    private fun handleCoinsPurchaseFailed(coinsQuantity: Int) {
        GameCompanionObject.coins += coinsQuantity
        prefs.edit().putInt(COINS, GameCompanionObject.coins).apply()

        saveShouldShowAds(false)
        updateHomeTitle(GameCompanionObject.best_score)

        val params = Bundle()
        params.putString(Param.price, "0")
        params.putInt(Param.quantity, coinsQuantity)
        params.putString(Param.currency_code, "Error")

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, params)

        buttonRemoveAds.visibility = View.GONE
        val snackbarText = getString(R.string.coins_purchased_error, coinsQuantity)
        showSuccessfullySnackBar(snackbarText)
    }

    /**
     * Anchors to space_background in the current layout and styles the snackbar with the
     * bottom_primary_button drawable.
     */
    private fun showSuccessfullySnackBar(snackbarText: String) {
        val snackbar = Snackbar.make(
            findViewById(R.id.space_background),
            snackbarText,
            Snackbar.LENGTH_LONG
        )

        val snackbarView = snackbar.view
        snackbarView.background = ResourcesCompat.getDrawable(
            resources,
            R.drawable.bottom_primary_button,
            null
        )
        snackbar.show()
    }

    private fun loadProducts() {

        // Does nothing if the client is not connected, which leaves every product field unset.
        if (billingClient.isReady) {
            val params = SkuDetailsParams
                .newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
                .build()

            billingClient.querySkuDetailsAsync(
                params
            ) { billingResult, skuDetailsList ->

                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

                    try {
                        // The list is cleared and refilled in skuList order, so the indices used
                        // in onPurchasesUpdated stay aligned after a reload.
                        GameCompanionObject.listOfCoinStoreItems.clear()
                        // first throws NoSuchElementException when a product is missing. The catch
                        // then keeps the fields assigned so far and skips the rest, including the
                        // starter pack and the offer visibility.
                        removeAdsSkuDetails =
                            skuDetailsList.first { skuItem -> skuItem.sku == skuList[0] }
                        purchase500CoinsSkuDetails =
                            skuDetailsList.first { skuItem -> skuItem.sku == skuList[1] }
                        GameCompanionObject.listOfCoinStoreItems.add(
                            CoinStoreItem(purchase500CoinsSkuDetails, 500)
                        )
                        purchase1000CoinsSkuDetails =
                            skuDetailsList.first { skuItem -> skuItem.sku == skuList[2] }
                        GameCompanionObject.listOfCoinStoreItems.add(
                            CoinStoreItem(purchase1000CoinsSkuDetails, 1000)
                        )
                        purchase2500CoinsSkuDetails =
                            skuDetailsList.first { skuItem -> skuItem.sku == skuList[3] }
                        GameCompanionObject.listOfCoinStoreItems.add(
                            CoinStoreItem(purchase2500CoinsSkuDetails, 2500)
                        )
                        purchase5000CoinsSkuDetails =
                            skuDetailsList.first { skuItem -> skuItem.sku == skuList[4] }
                        GameCompanionObject.listOfCoinStoreItems.add(
                            CoinStoreItem(purchase5000CoinsSkuDetails, 5000)
                        )
                        purchase10000CoinsSkuDetails =
                            skuDetailsList.first { skuItem -> skuItem.sku == skuList[5] }
                        GameCompanionObject.listOfCoinStoreItems.add(
                            CoinStoreItem(purchase10000CoinsSkuDetails, 10000)
                        )
                        purchase50000CoinsSkuDetails =
                            skuDetailsList.first { skuItem -> skuItem.sku == skuList[6] }
                        GameCompanionObject.listOfCoinStoreItems.add(
                            CoinStoreItem(purchase50000CoinsSkuDetails, 50000)
                        )

                        purchaseStarterPackSkuDetails =
                            skuDetailsList.first { skuItem -> skuItem.sku == skuList[7] }
                        GameCompanionObject.starterPackItem = StarterPackItem(
                            purchaseStarterPackSkuDetails,
                            STARTER_PACK_COINS,
                            STARTER_PACK_PLANETS,
                            STARTER_PACK_SCORE_FACTOR
                        )

                        // Once assignment from first succeeds the details are non-null, so
                        // reaching this line always shows the offer.
                        offerLayout.visibility =
                            if (purchaseStarterPackSkuDetails == null) View.GONE else View.VISIBLE

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    private fun saveShouldShowAds(shouldShow: Boolean) {
        prefs.edit().putBoolean(
            SHOW_ADS,
            shouldShow
        ).apply()
        // Keeps the in-memory flag in step with preferences, since setViewsVisibility, gameOver
        // and getTopBarHeight read the field.
        shouldShowAds = shouldShow
    }

    /**
     * Opens the Play purchase sheet for one product. The result comes back through
     * onPurchasesUpdated, because this activity is the client's listener.
     */
    fun startBillingFlow(skuDetails: SkuDetails) {
        try {
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build()

            billingClient.launchBillingFlow(
                this,
                billingFlowParams
            )
        } catch (e: UninitializedPropertyAccessException) {
            e.printStackTrace()
        }
    }

    private fun setClickListeners() {
        buttonPlay.setOnClickListener {
            play()
            firebaseAnalytics.logEvent(Event.PLAY_BUTTON_TAP, Bundle.EMPTY)
        }

        // With ads on, reviving costs a rewarded ad view; with ads off, ReviveDialog is shown
        // instead.
        buttonRevive.setOnClickListener {
            if (shouldShowAds) {
                showRewardedAd()
            } else {
                ReviveDialog(this).show()
            }
            firebaseAnalytics.logEvent(Event.REVIVE_BUTTON_TAP, Bundle.EMPTY)
        }

        buttonRanking.setOnClickListener {
            firebaseAnalytics.logEvent(Event.RANKING_BUTTON_TAP, Bundle.EMPTY)
            val intent = Intent(this, RankingActivity::class.java)
            // The uid is added only after silent sign-in has succeeded; the username is always
            // sent.
            if (GameCompanionObject.uid != null)
                intent.putExtra(UID, GameCompanionObject.uid)
            intent.putExtra(USERNAME, GameCompanionObject.current_username)
            startActivity(intent)
        }

        buttonRemoveAds.setOnClickListener {
            firebaseAnalytics.logEvent(Event.REMOVE_ADS_TAP, Bundle.EMPTY)

            // If the product details have not loaded, reading removeAdsSkuDetails throws here and
            // ReviveDialog opens instead of the purchase sheet.
            try {
                startBillingFlow(removeAdsSkuDetails)
            } catch (e: Exception) {
                ReviveDialog(this).show()
            }
        }

        // The starter pack dialog opens only once its product details are loaded; either way the
        // same event is logged.
        offerLayout.setOnClickListener {
            if (purchaseStarterPackSkuDetails != null) {
                firebaseAnalytics.logEvent(Event.STARTER_PACK_BUTTON_TAP, Bundle.EMPTY)
                StarterPackDialog(this).show()
            } else
                firebaseAnalytics.logEvent(Event.STARTER_PACK_BUTTON_TAP, Bundle())
        }
    }

    private fun showRewardedAd() {

        // If no ad is ready, it starts loading one and falls back to ReviveDialog, so the revive
        // button always leads somewhere.
        if (rewardedAd.isLoaded) {

            val callback = object : RewardedAdCallback() {

                // Reloading as soon as the ad opens gets the next ad ready while this one plays.
                override fun onRewardedAdOpened() {
                    setupRewardedAds()
                }

                // Revives only if onUserEarnedReward ran before the close, then clears the flag so
                // a later ad closed early does not revive.
                override fun onRewardedAdClosed() {
                    if (userRewarded)
                        revive()
                    userRewarded = false
                    setupRewardedAds()
                }

                override fun onUserEarnedReward(reward: RewardItem) {
                    userRewarded = true
                    setupRewardedAds()
                }

                override fun onRewardedAdFailedToShow(errorCode: Int) {
                    ReviveDialog(this@PlanetDestroyActivity).show()
                    setupRewardedAds()
                }
            }

            rewardedAd.show(this, callback)
        } else {
            setupRewardedAds()
            ReviveDialog(this).show()
        }
    }

    /**
     * Loads the shared animations into GameCompanionObject; they are set before animateLogo and
     * animateStarterPack, which start animShakeY and animExpandContract.
     */
    private fun getAnimations() {
        GameCompanionObject.animFadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout)
        GameCompanionObject.animFadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein)
        GameCompanionObject.animFadeInWithRecoil =
            AnimationUtils.loadAnimation(this, R.anim.fade_in_with_recoil)
        GameCompanionObject.animFadeInOut = AnimationUtils.loadAnimation(this, R.anim.fade_in_out)
        GameCompanionObject.animShakeY = AnimationUtils.loadAnimation(this, R.anim.shake)
        GameCompanionObject.animExpandContract =
            AnimationUtils.loadAnimation(this, R.anim.expand_and_contract)
    }

    /**
     * Stores the planet, explosion, background and falling star drawables in GameCompanionObject;
     * each !! throws at startup if a drawable cannot be loaded.
     */
    private fun getDrawables() {
        GameCompanionObject.goldPlanet = ContextCompat.getDrawable(
            this,
            R.drawable.ic_planet_gold
        )!!
        GameCompanionObject.redPlanet = ContextCompat.getDrawable(
            this,
            R.drawable.ic_planet_red
        )!!
        GameCompanionObject.purplePlanet = ContextCompat.getDrawable(
            this,
            R.drawable.ic_planet_purple
        )!!
        GameCompanionObject.bluePlanet = ContextCompat.getDrawable(
            this,
            R.drawable.ic_planet_blue
        )!!
        GameCompanionObject.bluePlanetExplosion = ContextCompat.getDrawable(
            this,
            R.drawable.ic_blue_planet_explosion
        )!!
        GameCompanionObject.purplePlanetExplosion = ContextCompat.getDrawable(
            this,
            R.drawable.ic_purple_planet_explosion
        )!!
        GameCompanionObject.redPlanetExplosion = ContextCompat.getDrawable(
            this,
            R.drawable.ic_red_planet_explosion
        )!!
        GameCompanionObject.goldPlanetExplosion = ContextCompat.getDrawable(
            this,
            R.drawable.ic_gold_planet_explosion
        )!!
        GameCompanionObject.funnyBackground = ContextCompat.getDrawable(
            this,
            R.drawable.space_funny_background
        )!!
        GameCompanionObject.fallingStar = ContextCompat.getDrawable(
            this,
            R.drawable.ic_falling_star
        )!!

    }

    /**
     * Shakes the logo now and every 2000 ms while on the home view. The task stops posting itself
     * once playing is true, and gameOver calls this again to restart it.
     */
    private fun animateLogo() {
        logoAnimHandler = Handler(Looper.getMainLooper())
        logoAnimTask = Runnable {
            if (GameCompanionObject.playing)
                logo.animation = null
            else {
                logo.startAnimation(GameCompanionObject.animShakeY)
                logoAnimHandler?.postDelayed(logoAnimTask, 2000)
            }
        }
        logoAnimTask.run()
    }

    /**
     * Pulses the offer now and every 3000 ms while not playing, on the same stop and restart
     * pattern as animateLogo.
     */
    private fun animateStarterPack() {
        starterPackAnimHandler = Handler(Looper.getMainLooper())
        starterPackAnimTask = Runnable {
            if (GameCompanionObject.playing)
                offerLayout.animation = null
            else {
                offerLayout.startAnimation(GameCompanionObject.animExpandContract)
                starterPackAnimHandler?.postDelayed(starterPackAnimTask, 3000)
            }
        }
        starterPackAnimTask.run()
    }

    /**
     * Shows the planets on screen against the limit, plus the current score, during a round.
     */
    private fun updatePlayingTitle() {
        currentLifeTextView.text = getString(
            R.string.life_points,
            GameCompanionObject.life,
            GameCompanionObject.planets
        )
        currentScoreTextView.text = GameCompanionObject.score.toString()
    }

    /**
     * Takes the score to show separately, because most callers pass best_score while the spawn
     * loop passes the current score.
     */
    fun updateHomeTitle(score: Int) {
        coinsTextView.text = getValueInK(GameCompanionObject.coins)
        planetsTextView.text = getValueInK(GameCompanionObject.planets)
        bestScoreTextView.text = getValueInK(score)

        scoreFactorTextView.text = getString(R.string.score_factor, GameCompanionObject.scoreFactor)
    }

    /**
     * Shortens counters for the toolbar: 999 stays "999", 1000 gives "1.0K", 1234 gives "1.23K",
     * 12345 gives "12.3K" and 1500000 gives "1.5M". Negative values fall to the M branch.
     */
    private fun getValueInK(value: Int): String {
        try {
            return when {
                value in 0..999 -> value.toString()
                // Two decimals are kept here, but Float.toString drops trailing zeros, so 1500
                // gives "1.5K".
                value in 1000..9999 -> {
                    ((value).toFloat() / 1000).round(2).toString() + "K"
                }
                value in 10000..999999 -> {
                    ((value).toFloat() / 1000).round(1).toString() + "K"
                }
                else -> {
                    ((value).toFloat() / 1000000).round(1).toString() + "M"
                }
            }
        } catch (e: NumberFormatException) {
            return value.toString()
        }
    }

    // formatted with a fixed locale so the result always parses back as a Float
    private fun Float.round(decimals: Int = 2): Float = "%.${decimals}f".format(Locale.ROOT, this).toFloat()

    /**
     * Caches the display size in pixels, then the bar heights. The bottom bar is measured first
     * because getTopBarHeight subtracts it when computing maxPlanetYPos.
     */
    private fun getScreenMetrics() {
        screenWidth = resources.displayMetrics.widthPixels
        screenHeight = resources.displayMetrics.heightPixels

        getBottomBarHeight()
        getTopBarHeight()
    }

    private fun getTopBarHeight() {
        toolbarBarHeight = getToolbarHeight()
        statusBarHeight = getStatusBarHeight()
        topBarHeight = toolbarBarHeight + statusBarHeight
        // One more topBarHeight is subtracted while ads are shown. For example, height 1920 with
        // top bar 231 and bottom bar 126 gives 1920 - 693 - 126 = 1101 with ads and 1332 without.
        maxPlanetYPos = screenHeight - (if (shouldShowAds) 3 else 2) * topBarHeight - bottomBarHeight
    }

    private fun getToolbarHeight(): Int {
        val tv = TypedValue()
        // Resolves the theme's actionBarSize into pixels, or 0 if the attribute cannot be
        // resolved.
        return if (theme.resolveAttribute(R.attr.actionBarSize, tv, true)) {
            TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
        } else 0
    }

    private fun getStatusBarHeight(): Int {
        // Looks up the platform status_bar_height dimension; if it is absent, 25 dp is used
        // instead.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0)
            resources.getDimensionPixelSize(resourceId)
        else
            dpsToPixels(this, 25)
    }

    /**
     * Converts dp to pixels with the display density and truncates, e.g. 25 dp at density 3.0 is
     * 75 px.
     */
    private fun dpsToPixels(context: AppCompatActivity, valueInDp: Int): Int {
        val metrics = context.resources.displayMetrics
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            valueInDp.toFloat(),
            metrics
        ).toInt()
    }

    private fun getBottomBarHeight() {
        // Reads the platform navigation_bar_height dimension instead of measuring a bar on screen;
        // it is 0 if the resource does not exist.
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        bottomBarHeight = if (resourceId > 0)
            resources.getDimensionPixelSize(resourceId)
        else
            0
    }

    /**
     * Removes any pending tick before making a new handler, so play or revive never leaves two
     * spawn loops running. The task runs at once, so the first batch appears without delay.
     */
    private fun setTimer() {
        mHandler?.removeCallbacks(mHandlerTask)
        mHandler = Handler(Looper.getMainLooper())
        mHandlerTask = Runnable {

            // Once playing is false the task posts nothing more, which ends the loop.
            if (GameCompanionObject.playing) {
                if (gameOver) {
                    updateHomeTitle(GameCompanionObject.score)
                } else {
                    generatePlanets(numberOfPlanets, planetSizeFactor)
                    // The next tick is posted with the current interval before the interval
                    // shrinks, so the reduction applies from the tick after next.
                    mHandler?.postDelayed(mHandlerTask, interval.toLong())
                    // Shrinking stops once interval reaches MAX_PLANET_SHOWING_TIME_IN_MILLIS or
                    // less, which sets the fastest spawn rate.
                    if (interval > MAX_PLANET_SHOWING_TIME_IN_MILLIS) {
                        interval = (interval / intervalFactor).toInt()
                    }
                }
            }
        }
        mHandlerTask.run()
    }

    /**
     * x stays inside the screen less one planet width, e.g. width 1080 at factor 5 gives x below
     * 864, so a 216 px planet fits; y falls in [0, maxPlanetYPos).
     */
    private fun getPlanetRandomPosition(planetSizeFactor: Int): PointF {
        return PointF(
            (Math.random() * (screenWidth - screenWidth * 1f / planetSizeFactor)).toFloat(),
            (Math.random() * maxPlanetYPos).toFloat()
        )
    }

    /**
     * life counts planets spawned and not yet tapped. Spawning first adds to it, and reaching the
     * planets limit ends the round: with planets 10 and life 9, one more planet makes life 10 and
     * calls gameOver(true).
     */
    private fun generatePlanets(numberOfPlanets: Int, planetSizeFactor: Int) {
        GameCompanionObject.life += numberOfPlanets

        if (GameCompanionObject.life >= GameCompanionObject.planets) {
            GameCompanionObject.life = GameCompanionObject.planets
            gameOver(true)
            return
        }

        updatePlayingTitle()

        // Planets are built on a background dispatcher under the activity job, and each one is
        // attached to the view tree on the main thread in setAndShowPlanet.
        CoroutineScope(coroutineContext).launch {
            for (i in 0 until numberOfPlanets) {

                GameCompanionObject.animFadeInWithRecoil.reset()
                // Builds a fresh layoutParams for each planet, since the field is shared and a
                // view cannot share its params with another.
                getLayoutParams()

                // On the first launch, the first planet spawned after the score passes 25 is
                // forced to be a falling star, and only once.
                val planet: Planet = if (isFirstAccess && GameCompanionObject.score > 25) {
                    isFirstAccess = false
                    getFallingStar(getPlanetRandomPosition(planetSizeFactor))
                } else
                    getPlanet(Math.random(), getPlanetRandomPosition(planetSizeFactor))

                setAndShowPlanet(planet)
            }
        }
    }

    /**
     * Switches to the main thread because views may be touched only there. The tap listener is
     * attached before the planet and its explosion view are added and animated.
     */
    internal suspend fun setAndShowPlanet(planet: Planet) {
        withContext(Dispatchers.Main) {
            setPlanetClickListener(planet)
            spaceBackground.addView(planet.image)
            spaceBackground.addView(planet.explosion)
            planet.startPlanetAnimation()
        }
    }

    /**
     * Maps a random number in [0, 1) to a planet type: about 5% small gold, 10% big gold, 10% red,
     * 30% purple, 3% falling star, and the remaining 42% blue.
     */
    private fun getPlanet(number: Double, position: PointF): Planet {
        return when {
            number <= 0.05 -> {
                Planet(
                    this,
                    PlanetEnum.SMALL_GOLD_PLANET,
                    position,
                    layoutParams,
                    screenHeight
                )
            }
            number <= 0.15 -> {
                Planet(
                    this,
                    PlanetEnum.BIG_GOLD_PLANET,
                    position,
                    layoutParams,
                    screenHeight
                )
            }
            number <= 0.25 -> {
                Planet(
                    this,
                    PlanetEnum.RED_PLANET,
                    position,
                    layoutParams,
                    screenHeight
                )
            }
            number <= 0.55 -> {
                Planet(
                    this,
                    PlanetEnum.PURPLE_PLANET,
                    position,
                    layoutParams,
                    screenHeight
                )
            }

            number <= 0.58 -> getFallingStar(position)

            else -> {
                Planet(
                    this,
                    PlanetEnum.BLUE_PLANET,
                    position,
                    layoutParams,
                    screenHeight
                )
            }
        }
    }

    /**
     * Sets the caller's PointF y to 0, so the star starts at the top edge before its fall
     * animation.
     */
    private fun getFallingStar(position: PointF): Planet {
        position.y = 0f
        val fallingStar = Planet(
            this,
            PlanetEnum.FALLING_STAR,
            position,
            layoutParams,
            screenHeight
        )
        fallingStar.startFallDownAnimation()
        return fallingStar
    }

    /**
     * The constructor size is overwritten at once. With 1080 x 1920 and factor 5, a planet is 216
     * px wide and 384 px tall.
     */
    private fun getLayoutParams() {
        layoutParams = RelativeLayout.LayoutParams(screenHeight / 5, screenHeight / 5)
        layoutParams.width = screenWidth / planetSizeFactor
        layoutParams.height = screenHeight / planetSizeFactor
    }

    internal fun gameOver(withToast: Boolean) {
        // Rebuilding the layout removes every planet still on screen and restores the home toolbar
        // before the round is marked over.
        buildLayout()
        GameCompanionObject.playing = false
        gameOver = true
        // Coins and stars earned by tapping are kept only in memory during a round, so they are
        // persisted here.
        prefs.edit().putInt(COINS, GameCompanionObject.coins).apply()
        prefs.edit().putInt(STARS, GameCompanionObject.stars).apply()
        if (withToast)
            Toast.makeText(this, getString(R.string.game_over), Toast.LENGTH_SHORT).show()
        // A new best score is saved locally and written to ranking/<uid> with the username; if
        // sign-in never succeeded, user is null, the NullPointerException is caught and only the
        // local record changes.
        if (GameCompanionObject.score > GameCompanionObject.best_score) {
            prefs.edit().putInt(BEST_SCORE, GameCompanionObject.score).apply()

            //Publish the best score in Firebase database
            val database = FirebaseDatabase.getInstance()
            val myRef = database.getReference("ranking")

            try {
                myRef.child(GameCompanionObject.user!!.uid).child("score")
                    .setValue(GameCompanionObject.score)
                myRef.child(GameCompanionObject.user!!.uid).child("username")
                    .setValue(GameCompanionObject.current_username)

            } catch (e: NullPointerException) {
                //user is null
                e.printStackTrace()
            }

            GameCompanionObject.best_score = GameCompanionObject.score

            val params = Bundle()
            params.putInt(FirebaseAnalytics.Param.SCORE, GameCompanionObject.best_score)

            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.POST_SCORE, params)
        }

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.GENERATE_LEAD, Bundle.EMPTY)

        setViewsVisibility(View.VISIBLE)
        // The counter is reset so the next round starts from no planets on screen.
        GameCompanionObject.life = 0

        // When ads are on, about 30% of game overs try to show the interstitial, and only if one
        // is loaded.
        if (shouldShowAds && Math.random() <= 0.3) {
            if (mInterstitialAd.isLoaded)
                mInterstitialAd.show()
        }
        updateHomeTitle(GameCompanionObject.best_score)
        animateLogo()
        animateStarterPack()
        // Collected stars open the falling stars dialog right after the round ends.
        if (GameCompanionObject.stars > 0) {
            firebaseAnalytics.logEvent(Event.FALLING_STARS_DIALOG_VIEW, Bundle.EMPTY)
            showFallingStarsDialog()
        }
    }

    private fun showFallingStarsDialog() {
        FallingStarsDialog(this).show()
    }

    private fun setPlanetClickListener(planet: Planet) {
        planet.image.setOnClickListener {
            // Disabling the image first stops a second tap on the same planet from scoring again
            // during its destroy animation.
            planet.image.isEnabled = false
            updateScore(planet.score)
            // Frees one slot against the planets limit checked in generatePlanets.
            GameCompanionObject.life -= 1
            planet.destroyPlanet()
            // Coins and stars are added in memory only; gameOver persists them.
            GameCompanionObject.coins += planet.coins
            GameCompanionObject.stars += planet.stars
        }
    }

    private fun updateScore(earnedScore: Int) {
        GameCompanionObject.score += earnedScore
        updatePlayingTitle()
    }

    private fun silentSignIn() {
        // On failure, user and uid keep their earlier values, which are null on a first launch, so
        // ranking writes and the ranking uid extra are skipped.
        mAuth.signInAnonymously().addOnCompleteListener(this) { task ->
            if (task.isSuccessful) {
                // Sign in success, keep the signed-in user for the ranking
                GameCompanionObject.user = mAuth.currentUser
                GameCompanionObject.uid = mAuth.uid
            }
        }
    }

    /**
     * A new round resets interval, score and life. The loop starts before the toolbar switches to
     * the playing view.
     */
    private fun play() {
        GameCompanionObject.playing = true
        logo.animation = null
        offerLayout.animation = null

        setViewsVisibility(View.INVISIBLE)

        interval = ONE_SECOND_IN_MILLIS
        GameCompanionObject.life = 0
        GameCompanionObject.score = 0
        gameOver = false
        currentLifeTextView.visibility = View.VISIBLE
        currentScoreTextView.visibility = View.VISIBLE
        setTimer()
        setToolbarType(ToolbarType.PLAYING)
    }

    /**
     * Unlike play, this keeps score and interval, so a revived round goes on at the same score and
     * speed, with only the on-screen count cleared.
     */
    fun revive() {
        GameCompanionObject.playing = true
        logo.animation = null
        offerLayout.animation = null

        setViewsVisibility(View.INVISIBLE)

        GameCompanionObject.life = 0
        gameOver = false
        setTimer()
        setToolbarType(ToolbarType.PLAYING)
    }

    /**
     * Shows or hides the home controls together. The offer appears only when the controls are
     * visible and the starter pack is loaded, and remove ads stays gone once ads are off.
     */
    private fun setViewsVisibility(visibility: Int) {
        buttonPlay.visibility = visibility
        buttonRevive.visibility = visibility
        gameName.visibility = visibility
        buttonRanking.visibility = visibility
        logo.visibility = visibility
        offerLayout.visibility =
            if (visibility == View.VISIBLE && purchaseStarterPackSkuDetails != null) View.VISIBLE else View.GONE
        buttonRemoveAds.visibility = if (!shouldShowAds) View.GONE else visibility
    }

    private fun showScoreFactorStore() {
        ScoreFactorStoreDialog(this).show()
    }

    /**
     * Logs which falling star reward was chosen and its quantity.
     */
    fun sendFallingStarWishClickedEvent(fallingStarItem: FallingStarItem) {
        val params = Bundle()
        params.putString(
            Param.falling_star_wish,
            fallingStarItem.fallingStarRewardEnum.toString()
        )
        params.putInt(Param.quantity, fallingStarItem.quantity)
        firebaseAnalytics.logEvent(Event.FALLING_STARS_WISH_CLICKED, params)
    }
}
