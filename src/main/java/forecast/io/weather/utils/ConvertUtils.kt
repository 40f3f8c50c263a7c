/*
 * Formats raw forecast numbers for display, using the unit preferences from getUnitWindSpeed and
 * getUnitTempt. Speeds are taken as km/h, then scaled and rounded to two decimals. Temperatures
 * are treated as Fahrenheit and become whole Celsius only when that unit is selected. Icon codes
 * resolve either to an asset bitmap by file name or to a drawable id by position in a fixed list.
 * The Context extension forms only delegate to the plain functions.
 */
package forecast.io.weather.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView

import com.bumptech.glide.Glide

import forecast.io.weather.R
import forecast.io.weather.view.activity.UnitTemperature
import forecast.io.weather.view.activity.UnitWindSpeed

import java.io.IOException
import java.util.ArrayList

// Converts a km/h value to the unit chosen in the settings, rounded to two decimals
fun conventWindSpeed(context: Context, number: Float): String {
    // Rounding is Math.round(x * 100) / 100.0, so 10 km/h in mph is 6.2137 * 100 = 621.37, rounded
    // to 621, giving "6.21"; the km/h fallback returns the float unrounded.
    val unit = getUnitWindSpeed(context)
    when (unit) {
        UnitWindSpeed.inh -> {
            // 3.937008 * 10000 is 39370.08 inches per kilometre, so 1 km/h becomes "39370.08"
            // before the suffix.
            return (Math.round(number * 3.937008 * 10000 * 100) / 100.0).toString() + context.getString(R.string.inh)
        }
        UnitWindSpeed.fth -> {
            return (Math.round(number * 3280.8398950131 * 100) / 100.0).toString() + context.getString(R.string.fth)
        }
        UnitWindSpeed.mph -> {
            return (Math.round(number * 0.62137119223733 * 100) / 100.0).toString() + context.getString(R.string.mph)
        }
        UnitWindSpeed.nmh -> {
            return (Math.round(number * 0.53995726994149 * 100) / 100.0).toString() + context.getString(R.string.nmh)
        }
        else -> {
            return (number).toString() + context.getString(R.string.kmh)
        }
    }
}

/**
 * Same factors and rounding as conventWindSpeed, only without the unit suffix, so both must be
 * changed together.
 */
fun conventSpeed(context: Context, number: Float): String {
    val unit = getUnitWindSpeed(context)
    when (unit) {
        UnitWindSpeed.inh -> {
            return (Math.round(number * 3.937008 * 10000 * 100) / 100.0).toString()
        }
        UnitWindSpeed.fth -> {
            return (Math.round(number * 3280.8398950131 * 100) / 100.0).toString()
        }
        UnitWindSpeed.mph -> {
            return (Math.round(number * 0.62137119223733 * 100) / 100.0).toString()
        }
        UnitWindSpeed.nmh -> {
            return (Math.round(number * 0.53995726994149 * 100) / 100.0).toString()
        }
        else -> {
            return (number).toString()
        }
    }
}

@JvmName("conventSpeedExt")
fun Context.conventSpeed(number: Float): String = conventSpeed(this, number)

fun convertTempt(context: Context, number: Float): String {
    val unitTemperature = getUnitTempt(context)

    // toInt truncates toward zero, so 50 gives 18 * 0.5556 = 10.0008 -> 10 and 30 gives -1.11 ->
    // -1; the other branch only drops the fraction.
    if (unitTemperature == UnitTemperature.C) {
        val tmp = ((number - 32) * 0.5556).toInt()
        return "$tmp$degree"
    } else {
        val tmp = (number).toInt()
        return "$tmp$degree"
    }
}

/**
 * Extension form of convertTempt; JvmName keeps the two apart on the JVM, as for the other
 * extension forms in utils.
 */
@JvmName("convertTemptExt")
fun Context.convertTempt(number: Float): String = convertTempt(this, number)

/**
 * Int counterpart of convertTempt with the same formula and truncation.
 */
