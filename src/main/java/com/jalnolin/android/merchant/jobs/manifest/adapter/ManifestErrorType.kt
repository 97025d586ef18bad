package com.jalnolin.android.merchant.jobs.manifest.adapter

/**
 * Only the three MISSING types count as buyer issues. All others, including UNSUPPORTED, get
 * formatted subtitles and no row click.
 */
enum class ManifestErrorType {
    /**
     * POS sync error
     */
    ERROR_POS_SYNC,

    /**
     *  Order is generally on hold
     */
    ERROR_ON_HOLD,

    /**
     * Missing item issue
     */
    ERROR_MISSING_ITEM,

    /**
     * Missing modifier issue
     */
    ERROR_MISSING_MODIFIER,

    /**
     * Missing item/modifier issue
     */
    ERROR_MISSING_ITEM_AND_MODIFIER,

    /**
     * When order is completed or canceled
     */
    ERROR_COMPLETED_CANCELED,

    /**
     * Error that is not supported here.
     */
    UNSUPPORTED
}
