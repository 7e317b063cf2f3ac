// Stand-in for the view accessors that the kotlin-android-extensions plugin generated from
// activity_ranking.xml (the plugin cannot run here): each one finds its view by id.
package kotlinx.android.synthetic.main.activity_ranking

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.peldevo.apps.planetdestroy.R

/** Null before setContentView, as the plugin's accessor was. */
val Activity.constraintLayout: ConstraintLayout? get() = findViewById(R.id.constraintLayout)
val Activity.adView: AdView get() = findViewById(R.id.adView)
val Activity.loadingImageView: ImageView get() = findViewById(R.id.loadingImageView)
val Activity.rankingRecycler: RecyclerView get() = findViewById(R.id.rankingRecycler)
val Activity.playerRank: View get() = findViewById(R.id.playerRank)
