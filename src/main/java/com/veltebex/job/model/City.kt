/*
 * Gson model of a region that is also Parcelable. It holds an id, a name read from "region_name"
 * and a sort letter read from "sort_letters", which defaults to "#".
 */
package com.veltebex.job.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class City(
    var id: Long = 0,
    @SerializedName("region_name")
    var regionName: String? = null,
    @SerializedName("sort_letters")
    var sortLetters: String = "#"    //首字母，"@"排最前，"#"排最后
) : Parcelable {

    /**
     * Reads the fields in the order writeToParcel writes them. A null sort letter becomes "#"
     * again.
     */
    constructor(parcel: Parcel) : this(parcel.readLong(), parcel.readString(), parcel.readString() ?: "#")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(regionName)
        parcel.writeString(sortLetters)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<City> {
        override fun createFromParcel(parcel: Parcel) = City(parcel)

        override fun newArray(size: Int) = arrayOfNulls<City>(size)
    }
}
