/*
 * Carries a set of DSItem statistics for one version across Android Parcel boundaries, with
 * DataShow and its nested DSItem each implementing Parcelable by hand. writeToParcel emits fields
 * in constructor order, and the Parcel constructor must read them back in exactly that sequence.
 * The item list is written and rebuilt through DSItem's CREATOR. Nullable numbers go through
 * writeValue and readValue so that null survives the round trip.
 */
package com.cyvivio.app.main.market.feature.entity

import android.os.Parcel
import android.os.Parcelable

class DataShow(var type:Int? = 0,
               var tradeDayLastYear:String? = "", //当年交易总天数
               var orgVersionId:Int? = 1, //版本ID
               var orgVersionName:String? = "",
               var orgVersionEarnRateVoItemList:MutableList<DSItem>? = ArrayList<DSItem>()
):Parcelable{
    /**
     * The reads mirror writeToParcel one for one, and the safe cast turns a value of the wrong
     * type into null instead of throwing.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.createTypedArrayList(DSItem)) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(type)
        parcel.writeString(tradeDayLastYear)
        parcel.writeValue(orgVersionId)
        parcel.writeString(orgVersionName)
        // A null list is written as length -1, which createTypedArrayList reads back as null
        // rather than as an empty list.
        parcel.writeTypedList(orgVersionEarnRateVoItemList)
    }

    override fun describeContents(): Int {
        return 0
    }

    data class DSItem(
        var chooseType:Int? = 0,//推荐等级分类标签,1持有，2加仓，3止盈
        var stockNum: Int? = 0, //个股总个数
        var earnRateAvg: Float? = 0.0f, //年均收益率
        var earnRateYear: Float? = 0.0f, //累计收益率
    ):Parcelable{
        /**
         * These four reads must stay in step with the four writeValue calls below; adding or
         * reordering a field in only one place corrupts every later value.
         */
        constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Float::class.java.classLoader) as? Float,
            parcel.readValue(Float::class.java.classLoader) as? Float
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(chooseType)
            parcel.writeValue(stockNum)
            parcel.writeValue(earnRateAvg)
            parcel.writeValue(earnRateYear)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Named CREATOR so that the Parcelable machinery can find it, and passed to
         * createTypedArrayList in the outer constructor to rebuild each item.
         */
        companion object CREATOR : Parcelable.Creator<DSItem> {
            override fun createFromParcel(parcel: Parcel): DSItem {
                return DSItem(parcel)
            }

            override fun newArray(size: Int): Array<DSItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * newArray only allocates null slots, and createFromParcel fills one DataShow at a time.
     */
    companion object CREATOR : Parcelable.Creator<DataShow> {
        override fun createFromParcel(parcel: Parcel): DataShow {
            return DataShow(parcel)
        }

        override fun newArray(size: Int): Array<DataShow?> {
            return arrayOfNulls(size)
        }
    }
}
