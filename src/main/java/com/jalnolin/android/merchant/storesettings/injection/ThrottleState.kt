/*
 * Lists six named throttle states; no behaviour is attached here.
 */
package com.jalnolin.android.merchant.storesettings.injection

enum class ThrottleState {
    DEFAULT,
    THROTTLE_PREP_TIME_RESUMED,
    THROTTLE_PREP_TIME_PAUSED,
    THROTTLE_ONLY_RESUMED,
    THROTTLE_ONLY_PAUSED,
    NONE
}
