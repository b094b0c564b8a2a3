/*
 * Holds nine profile fields and supports both Serializable and Parcelable, so the Parcel
 * constructor and writeToParcel must share one field order.
 */
package com.milavex.bean.plaza

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class DeployInfoData(val name: String, val accid: String, val pic: String,
                       val info: String, val sex: Int, val id: Int,
                       val professions: String?, val profession_name: String?, val industry_name: String)
    : Serializable, Parcelable {


    /**
     * Reads values in writeToParcel's order: four strings, two ints, then three strings.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * Reordering these writes without changing the Parcel constructor would place values into the
     * wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(accid)
        parcel.writeString(pic)
        parcel.writeString(info)
        parcel.writeInt(sex)
        parcel.writeInt(id)
        parcel.writeString(professions)
        parcel.writeString(profession_name)
        parcel.writeString(industry_name)
    }

    /**
     * Zero means no file descriptors are among the written contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild instances and typed arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<DeployInfoData> {
        override fun createFromParcel(parcel: Parcel): DeployInfoData {
            return DeployInfoData(parcel)
        }

        override fun newArray(size: Int): Array<DeployInfoData?> {
            return arrayOfNulls(size)
        }
    }

}
