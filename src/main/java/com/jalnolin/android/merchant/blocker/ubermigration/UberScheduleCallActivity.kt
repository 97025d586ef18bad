/*
 * Shows a web page whose URL comes in the launching intent, in a WebView with JavaScript enabled,
 * with a close button that finishes the activity. Viewing is logged in onCreate and dismissal in
 * onDestroy. Any missing piece, such as extras, the URL extra or the WebView, finishes the
 * activity at once. createIntent builds the intent with the extra that onCreate requires.
 */
package com.jalnolin.android.merchant.blocker.ubermigration

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.DensityHelper
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.util.DrawableBuilder
import javax.inject.Inject

class UberScheduleCallActivity : AppCompatActivity() {

    @Inject
    lateinit var analyticsLogWrapper: AnalyticsTracker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DensityHelper.scaleDisplay(this)
        setContentView(R.layout.activity_uber_schedule_call)

        (application as MerchantApplication).let {
            it.appComponent.inject(this)
        }

        analyticsLogWrapper.trackUberMigrationScheduleCallViewed()
        intent.extras?.let { extras ->
            val urlToLoad = extras.getString(URL_TO_LOAD) ?: run { finish(); return }

            findViewById<ImageView>(ViewIds.uberScheduleCallClose)?.run {
                setOnClickListener { finish() }

                // Builds a ripple background tinted with background_ripple and masked to the
                // button's bounds.
                val rippleBuilder = DrawableBuilder.create(this.context)
                rippleBuilder.setDefaultColor(0)
                rippleBuilder.setTintColor(ContextCompat.getColor(this.context, R.color.background_ripple))
                rippleBuilder.setMask()
                background = rippleBuilder.build()
            }


            // If the WebView is not found, the Elvis branch finishes the activity.
            findViewById<WebView>(ViewIds.uberScheduleCallWebview)?.run {
                settings.javaScriptEnabled = true
                loadUrl(urlToLoad)
            } ?: finish()

        } ?: finish()
    }

    /**
     * Injection happens before any early finish, so this logging call has its tracker even when
     * onCreate exited early.
     */
    override fun onDestroy() {
        super.onDestroy()
        analyticsLogWrapper.trackUberMigrationScheduleCallDismissed()
    }

    companion object {
        private const val URL_TO_LOAD = "URL_TO_LOAD"

        /**
         * Stores the URL under the key that onCreate reads back.
         */
        fun createIntent(ctx: Context, urlToLoad: String): Intent {
            return Intent(ctx, UberScheduleCallActivity::class.java).apply {
                putExtra(URL_TO_LOAD, urlToLoad)
            }
        }
    }
}
