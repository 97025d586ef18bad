/*
 * Selects how JobSorter orders jobs; NONE yields no comparator.
 */
package com.jalnolin.android.merchant.jobs

enum class SortOrder {
    NONE,
    NUMBER_ASCENDING,
    NUMBER_DESCENDING,
}
