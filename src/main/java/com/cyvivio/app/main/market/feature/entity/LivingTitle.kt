/*
 * Holds one live-session title record and lets Android pass it between components as a Parcelable.
 * writeToParcel flattens the seven fields, and the CREATOR companion rebuilds an instance through
 * the secondary constructor.
 */
package com.cyvivio.app.main.market.feature.entity

import android.os.Parcel
import android.os.Parcelable

data class LivingTitle(
    var id: Int = 0,
    var name: String = "",//名称
    var header: String = "",//负责师傅
    var status: Int = 0,
    var introduction: String = "",//简介
    var videoLink: String = "",//回放
    var ruleNumber: String = ""
):Parcelable{
    /**
     * Reads values in exactly the order writeToParcel writes them (int, two strings, int, three
     * strings). A null string becomes empty, so the non-null String properties stay valid.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(header)
        parcel.writeInt(status)
        parcel.writeString(introduction)
        parcel.writeString(videoLink)
        parcel.writeString(ruleNumber)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LivingTitle> {
        override fun createFromParcel(parcel: Parcel): LivingTitle {
            return LivingTitle(parcel)
        }

        override fun newArray(size: Int): Array<LivingTitle?> {
            return arrayOfNulls(size)
        }
    }
}
