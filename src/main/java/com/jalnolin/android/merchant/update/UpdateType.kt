/*
 * Tells the UI whether the update is FORCE (required) or REGULAR (available).
 */
package com.jalnolin.android.merchant.update

enum class UpdateType {
    FORCE,
    REGULAR
}
