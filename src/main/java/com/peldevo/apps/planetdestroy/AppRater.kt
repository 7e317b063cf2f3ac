/*
 * Counts app launches in shared preferences and, once the count reaches a threshold, builds and
 * shows a rating dialog entirely in code. appLaunched must run first: it stores the context that
 * showRateDialog and getFont read, and it hands its own preferences editor to the dialog so both
 * button handlers write through that same editor. The accept button sets a flag that makes every
 * later appLaunched return early. The later button zeroes the counter so the count starts over.
 */
package com.peldevo.apps.planetdestroy

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup.LayoutParams
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import java.util.Locale

object AppRater {

    private const val APP_TITLE: String = "Planet Destroy"
    private const val APP_PNAME = "com.peldevo.apps.planetdestroy"

    /**
     * Compared with the count after it has been incremented, so the fourth counted launch is the
     * first to prompt, and each launch after that prompts again until a button resets the count or
     * stops the prompt.
     */
    private const val LAUNCHES_UNTIL_PROMPT = 4


    /**
     * Assigned only inside appLaunched when prompting is enabled; showRateDialog and getFont fail
     * if they run before that assignment.
     */
    private lateinit var mContext: Context

    /**
     * When shouldShowRateDialog is false nothing is read, counted or stored, so those launches do
     * not advance the counter.
     */
    fun appLaunched(mContext: Context, shouldShowRateDialog: Boolean) {

        if (shouldShowRateDialog) {

            this.mContext = mContext
            val prefs: SharedPreferences = mContext.getSharedPreferences("apprater", 0)

            if (prefs.getBoolean("dontshowagain", false)) return

            val editor = prefs.edit()

            // A missing key reads as 0, so the first counted launch stores 1; after the later
            // button stores 0, counting restarts from 1.
            var launchCount = prefs.getLong("launch_count", 0)
            launchCount++
            editor.putLong("launch_count", launchCount)

            var dateFirstLaunch: Long = prefs.getLong("date_firstlaunch", 0)
            // Zero means no first-launch time is stored yet, so the current time is written once
            // and kept on every later launch.
            if (dateFirstLaunch == 0L) {
                dateFirstLaunch = System.currentTimeMillis()
                editor.putLong("date_firstlaunch", dateFirstLaunch)
            }

            if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
                showRateDialog(editor)
            }
            // Runs after show returns, because showing the dialog does not wait for a button, so
            // the new count and first-launch time are saved before any button is pressed; a button
            // press later writes through the same editor and applies again.
            editor.apply()
        }
    }

    private fun showRateDialog(editor: SharedPreferences.Editor) {
        val rateDialog = Dialog(mContext, R.style.AlertDialogCustom)
        val ll = LinearLayout(mContext)
        ll.orientation = LinearLayout.VERTICAL
        val drawable: Drawable? = ContextCompat.getDrawable(mContext, R.drawable.round_button)

        val params = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        )



        val smallMarginValue: Int =
            mContext.resources.getDimension(R.dimen.small_margin).toInt()

        val normalMarginValue =
            mContext.resources.getDimension(R.dimen.normal_margin).toInt()

        val bigMarginValue =
            mContext.resources.getDimension(R.dimen.xxxlarge_margin).toInt()

        params.setMargins(
            bigMarginValue, bigMarginValue, bigMarginValue,
            bigMarginValue
        )

        val buttonParams = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        )
        // The negative top margin pulls each button up by the normal margin, closer to the view
        // above it; both buttons share this one params object.
        buttonParams.setMargins(
            bigMarginValue, -normalMarginValue, bigMarginValue,
            bigMarginValue
        )

        buttonParams.gravity = Gravity.CENTER

        val paramsTitle = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        )
        paramsTitle.setMargins(
            bigMarginValue, bigMarginValue, bigMarginValue,
            0
        )

        var tv: TextView = TextView(mContext)
        tv.text = APP_TITLE.uppercase(Locale.getDefault())
        tv.layoutParams = paramsTitle
        tv.gravity = Gravity.CENTER
        tv.typeface = getFont()
        tv.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryLight))
        tv.textSize = 28f
        ll.addView(tv)

        tv = TextView(mContext)
        tv.text = mContext.getString(R.string.app_rater_message_two)
        tv.layoutParams = params
        tv.gravity = Gravity.CENTER
        tv.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryLight))
        tv.setTypeface(null, Typeface.BOLD)
        tv.textSize = 20f
        ll.addView(tv)

        val buttonPositive = Button(mContext)
        buttonPositive.typeface = getFont()
        // Both buttons get the same drawable instance.
        buttonPositive.background = drawable
        buttonPositive.text = mContext.getString(R.string.app_rater_accept)

        buttonPositive.layoutParams = buttonParams
        buttonPositive.setPadding(
            smallMarginValue,
            0,
            smallMarginValue,
            0
        )
        buttonPositive.textSize = 16f
        buttonPositive.setOnClickListener {
            // The flag is written and applied before the store page is opened, so the prompt is
            // switched off ahead of leaving the app.
            editor.putBoolean("dontshowagain", true).apply()
            mContext.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$APP_PNAME")
                )
            )
            rateDialog.dismiss()
        }
        ll.addView(buttonPositive)

        val buttonLater = Button(mContext)
        buttonLater.typeface = getFont()
        buttonLater.background = drawable

        buttonLater.text = mContext.getString(R.string.app_rater_do_it_later)
        buttonLater.layoutParams = buttonParams
        buttonLater.setPadding(
            smallMarginValue, smallMarginValue,
            smallMarginValue,
            smallMarginValue
        )
        buttonLater.textSize = 16f
        // Restart the launch counter so the prompt comes back later
        buttonLater.setOnClickListener {
            // This overwrites the count that was applied when the launch was counted; with a
            // threshold of 4, the dialog appears again on the fourth counted launch after this.
            editor.putLong("launch_count", 0).apply()
            rateDialog.dismiss()
        }
        ll.addView(buttonLater)

        rateDialog.setContentView(ll)
        rateDialog.show()
    }

    /**
     * A new Typeface is created from the asset on every call, so one dialog loads the font three
     * times; mContext must already be set.
     */
    private fun getFont(): Typeface {
        return Typeface.createFromAsset(mContext.assets, "sign.ttf")
    }
}
