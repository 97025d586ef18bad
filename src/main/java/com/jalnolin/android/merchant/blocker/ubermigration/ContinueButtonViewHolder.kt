/*
 * Wires the continue button in a row of the FAQ list. A click logs a continue event typed as the
 * FAQ page, then tells the listener either to leave the guide or to step back to an earlier
 * carousel page.
 */
package com.jalnolin.android.merchant.blocker.ubermigration

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

class ContinueButtonViewHolder(
    view: View,
    listener: UberMigrationListener,
    isOnlyFragment: Boolean,
    analyticsLogWrapper: AnalyticsTracker
) : RecyclerView.ViewHolder(view) {

    init {
        itemView.findViewById<ProgressIndicatorButton>(R.id.continueButton)
            .setOnClickListener(ContinueClickListener(analyticsLogWrapper, isOnlyFragment, listener))
    }
    private class ContinueClickListener(
        private val analyticsTracker: AnalyticsTracker,
        private val isOnlyFragment: Boolean,
        private val listener: UberMigrationListener
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            analyticsTracker.trackUberMigrationCarouselPageContinueClicked(
                UberMigrationAnalyticsEvent.Builder()
                    .setType(UberMigrationPage.FAQ)
                    .build()
            )
            // The flag is fixed when the holder is built. With a standalone carousel,
            // onBackClicked exits. Otherwise onPreviousPageClicked moves the pager, which in the
            // carousel fragment means index 0 for two pages and index 2 for any other count.
            if (isOnlyFragment) {
                listener.onBackClicked()
            } else {
                listener.onPreviousPageClicked()
            }
        }
    }
}
