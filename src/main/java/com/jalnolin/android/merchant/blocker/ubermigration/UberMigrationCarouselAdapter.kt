/*
 * Decides which carousel pages appear and in what order from the migration state and credentials,
 * logs that order once, and builds one fragment per page for a ViewPager2. FAQ is always present,
 * DETAILS is added unless the state is BLACK, and CREDS only when an email exists.
 */
package com.jalnolin.android.merchant.blocker.ubermigration

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.jalnolin.android.merchant.analytics.AnalyticsTracker

/**
 * adapter for the pages of the Uber migration carousel
 */
class UberMigrationCarouselAdapter(
        fragment: Fragment,
        private val carouselData: UberMigrationCarouselData,
        private val listener: UberMigrationListener,
        private val analyticsLogWrapper: AnalyticsTracker
    ): FragmentStateAdapter(fragment) {

    // 1. note to devs, just update this list if there are ever more pages
    private val pages = mutableListOf(UberMigrationPage.FAQ)

    /**
     * Orders: non-BLACK with email gives [DETAILS, FAQ, CREDS], BLACK with email gives [CREDS,
     * FAQ], and BLACK without email gives [FAQ].
     */
    init {
        if (carouselData.uberMigrationState != MigrationState.BLACK) {
            pages.add(0, UberMigrationPage.DETAILS)
        }
        if (carouselData.credentialsEmail != null) {
            if (carouselData.uberMigrationState != MigrationState.BLACK) {
                pages.add(UberMigrationPage.CREDS)
            } else {
                pages.add(0, UberMigrationPage.CREDS)
            }
        }
        // Runs after the list is final, so the logged order matches what the pager shows.
        analyticsLogWrapper.trackViewedUberMigrationCarouselScreen(
            UberMigrationAnalyticsEvent.Builder().apply {
                setMigrationState(carouselData.uberMigrationState)
                setCarouselOrder(pages)
            }
                .build()
        )
    }

    fun getUberMigrationState(): MigrationState = carouselData.uberMigrationState

    /**
     * Throws for an out-of-range position, unlike createFragment, which uses getOrNull.
     */
    fun getPage(position: Int): UberMigrationPage = pages[position]

    override fun getItemCount(): Int {
        return pages.size
    }

    override fun createFragment(position: Int): Fragment {
        return when (pages.getOrNull(position)) {
            UberMigrationPage.DETAILS ->
                UberMigrationPageOneFragment(carouselData, listener)
            UberMigrationPage.FAQ ->
                UberMigrationFaqFragment(carouselData, listener, !pages.contains(UberMigrationPage.CREDS), analyticsLogWrapper)
            UberMigrationPage.CREDS ->
                UberMigrationCredsFragment(carouselData, listener, analyticsLogWrapper)
            else -> {
                // A position outside the list notifies the listener and yields an empty
                // placeholder Fragment.
                listener.onUnknownPage()
                return Fragment()
            }
        }
    }
}
