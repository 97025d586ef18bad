/*
 * One FAQ item, its question and answer held as Int values, with a mutable expanded flag.
 */
package com.jalnolin.android.merchant.blocker.ubermigration

data class UberFaqEntry(
        val question: Int,
        val answer: Int,
        var isExpanded: Boolean = false
)
