/*
 * Extension properties on JobManifestType that group manifest states for display decisions.
 */
package com.jalnolin.android.merchant.jobs.manifest

import com.jalnolin.android.merchant.variant.VariantStore

internal val JobManifestType.isCompletedJob get() = this == JobManifestType.COMPLETED
/**
 * True for every type except READY, and for READY too when the variant check returns true.
 */
internal val JobManifestType.letJalnolinNotifyCustomer
    get() = VariantStore.merchantJalnolinTextSubflow() || this != JobManifestType.READY
internal val JobManifestType.shouldShowCourier get() =
    this == JobManifestType.CONFIRMED ||
    this == JobManifestType.NEW ||
    this == JobManifestType.READY
