// Stand-in for the kotlin-android-extensions plugin's accessors on a view of activity_ranking.xml
// (the plugin cannot run here): each one finds its view by id below the receiver.
package kotlinx.android.synthetic.main.activity_ranking.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.peldevo.apps.planetdestroy.R

val View.usernameTextView: TextView get() = findViewById(R.id.usernameTextView)
val View.scoreTextView: TextView get() = findViewById(R.id.scoreTextView)
val View.editUserName: ImageView get() = findViewById(R.id.editUserName)
