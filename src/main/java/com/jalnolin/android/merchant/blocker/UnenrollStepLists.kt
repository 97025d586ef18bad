/*
 * Defines the two ordered step lists that KnoxDevice entries point to. Each getter returns the
 * same list instance, so devices mapped to one getter share a single list. List order is the
 * display order, and the last element decides when the guide closes. The last message of each list
 * is one of the two messages the guide highlights.
 */
package com.jalnolin.android.merchant.blocker

import com.jalnolin.android.merchant.R

internal object UnenrollStepLists {
    private val t350Steps = listOf(
        KnoxUnenrollStep(
            titleId = R.string.sm_t350_step_title_step_1,
            msgId = R.string.ts_380_step_msg_step_1,
            imageId = R.drawable.img_unenroll_homescreen
        ),
        KnoxUnenrollStep(
            titleId = R.string.sm_t350_step_title_step_2,
            msgId = R.string.sm_t350_step_msg_step_2,
            imageId = R.drawable.img_knox_sign_in
        )
    )

    private val t380Steps = listOf(
        KnoxUnenrollStep(
            titleId = R.string.sm_t380_step_title_step_1,
            msgId = R.string.sm_t380_step_msg_step_1,
            imageId = R.drawable.img_ts350_launcher
        ),
        KnoxUnenrollStep(
            titleId = R.string.sm_t380_step_title_step_2,
            msgId = R.string.sm_t380_step_msg_step_2,
            imageId = R.drawable.img_unenroll_homescreen
        ),
        KnoxUnenrollStep(
            titleId = R.string.sm_t380_step_title_step_3,
            msgId = R.string.sm_t380_step_msg_step_3,
            imageId = R.drawable.img_knox_sign_in
        )
    )

    fun getT350Steps() = t350Steps
    fun getT380Steps() = t380Steps
}
