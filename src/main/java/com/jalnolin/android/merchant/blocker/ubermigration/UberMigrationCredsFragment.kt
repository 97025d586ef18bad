/*
 * Shows the credentials page of the migration carousel. In BLACK migration state the done button
 * is hidden. In any other state, a tap logs a continue-click event tagged CREDS with the current
 * state and then calls listener.onDoneClicked(). The subtitle comes from credentialsString when
 * that is present; otherwise it comes from a resource template filled with credentialsEmail.
 * Either way, the tagged markup is turned into annotations and styled with the state colour, and
 * the word HELP becomes a link that reports "Carousel Creds" to the listener.
 */
package com.jalnolin.android.merchant.blocker.ubermigration

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

class UberMigrationCredsFragment(
    private val uberMigrationCarouselData: UberMigrationCarouselData,
    val listener: UberMigrationListener,
    private val analyticsLogWrapper: AnalyticsTracker
) : UberMigrationBaseFragment() {

    override fun getLayoutResId() = R.layout.fragment_uber_migration_page_three

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // BLACK only hides the button and attaches no click handler; every other state, UNKNOWN
        // included, gets the handler.
        if (uberMigrationCarouselData.uberMigrationState == MigrationState.BLACK) {
            view.findViewById<ProgressIndicatorButton>(ViewIds.doneButton)?.apply {
                hide()
            }
        } else {
            view.findViewById<ProgressIndicatorButton>(ViewIds.doneButton)?.apply {
                setOnClickListener {
                    val analyticsEventBuilder = UberMigrationAnalyticsEvent.Builder()
                    analyticsEventBuilder.setType(UberMigrationPage.CREDS)
                    analyticsEventBuilder.setMigrationState(uberMigrationCarouselData.uberMigrationState)
                    // The tracking call runs before the listener is notified.
                    analyticsLogWrapper.trackUberMigrationCarouselPageContinueClicked(
                        analyticsEventBuilder.build()
                    )
                    listener.onDoneClicked()
                }
            }
        }
        view.findViewById<TextView>(ViewIds.credsSubtitle)?.apply {
            val creds = uberMigrationCarouselData.credentialsString
            // A null or empty credentialsString falls back to the template filled with
            // credentialsEmail.
            val annotatedText = if (creds.isNullOrEmpty()) {
                applyAnnotationStyles(
                    getString(
                        R.string.uber_migration_creds_subtitle,
                        uberMigrationCarouselData.credentialsEmail
                    ).toAnnotatedText(),
                    context.getMigrationStateColor(uberMigrationCarouselData.uberMigrationState)
                )
            } else {
                applyAnnotationStyles(
                    creds.toAnnotatedText(),
                    context.getMigrationStateColor(uberMigrationCarouselData.uberMigrationState)
                )
            }
            // Either text is expected to contain the literal word HELP, which becomes the
            // clickable span.
            annotatedText.setHelpLinkSpan(context) {
                listener.onLinkClicked("Carousel Creds")
            }
            // LinkMovementMethod is what routes taps to ClickableSpans; without it the HELP link
            // would render but never fire.
            movementMethod = LinkMovementMethod.getInstance()
            linksClickable = true
            isClickable = true
            text = annotatedText
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