fun convertTempInt(context: Context, number: Float): Int {
    val unit = getUnitTempt(context)

    return if (unit == UnitTemperature.C) {
        ((number - 32) * 0.5556).toInt()
    } else {
        (number).toInt()
    }
}

/**
 * Glide.with(context) ties the request to that context and loads the image into imageView
 * asynchronously.
 */
fun loadURL(context: Context, URL: String = "", imageView: ImageView) {
    Glide.with(context).load(URL).into(imageView)
}

/**
 * Opens assets path icon/icon<number>.png, e.g. 3 opens icon/icon3.png; an IOException is printed
 * and yields null, so callers must handle a null bitmap.
 */
fun getIconBitmap(context: Context, number: Int): Bitmap? {
    var bitmap: Bitmap? = null
    try {
        val inputStream = context.getAssets().open("icon/icon$number.png")

        bitmap = BitmapFactory.decodeStream(inputStream)

        inputStream.close()
    } catch (e: IOException) {
        e.printStackTrace()
    }

    return bitmap
}

@JvmName("getIconBitmapExt")
fun Context.getIconBitmap(number: Int): Bitmap? = getIconBitmap(this, number)

/**
 * Looks up by list position, so only 0 to 43 are valid and other values throw
 * IndexOutOfBoundsException; index 10 gives icon11, whereas getIconBitmap puts the number itself
 * in the file name.
 */
fun getResIdIcon(number: Int): Int {
    val iconList = iconList()
    return iconList[number]
}

@JvmName("getResIdIconExt")
fun Int.getResIdIcon(): Int = getResIdIcon(this)

/**
 * Builds a new 44-entry list on every call; the entry order is the code-to-icon mapping.
 */
fun iconList(): List<Int> {
    val iconList = ArrayList<Int>()
    iconList.add(R.drawable.icon1)
    iconList.add(R.drawable.icon2)
    iconList.add(R.drawable.icon3)
    iconList.add(R.drawable.icon4)
    iconList.add(R.drawable.icon5)
    iconList.add(R.drawable.icon6)
    iconList.add(R.drawable.icon7)
    iconList.add(R.drawable.icon8)
    // Positions 8 and 9 reuse icon1 so that icon11 stays at index 10.
    iconList.add(R.drawable.icon1)
    iconList.add(R.drawable.icon1)
    iconList.add(R.drawable.icon11)
    iconList.add(R.drawable.icon12)
    iconList.add(R.drawable.icon13)
    iconList.add(R.drawable.icon14)
    iconList.add(R.drawable.icon15)
    iconList.add(R.drawable.icon16)
    iconList.add(R.drawable.icon17)
    iconList.add(R.drawable.icon18)
    iconList.add(R.drawable.icon19)
    iconList.add(R.drawable.icon20)
    iconList.add(R.drawable.icon21)
    iconList.add(R.drawable.icon22)
    iconList.add(R.drawable.icon23)

    iconList.add(R.drawable.icon24)
    iconList.add(R.drawable.icon25)
    iconList.add(R.drawable.icon26)

    // Positions 26 and 27 also reuse icon1, so icon29 stays at index 28.
    iconList.add(R.drawable.icon1)
    iconList.add(R.drawable.icon1)

    iconList.add(R.drawable.icon29)
    iconList.add(R.drawable.icon30)
    iconList.add(R.drawable.icon31)
    iconList.add(R.drawable.icon32)
    iconList.add(R.drawable.icon33)
    iconList.add(R.drawable.icon34)
    iconList.add(R.drawable.icon35)
    iconList.add(R.drawable.icon36)
    iconList.add(R.drawable.icon37)
    iconList.add(R.drawable.icon38)
    iconList.add(R.drawable.icon39)
    iconList.add(R.drawable.icon40)
    iconList.add(R.drawable.icon41)
    iconList.add(R.drawable.icon42)
    iconList.add(R.drawable.icon43)
    iconList.add(R.drawable.icon44)

    return iconList
}
