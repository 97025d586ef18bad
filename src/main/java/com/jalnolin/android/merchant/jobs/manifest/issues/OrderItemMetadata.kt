/*
 * Wraps an adapter item with its row position and works out the inclusive index range of the rows
 * nested under it, for either an option or an order item. Equality and hashing use only the shared
 * metadata and the two indices, so two instances with different adapter items can still be equal.
 */
package com.jalnolin.android.merchant.jobs.manifest.issues

data class OrderItemMetadata(
    val sharedOrderItemMetadata: SharedOrderItemMetadata,
    val adapterItem: SharedJobDetailAdapterItem,
    val startIndex: Int = 0,
    val relativeIndex: Int = 0
) {
    /**
     * Returns null when the adapter item has no option; orderChildRange does the same when it has
     * no order item.
     */
    fun optionChildRange(withExcludedParents: Boolean = false): Pair<Int, Int>? {
        return adapterItem.option?.let {
            // Children begin just after this row. With startIndex 4 and relativeIndex 2 the range
            // starts at 7: a child count of 3 gives (7, 9), and a count of 0 gives (7, 6), where
            // the end is below the start.
            val rangeStart = startIndex + relativeIndex + 1
            val rangeEnd = rangeStart + it.getOptionChildCount(it, withExcludedParents) - 1
            Pair(rangeStart, rangeEnd)
        }
    }

    fun orderChildRange(withExcludedParents: Boolean = false): Pair<Int, Int>? {
        return adapterItem.orderItem?.let {
            val rangeStart = startIndex + relativeIndex + 1
            val rangeEnd = rangeStart + it.getOrderChildCount(withExcludedParents) - 1
            Pair(rangeStart, rangeEnd)
        }
    }

    // adapterItem takes no part in equality or hashing
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OrderItemMetadata) return false

        return startIndex == other.startIndex &&
            relativeIndex == other.relativeIndex &&
            sharedOrderItemMetadata == other.sharedOrderItemMetadata
    }

    override fun hashCode(): Int {
        var result = sharedOrderItemMetadata.hashCode()
        result = 31 * result + startIndex
        result = 31 * result + relativeIndex
        return result
    }
}
