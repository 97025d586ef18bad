/*
 * Parcelable holder of a manifest type, job uuid and place, written to and read from a Parcel by
 * hand. The enum travels as its name string and is rebuilt with valueOf.
 */
package com.jalnolin.android.merchant.jobs.manifest

import android.os.Parcel
import android.os.Parcelable
import com.jalnolin.android.merchant.service.model.place.Place

data class JobManifestFragmentData(val manifestType: JobManifestType,
                                   val jobUuid: String,
                                   val place: Place) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(manifestType.name)
        dest.writeString(jobUuid)
        dest.writeParcelable(place, flags)
    }

    class FragmentDataCreator : Parcelable.Creator<JobManifestFragmentData> {

        override fun createFromParcel(parcel: Parcel): JobManifestFragmentData {
            return with(parcel) {
                // Values are read in the order writeToParcel writes them: type name, uuid, place.
                // Changing one side alone misreads the parcel, and valueOf throws for a name the
                // enum lacks.
                JobManifestFragmentData(JobManifestType.valueOf(readString()),
                    readString(),
                    readParcelable(JobManifestFragmentData::class.java.classLoader))
            }
        }

        override fun newArray(size: Int): Array<out JobManifestFragmentData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR = FragmentDataCreator()
    }
}
