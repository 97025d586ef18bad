/*
 * Two issue modes, carried in IssueModeFragmentData and parcelled by name.
 */
package com.jalnolin.android.merchant.jobs.manifest

enum class IssueModeType {
    REGULAR,
    MERCHANT_BUYER_CALL
}
