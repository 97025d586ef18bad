package com.jalnolin.android.merchant.jobs

import com.jalnolin.android.merchant.service.model.Job

/**
 * Pairs an arrival type with the job and the job ids it applies to.
 */
data class ArrivalTypeWrapper(
    val arrivalType: ArrivalType,
    val jobUuids: List<String>,
    val job: Job,
    val arrivalNotificationCategory: JobStore.CurbsideArrivalStage
)
