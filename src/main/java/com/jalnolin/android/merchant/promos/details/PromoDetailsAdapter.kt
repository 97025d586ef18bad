/*
 * Drives the promotion details list, whose rows depend on a ContentState chosen by setPromotion or
 * setConflicts. Both setters replace the backing data and call notifyDataSetChanged. getItemCount
 * and getItemViewType then derive the row layout from state and hasStats, and onBindViewHolder
 * fills each row from promotion or conflicts. Header actions reach the adapter through
 * PromotionActionListener and are forwarded to the PromoActionListener it was built with.
 */
package com.jalnolin.android.merchant.promos.details

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.base.models.promos.Discount
import com.jalnolin.android.merchant.base.models.promos.Promotion
import com.jalnolin.android.merchant.base.models.promos.PromotionState
import com.jalnolin.android.merchant.promos.PromoDraft
import com.jalnolin.android.merchant.view.EmptyViewHolder

class PromoDetailsAdapter(private val clickListener: PromoActionListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(), PromotionViewHolder.PromotionActionListener {

    /**
     * Set only by setPromotion; while it is null, header, stats and item rows bind nothing.
     */
    private var promotion: Promotion? = null
    /**
     * True only when the promotion's state supports stats and validStats is non-empty. It adds the
     * STATS row and moves the promo items row from position 2 to 3.
     */
    private var hasStats = false
    /**
     * One pool handed to every ConflictPromoViewHolder, so their nested discount lists reuse each
     * other's row views.
     */
    private val sharedViewPool = RecyclerView.RecycledViewPool()
    /**
     * UNLOADED yields zero rows, so nothing is shown until one of the setters runs.
     */
    private var state = ContentState.UNLOADED
    private var conflicts: List<Pair<Promotion, List<Discount>>> = emptyList()
    /**
     * Set only by setConflicts. Conflict rows dereference it with !!, so conflict content must
     * arrive through setConflicts.
     */
    private var createPromo: PromoDraft? = null

    /**
     * Read when stats, item and conflict holders are created, so a code passed to setConflicts
     * reaches holders created after that call.
     */
    private var currencyCode = "USD"

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            RowType.HEADER.ordinal -> {
                val headerViewHolder = holder as PromotionViewHolder
                when (state) {
                    ContentState.CONFLICT -> {
                        // The conflict header receives only the count; for example, three clashing
                        // promotions pass 3.
                        headerViewHolder.showConflict(conflicts.size)
                    }
                    ContentState.UNLOADED -> {

                    }
                    // Active and upcoming promotions bind the header with true, and completed ones
                    // bind it with false.
                    ContentState.SHOW_PROMO -> {
                        promotion?.let {
                            headerViewHolder.bind(it, true)
                        }
                    }
                    ContentState.COMPLETED -> {
                        promotion?.let {
                            headerViewHolder.bind(it, false)
                        }
                    }
                }
            }
            RowType.STATS.ordinal -> {
                val metricViewHolder = holder as MetricsViewHolder
                promotion?.validStats?.let {
                    metricViewHolder.bindMetrics(it)
                }
            }
            RowType.PROMO_ITEMS.ordinal -> {
                if (holder is IncludedItemsViewHolder) {
                    promotion?.let {
                        // Item rows start at position 2, so position - 1 is a valid row.
                        // lastInSection is true whenever the row above is a divider or stats row
                        // rather than another item row.
                        val previousType = getItemViewType(position - 1)
                        val lastInSection = previousType != RowType.PROMO_ITEMS.ordinal
                        holder.bind(it, lastInSection)
                    }
                }
            }
            RowType.CONFLICT_PROMO.ordinal -> {
                // Conflict rows follow the header and divider, so position 2 maps to conflicts[0].
                // With three conflicts the rows are 0 to 4, and position 4 reads conflicts[2].
                val conflict = conflicts[position - 2]
                val previousType = getItemViewType(position - 1)
                val lastInSection = previousType != RowType.CONFLICT_PROMO.ordinal
                val categoryViewHolder = holder as ConflictPromoViewHolder
                // createPromo is set whenever the state is CONFLICT, because that state is only
                // entered through setConflicts, which stores it.
                categoryViewHolder.bindPromo(createPromo!!, conflict.first, conflict.second, lastInSection)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            RowType.HEADER.ordinal -> {
                PromotionViewHolder(parent.inflate(R.layout.layout_promotion_details_header), this)
            }
            // Divider rows are never bound, since onBindViewHolder has no DIVIDER branch.
            RowType.DIVIDER.ordinal -> {
                EmptyViewHolder(parent.inflate(R.layout.view_divider))
            }
            RowType.STATS.ordinal -> {
                MetricsViewHolder(parent.inflate(R.layout.view_promotion_stats), currencyCode = currencyCode)
            }
            RowType.PROMO_ITEMS.ordinal -> {
                IncludedItemsViewHolder(parent.inflate(R.layout.view_promotion_category_item), currencyCode)
            }
            RowType.CONFLICT_PROMO.ordinal -> {
                ConflictPromoViewHolder(parent.inflate(R.layout.view_promotion_category_item), currencyCode, sharedViewPool)
            }
            else -> IncludedItemsViewHolder(parent.inflate(R.layout.view_promotion_category_item), currencyCode)
        }
    }

    /**
     * Switches to CONFLICT even if a promotion was set earlier. The promotion stays stored, but
     * the conflict rows take over the count and the row types.
     */
    fun setConflicts(createPromo: PromoDraft, conflicts: List<Pair<Promotion, List<Discount>>>, currencyCode: String) {
        this.state = ContentState.CONFLICT
        this.createPromo = createPromo
        this.conflicts = conflicts
        this.currencyCode = currencyCode
        notifyDataSetChanged()
    }

    fun setPromotion(promotion: Promotion) {
        // Active and upcoming both map to SHOW_PROMO. Any state other than those and COMPLETED
        // falls to UNLOADED, which shows no rows.
        this.state = when (promotion.getPromoState()) {
            PromotionState.ACTIVE,
            PromotionState.UPCOMING -> {
                ContentState.SHOW_PROMO
            }
            PromotionState.COMPLETED -> {
                ContentState.COMPLETED
            }
            else -> {
                ContentState.UNLOADED
            }
        }
        // hasStats is settled before notifying, so getItemCount and getItemViewType see the final
        // value.
        hasStats = promotion.getPromoState().hasStats() && !promotion.validStats.isNullOrEmpty()
        this.promotion = promotion
        notifyDataSetChanged()
    }

    /**
     * The header's edit action reaches onPromoEdit and its delete action reaches onPromoSelected;
     * neither does anything before a promotion is set.
     */
    override fun onEdit() {
        promotion?.let {
            clickListener.onPromoEdit(it)
        }
    }

    override fun onDelete() {
        promotion?.let {
            clickListener.onPromoSelected(it)
        }
    }

    /**
     * CONFLICT gives a header, a divider and one row per conflict, so 2 conflicts give 4 rows.
     * COMPLETED and SHOW_PROMO give a header, a divider, an optional stats row and one item row: 4
     * rows with stats and 3 without.
     */
    override fun getItemCount(): Int =
            when (state) {
                ContentState.CONFLICT -> {
                    2 + conflicts.size
                }
                ContentState.UNLOADED -> {
                    0
                }
                ContentState.COMPLETED -> {
                    if (hasStats) {
                        4
                    } else {
                        3
                    }
                }
                ContentState.SHOW_PROMO -> {
                    if (hasStats) {
                        4
                    } else {
                        3
                    }
                }
            }

    /**
     * Must stay in step with getItemCount. Positions past 1 in conflict state and past 2 in
     * promotion states map to the repeating type. UNLOADED answers HEADER although its count is 0.
     */
    override fun getItemViewType(position: Int): Int {
        return when (state) {
            ContentState.CONFLICT -> when (position) {
                0 -> RowType.HEADER
                1 -> RowType.DIVIDER
                else -> RowType.CONFLICT_PROMO
            }
            ContentState.UNLOADED -> RowType.HEADER
            ContentState.COMPLETED,
            ContentState.SHOW_PROMO -> when (position) {
                0 -> {
                    RowType.HEADER
                }
                1 -> {
                    RowType.DIVIDER
                }
                2 -> {
                    if (hasStats) {
                        RowType.STATS
                    } else {
                        RowType.PROMO_ITEMS
                    }
                }
                else -> {
                    RowType.PROMO_ITEMS
                }
            }
        }.ordinal
    }

    interface PromoActionListener {
        fun onPromoSelected(promotion: Promotion)
        fun onPromoEdit(promotion: Promotion)
    }

    /**
     * The ordinals serve as view type ids in getItemViewType, onCreateViewHolder and
     * onBindViewHolder alike.
     */
    enum class RowType {
        HEADER,
        DIVIDER,
        STATS,
        PROMO_ITEMS,
        CONFLICT_PROMO
    }

    enum class ContentState {
        COMPLETED,
        CONFLICT,
        SHOW_PROMO,
        UNLOADED
    }
}
