package com.jalnolin.android.merchant.firebase

import com.google.gson.annotations.SerializedName
import com.jalnolin.android.merchant.blocker.BlockerUseCase

/**
 * Payload of a SHOW_UBER_MIGRATION push: names the migration guide screen to show.
 */
class UberMigrationPushPayload(@SerializedName("screen") val screen: String? = null) {

    /** "intro" or "carousel" in any case; anything else resolves no guide. */
    fun resolveMigrationGuide(): BlockerUseCase? = when (screen?.lowercase()) {
        "intro" -> BlockerUseCase.UBER_MIGRATION_GUIDE_INTRO
        "carousel" -> BlockerUseCase.UBER_MIGRATION_GUIDE_CAROUSEL
        else -> null
    }
}
