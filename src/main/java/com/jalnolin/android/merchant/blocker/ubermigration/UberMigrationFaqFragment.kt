/*
 * Shows the FAQ page of the migration carousel as a vertical list of ten question and answer
 * string-resource pairs. The list, carousel data, listener, isOnlyFragment flag and tracker all go
 * unchanged to UberMigrationFaqAdapter, which is set on the RecyclerView. This fragment only
 * builds the entries and configures the list.
 */
package com.jalnolin.android.merchant.blocker.ubermigration

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.analytics.AnalyticsTracker

class UberMigrationFaqFragment(
    private val uberMigrationCarouselData: UberMigrationCarouselData,
    private val listener: UberMigrationListener,
    private val isOnlyFragment: Boolean,
    private val analyticsLogWrapper: AnalyticsTracker
) : UberMigrationBaseFragment() {

    override fun getLayoutResId() = R.layout.fragment_uber_migration_page_two

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Rows appear in this order. Adding a question needs both a question and an answer string
        // resource, plus a new entry here.
        val faqList = listOf(
            UberFaqEntry(R.string.uber_migration_faq_one_q, R.string.uber_migration_faq_one_a),
            UberFaqEntry(R.string.uber_migration_faq_two_q, R.string.uber_migration_faq_two_a),
            UberFaqEntry(R.string.uber_migration_faq_three_q, R.string.uber_migration_faq_three_a),
            UberFaqEntry(R.string.uber_migration_faq_four_q, R.string.uber_migration_faq_four_a),
            UberFaqEntry(R.string.uber_migration_faq_five_q, R.string.uber_migration_faq_five_a),
            UberFaqEntry(R.string.uber_migration_faq_six_q, R.string.uber_migration_faq_six_a),
            UberFaqEntry(R.string.uber_migration_faq_seven_q, R.string.uber_migration_faq_seven_a),
            UberFaqEntry(R.string.uber_migration_faq_eight_q, R.string.uber_migration_faq_eight_a),
            UberFaqEntry(R.string.uber_migration_faq_nine_q, R.string.uber_migration_faq_nine_a),
            UberFaqEntry(R.string.uber_migration_faq_ten_q, R.string.uber_migration_faq_ten_a)
        )
        // isOnlyFragment is passed through unchanged; the adapter decides from it whether the
        // continue row is shown and what it does.
        val adapter = UberMigrationFaqAdapter(
            faqList,
            uberMigrationCarouselData,
            listener,
            isOnlyFragment,
            analyticsLogWrapper
        )
        // Because of ?., the whole setup is skipped if the layout has no faqRecyclerView.
        view.findViewById<RecyclerView>(ViewIds.faqRecyclerView)?.apply {
            val linearLayoutManager = LinearLayoutManager(view.context)
            // Tells RecyclerView that adapter changes never resize the view itself, which lets it
            // skip some layout passes.
            setHasFixedSize(true)
            layoutManager = linearLayoutManager
            this.adapter = adapter
        }
        // Adds the default add, remove and move animations to the same list, looked up again
        // through requireView().
        requireView().findViewById<RecyclerView>(ViewIds.faqRecyclerView).itemAnimator =
            DefaultItemAnimator()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
