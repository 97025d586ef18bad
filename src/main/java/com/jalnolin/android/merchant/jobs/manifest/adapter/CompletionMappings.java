/*
 * Builds one ordinal-indexed JobManifestType table in which MISSING_ITEM reads 1, COMPLETED reads
 * 2 and every other type reads 0.
 */
package com.jalnolin.android.merchant.jobs.manifest.adapter;

import com.jalnolin.android.merchant.jobs.manifest.JobManifestType;

public final class CompletionMappings {
    public static final int[] $EnumSwitchMapping$0 = new int[JobManifestType.values().length];

    static {
        $EnumSwitchMapping$0[JobManifestType.MISSING_ITEM.ordinal()] = 1;
        $EnumSwitchMapping$0[JobManifestType.COMPLETED.ordinal()] = 2;
    }
}
