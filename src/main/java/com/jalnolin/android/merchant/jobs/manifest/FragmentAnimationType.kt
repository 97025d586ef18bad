/*
 * Enter and exit animations for manifest fragments, plus NONE for no animation.
 */
package com.jalnolin.android.merchant.jobs.manifest

enum class FragmentAnimationType {
    ENTER_CIRCULAR_REVEAL,
    EXIT_CIRCULAR_REVEAL,
    ENTER_SLIDE_UP,
    EXIT_SLIDE_DOWN,
    NONE,
}
