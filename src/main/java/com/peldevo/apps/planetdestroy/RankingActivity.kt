/*
 * Shows a leaderboard of the 25 highest-scoring "ranking" entries from Firebase Realtime Database,
 * a card for the current player, and a dialog for changing the player's username. onCreate starts
 * one coroutine on Dispatchers.Default and switches to Main for view work. It sets up, in order,
 * the toolbar, the content view, the ads or a hidden ad view, the loading image, the recycler
 * adapter and the player card listener. The adapter and the card both read the "ranking" node, and
 * the loading image is hidden once rows start binding. The rename dialog writes the new name under
 * the player's uid, which the card listener then picks up. onDestroy cancels the job, stops the
 * adapter and detaches the card listener.
 */
package com.peldevo.apps.planetdestroy

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.firebase.ui.database.FirebaseRecyclerAdapter
import com.firebase.ui.database.FirebaseRecyclerOptions
import com.firebase.ui.database.SnapshotParser
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.peldevo.apps.planetdestroy.extensions.whenNull
import kotlinx.android.synthetic.main.activity_ranking.*
import kotlinx.android.synthetic.main.activity_ranking.view.*
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RankingActivity : AppCompatActivity(), CoroutineScope {
    private val job = Job()
    /**
     * Coroutines launched from this activity run on Dispatchers.Default under one job, which is
     * cancelled when the activity is destroyed.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job
    private var toolbar: ActionBar? = null
    private lateinit var toolbarTitle: TextView
    /**
     * Built on the IO dispatcher by setFirebaseAdapter and null until then.
     */
    var options: FirebaseRecyclerOptions<User>? = null
    /**
     * Assigned inside setFirebaseAdapter, so setupRecycler must call that first; it stays null if
     * the activity is destroyed before setup reaches it.
     */
    var mAdapter: FirebaseRecyclerAdapter<User, RankingListViewHolder>? = null
    /**
     * Assigned inside the onCreate coroutine before setupRecycler and setupUserCard, which both
     * read it.
     */
    lateinit var mDatabase : DatabaseReference
    lateinit var  prefs: SharedPreferences
    lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Read from preferences, falling back to DEFAULT_SHOW_ADS when the key has never been written.
     */
    var shouldShowAds = true
    /**
     * Keeps the listener returned by addValueEventListener so that onDestroy can remove that exact
     * listener; it stays null when no player is known.
     */
    private var userCardListener: ValueEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All setup runs sequentially in this one coroutine, so each step sees the state left by
        // the previous ones, and view calls are wrapped in Dispatchers.Main.
        launch {
            withContext(Dispatchers.Main) {
                setToolbar()
            }

            prefs = getSharedPreferences(DESTROY_THE_PLANETS_PREFERENCES, Context.MODE_PRIVATE)
            shouldShowAds = prefs.getBoolean(SHOW_ADS, DEFAULT_SHOW_ADS)

            withContext(Dispatchers.Main){
                // Must run before any synthetic view access below (adView, loadingImageView,
                // rankingRecycler, playerRank).
                setContentView(R.layout.activity_ranking)
            }


            firebaseAnalytics = FirebaseAnalytics.getInstance(this@RankingActivity)
            if(shouldShowAds) {
                setupAds()
            }else {
                withContext(Dispatchers.Main) {
                    adView.visibility = View.GONE
                }
            }

            // Shown before the adapter starts, so the spinner stays up until the first row binds.
            showLoading()


            mDatabase = FirebaseDatabase.getInstance().reference

            setupRecycler()
            setupUserCard()
        }
    }

    fun setToolbar() {
        // Inflated with attachToRoot false; the view is handed to the action bar as its custom
        // view instead of being added to the layout.
        val v = layoutInflater.inflate(R.layout.ranking_title, constraintLayout, false)
        toolbarTitle = v.findViewById(R.id.toolbarTitle)
        toolbar = supportActionBar
        toolbar?.apply {
            // Disable the default and enable the custom
            setDisplayShowCustomEnabled(true)
            setDisplayShowTitleEnabled(false)
            setCustomView(v)
            // Makes the action bar background transparent so only the custom title view is
            // visible.
            setBackgroundDrawable(ResourcesCompat
                    .getDrawable(resources, android.R.color.transparent, null))
        }
    }

    suspend fun setupAds() {

        val adRequest = AdRequest.Builder().build()
        withContext(Dispatchers.Main) {
            adView.visibility = View.VISIBLE
            adView.loadAd(adRequest)
        }

        // The listener only logs analytics: a load logs BANNER_AD_LOADED, and a click logs both
        // BANNER_AD_CLICKED and the standard GENERATE_LEAD event.
        adView.adListener = object: AdListener() {
            override fun onAdLoaded() {
                firebaseAnalytics.logEvent(Event.BANNER_AD_LOADED, Bundle.EMPTY)
            }

            override fun onAdClicked() {
                firebaseAnalytics.logEvent(Event.BANNER_AD_CLICKED, Bundle.EMPTY)
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.GENERATE_LEAD, Bundle.EMPTY)
            }
        }

    }

    suspend fun showLoading() {
        withContext(Dispatchers.Main) {
            // The same loading drawable is used as the placeholder, so something is shown while
            // Glide decodes it.
            Glide.with(this@RankingActivity)
                    .load(R.drawable.loading)
                    .placeholder(R.drawable.loading)
                    .into(loadingImageView)

            setLoadingVisibility(View.VISIBLE)
        }
    }

    fun setLoadingVisibility(visibility: Int) {
        loadingImageView.visibility = visibility
    }

    suspend fun setupRecycler()  {

        val mLayoutManager = LinearLayoutManager(this)
        // The query returns scores in ascending order, so reversing the layout and stacking from
        // the end puts the highest score at the top; scores 10, 50, 90 display as 90, 50, 10.
        mLayoutManager.reverseLayout = true
        mLayoutManager.stackFromEnd = true

        setFirebaseAdapter()
        withContext(Dispatchers.Main) {
            rankingRecycler.layoutManager = mLayoutManager
            val dividerItemDecoration = DividerItemDecoration(this@RankingActivity, DividerItemDecoration.VERTICAL)
            rankingRecycler.addItemDecoration(dividerItemDecoration)
            rankingRecycler.setHasFixedSize(true)
            rankingRecycler.adapter = mAdapter
        }
        // Starts the query; rows arrive through onBindViewHolder, which also hides the loading
        // image.
        mAdapter!!.startListening()
    }

    suspend fun setupUserCard() {
        withContext(Dispatchers.Default) {


            val postListener = object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {

                    // Null when no entry exists under the player's uid, for example before a first
                    // score is saved.
                    val user = dataSnapshot.getValue(User::class.java)

                    // The card is updated in a Main coroutine because it touches views; a null
                    // user hides the card in the whenNull branch.
                    CoroutineScope(Dispatchers.Main).launch {
                        user?.let {
                            with(playerRank) {
                                usernameTextView.text = user.username
                                scoreTextView.text = user.score.toString()
                                // Tapping either the name or the edit icon opens the same rename
                                // dialog.
                                usernameTextView.setOnClickListener {
                                    generateAlertDialog()
                                }
                                editUserName.setOnClickListener {
                                    generateAlertDialog()
                                }
                                visibility = View.VISIBLE
                            }
                        }.whenNull {
                            playerRank.visibility = View.GONE
                        }
                    }
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    // A cancelled read, such as a permission error, hides the card instead of
                    // leaving stale data.
                    playerRank.visibility = View.GONE
                }
            }

            // Without a known player, no listener is attached and userCardListener stays null, so
            // onDestroy has nothing to remove.
            val user = GameCompanionObject.user ?: return@withContext null

            // The listener stays attached until the activity is destroyed, so a later username
            // change written under the same uid refreshes the card.
            withContext(Dispatchers.IO) {
                userCardListener = mDatabase.child("ranking")
                        .child(user.uid)
                        .addValueEventListener(postListener)
            }
        }
    }


    fun generateAlertDialog() {
        val builder : AlertDialog.Builder
        builder =  AlertDialog.Builder(this, R.style.ChangeUsernameDialogCustom)
        builder.setTitle(getString(R.string.change_username))

        val input: EditText = EditText(this)
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        input.layoutParams = lp
        input.setHint(R.string.enter_username)
        input.setHintTextColor(ContextCompat.getColor(this, R.color.black_overlay))
        input.isSingleLine = true
        input.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        builder.setView(input)

        builder.setPositiveButton(getString(R.string.confirm), DialogInterface.OnClickListener { dialog, which ->
            val newUsername = input.text.toString()

            // Blank input, including whitespace only, is rejected with a toast.
            if(newUsername.isBlank()) {
                Toast.makeText(this, getString(R.string.empty_username_error), Toast.LENGTH_SHORT).show()
            }else {
                // Names up to 30 characters are accepted: 30 passes and 31 shows the length error.
                // The dialog closes in every case, so a rejected name must be entered again.
                if(newUsername.length > 30) {
                    Toast.makeText(this,  getString(R.string.username_invalid_length), Toast.LENGTH_SHORT).show()
                }else {
                    val user = GameCompanionObject.user

                    // The rename only happens when a player is known. The name is written to the
                    // shared object, the preferences and the database entry, and the database
                    // write fires the card listener so the card refreshes.
                    user?.let {
                        GameCompanionObject.current_username = newUsername
                        prefs.edit().putString(USERNAME, GameCompanionObject.current_username).apply()
                        mDatabase.child("ranking")
                                .child(user.uid)
                                .child("username")
                                .setValue(newUsername)


                        val bundle = Bundle()
                        bundle.putString(Param.username, GameCompanionObject.current_username)
                        firebaseAnalytics.logEvent(Event.USERNAME_CHANGED, bundle)
                        // Rebinds the visible rows so they redraw after the rename.
                        mAdapter?.notifyDataSetChanged()
                    }
                }
            }


        })
        builder.setNegativeButton(getString(R.string.cancel), DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
        })

        builder.show()
    }

    suspend fun setFirebaseAdapter() = withContext(Dispatchers.IO) {

            options = FirebaseRecyclerOptions.Builder<User>()
                .setQuery(getQuery(mDatabase), object : SnapshotParser<User> {
                    // Copies the snapshot key into the model, and any entry that cannot be read
                    // becomes an empty User(), so the adapter never receives null.
                    override fun parseSnapshot(snapshot: DataSnapshot): User {
                        return snapshot.getValue(User::class.java)?.apply {
                            key = snapshot.key
                        } ?: User()
                    }
                })
                .build()

            mAdapter = object:  FirebaseRecyclerAdapter<User, RankingListViewHolder>(options!!) {
                override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RankingListViewHolder {
                    val inflater = LayoutInflater.from(viewGroup.context)
                    // Each holder gets the UID extra from the launching intent and the username
                    // current at creation time.
                    return RankingListViewHolder(
                        inflater.inflate(R.layout.ranking_item, viewGroup, false),
                        intent.getStringExtra(UID),
                        GameCompanionObject.current_username
                    )
                }

                override fun onBindViewHolder(viewHolder: RankingListViewHolder, position: Int, model: User) {
                    // Bind the user model to the view holder
                    viewHolder.bindToPost(this@RankingActivity, model, position)
                    // Runs on every bind; the first bound row is what removes the loading image.
                    setLoadingVisibility(View.GONE)
                }
            }
        }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the job stops any setup step that has not finished yet.
        job.cancel()
        // Safe call, since the adapter does not exist if the activity is destroyed before setup
        // creates it.
        mAdapter?.stopListening()
        // The listener is removed from the same ranking/uid path it was added to; a non-null
        // listener implies mDatabase was already assigned.
        GameCompanionObject.user?.let { user ->
            userCardListener?.let { mDatabase.child("ranking").child(user.uid).removeEventListener(it) }
        }
    }

    fun getQuery(databaseReference: DatabaseReference): Query {
        // orderByChild("score") combined with limitToLast(25) yields the 25 highest scores in
        // ascending order, which the reversed layout then flips.
        return databaseReference.child("ranking").orderByChild("score").limitToLast(25)
    }

}

