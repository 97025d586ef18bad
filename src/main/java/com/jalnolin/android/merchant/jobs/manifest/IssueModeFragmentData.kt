/*
 * A Parcelable carrying the issue mode, manifest type, job id and whether the issue was reported
 * from a customer call.
 */
package com.jalnolin.android.merchant.jobs.manifest

import android.os.Parcel
import android.os.Parcelable

data class IssueModeFragmentData(val issueModeType: IssueModeType,
    val manifestType: JobManifestType,
    val jobUuid: String,
    val reportIssueFromCustomerCallFlow: Boolean
) : Parcelable {

    /**
     * Reads fields in the exact order writeToParcel writes them. A missing string throws through
     * !!, and an unknown enum name throws from valueOf.
     */
    constructor(source: Parcel) : this (
        IssueModeType.valueOf(source.readString()!!),
        JobManifestType.valueOf(source.readString()!!),
        source.readString()!!,
        source.readInt() != 0
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(issueModeType.name)
        writeString(manifestType.name)
        writeString(jobUuid)
        // The boolean is stored as 1 or 0, and the reader treats any nonzero value as true.
        writeInt(if (reportIssueFromCustomerCallFlow) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IssueModeFragmentData> = object : Parcelable.Creator<IssueModeFragmentData> {
            override fun createFromParcel(source: Parcel): IssueModeFragmentData = IssueModeFragmentData(source)
            override fun newArray(size: Int): Array<IssueModeFragmentData?> = arrayOfNulls(size)
        }
    }
}
