/*
 * Hands out shared, stateless comparators that order jobs by order number, chosen through
 * SortOrder.
 */
package com.jalnolin.android.merchant.jobs

import com.jalnolin.android.merchant.service.model.Job

import java.util.Comparator

/**
 * Provides comparators for sorting jobs by order number.
 */
object JobSorter {
    private val ascendingComparator =
            AscendingNumberComparator()

    private val descendingComparator =
            DescendingNumberComparator()

    private class AscendingNumberComparator : Comparator<Job> {
        override fun compare(job1: Job, job2: Job): Int {
            // Negative when job1 has the smaller number: orders 5 and 9 give -4, so 5 sorts first.
            return job1.orderNumber - job2.orderNumber
        }
    }

    private class DescendingNumberComparator : Comparator<Job> {
        override fun compare(job1: Job, job2: Job): Int {
            // Operands swapped, so 9 sorts before 5.
            return job2.orderNumber - job1.orderNumber
        }
    }

    @JvmStatic
    fun getComparator(sortOrder: SortOrder): Comparator<Job>? {
        // NONE maps to null, so callers must handle having no comparator.
        return when (sortOrder) {
            SortOrder.NONE -> null
            SortOrder.NUMBER_ASCENDING -> ascendingComparator
            SortOrder.NUMBER_DESCENDING -> descendingComparator
        }
    }
}
