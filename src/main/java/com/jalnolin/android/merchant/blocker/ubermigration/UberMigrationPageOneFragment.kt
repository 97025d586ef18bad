/*
 * Fills the first carousel page from the carousel data. It wires a continue button to the
 * listener, colors the image background by the migration state, shows the intro title, and styles
 * the intro message's annotations in the state's color.
 */
package com.jalnolin.android.merchant.blocker.ubermigration

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

class UberMigrationPageOneFragment(
    private val migrationData: UberMigrationCarouselData,
    val listener: UberMigrationListener
) : UberMigrationBaseFragment() {
    override fun getLayoutResId(): Int = R.layout.fragment_uber_migration_page_one

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ProgressIndicatorButton>(ViewIds.continueButton)
            .setOnClickListener {
                listener.onContinueClicked()
            }

        // This one state value drives both the image background color and the subtitle styling
        // below.
        val migrationState = migrationData.uberMigrationState

        // firstPageBgColor is passed to ContextCompat.getColor, so it has to be a color resource
        // id.
        requireView().findViewById<ImageView>(ViewIds.image)
            .setBackgroundColor(
                ContextCompat.getColor(
                    requireView().findViewById<ImageView>(ViewIds.image).context,
                    migrationState.firstPageBgColor,
                )
            )

        requireView().findViewById<TextView>(ViewIds.titleText).apply {
            text = migrationData.introTitle
        }

        // The intro message is turned into annotated text. The color that getMigrationStateColor
        // gives for the state is then handed to applyAnnotationStyles with it.
        requireView().findViewById<TextView>(ViewIds.subtitleText).text =
            applyAnnotationStyles(migrationData.introMessage.toAnnotatedText(),
                view.context.getMigrationStateColor(migrationState)
            )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
