/*
 * Formats timestamps into localized day, date and clock strings with SimpleDateFormat, using the
 * default locale and time zone. getDayOfWeek, getHour and getIntHour take seconds and multiply by
 * 1000, while the others take milliseconds; passing the wrong unit shifts the result by a factor
 * of 1000. Clock patterns follow getTimeSettings. Every function prints any formatting exception
 * and falls back to the current time.
 */
package forecast.io.weather.utils

import android.content.Context

import forecast.io.weather.view.activity.UnitTypeTime

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Seconds input: 1,500 becomes Date(1,500,000 ms), and "EEEE" gives the full weekday name.
 */
fun getDayOfWeek(time: Long): String {
    try {
        return SimpleDateFormat("EEEE", Locale.getDefault()).format(Date(time * 1000))
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return SimpleDateFormat("EEEE", Locale.getDefault()).format(Date())
}

/**
 * Milliseconds counterpart of getDayOfWeek, so time is not scaled.
 */
fun getDayOfWeeks(time: Long): String {
    try {
        return SimpleDateFormat("EEEE", Locale.getDefault()).format(Date(time))
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return SimpleDateFormat("EEEE", Locale.getDefault()).format(Date())
}

/**
 * "dd MMMM" gives a two-digit day and the full month name, e.g. "05 March" in English.
 */
fun getDateAndMonths(time: Long): String {
    try {
        return SimpleDateFormat("dd MMMM", Locale.getDefault()).format(Date(time))
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return SimpleDateFormat("dd MMMM", Locale.getDefault()).format(Date())
}

/**
 * Seconds input; the 12-hour pattern has no AM/PM marker, so 1 AM and 1 PM both show "01:00".
 */
fun getHour(context: Context, time: Long): String {
    return when (getTimeSettings(context)) {
        UnitTypeTime._12h -> {
            try {
                return SimpleDateFormat("hh:mm", Locale.getDefault()).format(Date(time * 1000))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return SimpleDateFormat("hh:mm", Locale.getDefault()).format(Date())
        }
        UnitTypeTime._24h -> {
            try {
                return SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(time * 1000))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
        }
    }
}

/**
 * Ignores the time setting and parses the 24-hour "HH" field, so the result is 0 to 23, e.g. "07"
 * -> 7.
 */
fun getIntHour(context: Context, time: Long): Int {
    try {
        return SimpleDateFormat("HH", Locale.getDefault()).format(Date(time * 1000)).toInt()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return SimpleDateFormat("HH", Locale.getDefault()).format(Date()).toInt()
}

/**
 * Milliseconds input; unlike getHour, the 12-hour pattern adds the "aa" AM/PM marker.
 */
fun getHours(context: Context, time: Long): String {
    return when (getTimeSettings(context)) {
        UnitTypeTime._12h -> {
            try {
                return SimpleDateFormat("hh:mm aa", Locale.getDefault()).format(Date(time))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return SimpleDateFormat("hh:mm aa", Locale.getDefault()).format(Date())
        }
        UnitTypeTime._24h -> {
            try {
                return SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(time))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
        }
    }
}

@JvmName("getHoursExt")
fun Context.getHours(time: Long): String = getHours(this, time)

/**
 * Milliseconds input; clock per setting plus short weekday and full month, e.g. "14:05 - Mon, 05
 * March" in 24-hour mode.
 */
fun getDateTime(context: Context, time: Long): String {
    return when (getTimeSettings(context)) {
        UnitTypeTime._12h -> {
            try {
                return SimpleDateFormat("hh:mm - EEE, dd MMMM", Locale.getDefault()).format(Date(time))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return SimpleDateFormat("hh:mm - EEE, dd MMMM", Locale.getDefault()).format(Date())
        }
        UnitTypeTime._24h -> {
            try {
                return SimpleDateFormat("HH:mm - EEE, dd MMMM", Locale.getDefault()).format(Date(time))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return SimpleDateFormat("HH:mm - EEE, dd MMMM", Locale.getDefault()).format(Date())
        }
    }
}

/**
 * Date-only counterpart of getDateTime, independent of the time setting.
 */
fun getDateTimes(time: Long): String {
    try {
        return SimpleDateFormat("EEE, dd MMMM", Locale.getDefault()).format(Date(time))
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return SimpleDateFormat("EEE, dd MMMM", Locale.getDefault()).format(Date())
}

@JvmName("getDateTimesExt")
fun Long.getDateTimes(): String = getDateTimes(this)

/**
 * Puts the full weekday before the month, e.g. "Monday, March 05".
 */
fun getDateMonthDay(time: Long): String {
    try {
        return SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault()).format(Date(time))
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return SimpleDateFormat("EEE, MMMM dd", Locale.getDefault()).format(Date())
}

@JvmName("getDateMonthDayExt")
fun Long.getDateMonthDay(): String = getDateMonthDay(this)
