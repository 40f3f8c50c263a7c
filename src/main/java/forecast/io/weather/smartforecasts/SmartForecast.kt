/*
 * A named smart forecast template with an icon resource and a list of RangeConditions, made
 * Parcelable so it can be passed in an Intent extra. Its conditions are written as a count
 * followed by each condition's fields, and Creator reads them back in the same order.
 */
package forecast.io.weather.smartforecasts

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

data class SmartForecast(var id: Long, var iconId: Int, var title: String, var conditions: MutableList<RangeCondition>) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Conditions are written inline without a class tag, so the reader must call
     * RangeCondition.CREATOR directly. For two conditions the layout is long, int, string, int 2,
     * then two runs of a string plus four ints.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeInt(iconId)
        dest.writeString(title)
        dest.writeInt(conditions.size)
        conditions.forEach {
            it.writeToParcel(dest, 0)
        }
    }

    class Creator : Parcelable.Creator<SmartForecast> {
        override fun createFromParcel(source: Parcel): SmartForecast {
            var id = source.readLong()
            var iconId = source.readInt()
            var title = source.readString()!!
            var conditionsSize = source.readInt()
            var conditions = ArrayList<RangeCondition>(conditionsSize)
            while (conditionsSize != 0) {
                conditions.add(RangeCondition.CREATOR.createFromParcel(source))
                conditionsSize--
            }
            return SmartForecast(
                    id,
                    iconId,
                    title,
                    conditions
            )
        }

        override fun newArray(size: Int): Array<SmartForecast?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
