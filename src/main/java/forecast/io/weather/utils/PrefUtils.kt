/*
 * Reads and writes the user's display units, notification times, update interval and image-source
 * flag in SharedPreferences. Most settings get a private preferences file named after their key
 * constant. The notification switch and the pull-up animation flag live in the default preferences
 * file instead. Units are stored as enum constant names and rebuilt with valueOf, so each getter
 * returns what its setter wrote, or a fixed default when nothing was written. Writes use apply(),
 * which updates the in-memory copy at once and saves to disk in the background.
 */
package forecast.io.weather.utils

import android.app.AlarmManager
import android.content.Context
import android.preference.PreferenceManager
import forecast.io.weather.R
import forecast.io.weather.utils.Preference.AFTERNOON
import forecast.io.weather.utils.Preference.HOUR
import forecast.io.weather.utils.Preference.MINUTE
import forecast.io.weather.utils.Preference.MORNING
import forecast.io.weather.utils.Preference.NAME_UNIT_TYPE_TIME
import forecast.io.weather.utils.Preference.NAME_UNIT_WIND_SPEED
import forecast.io.weather.utils.Preference.NOTIFICATION
import forecast.io.weather.utils.Preference.TIME_SCHEDULE
import forecast.io.weather.utils.Preference.TITLE_TIME_SCHEDULE
import forecast.io.weather.utils.Preference.TYPE_IMAGE
import forecast.io.weather.utils.Preference.UNIT_TEMPT
import forecast.io.weather.utils.Preference.UNIT_TYPE_TIME
import forecast.io.weather.utils.Preference.UNIT_WIND_SPEED
import forecast.io.weather.view.activity.UnitTemperature
import forecast.io.weather.view.activity.UnitTypeTime
import forecast.io.weather.view.activity.UnitWindSpeed
import forecast.io.weather.view.widget.Time

fun setUnitTempt(context: Context, unit: UnitTemperature) {
    context.getSharedPreferences(UNIT_TEMPT, Context.MODE_PRIVATE).edit().apply {
        putString(UNIT_TEMPT, unit.name)
        apply()
    }
}

/**
 * Stores the display label and the enum name together, so getNameUnitWindSpeed and
 * getUnitWindSpeed stay in step after each call.
 */
fun setUnitWindSpeed(context: Context, nameUnit: String, unit: UnitWindSpeed) {
    context.getSharedPreferences(UNIT_WIND_SPEED, Context.MODE_PRIVATE).edit().apply {
        putString(NAME_UNIT_WIND_SPEED, nameUnit)
        putString(UNIT_WIND_SPEED, unit.name)
        apply()
    }
}

fun setTimeSettings(context: Context, unit: UnitTypeTime) {
    context.getSharedPreferences(UNIT_TYPE_TIME, Context.MODE_PRIVATE).edit().apply {
        putString(UNIT_TYPE_TIME, unit.name)
        apply()
    }
}

fun getUnitTempt(context: Context): UnitTemperature {
    // valueOf throws IllegalArgumentException if the stored text is not a UnitTemperature constant
    // name. setUnitTempt only ever writes unit.name, and F is used when nothing is stored.
    return UnitTemperature.valueOf(
        context.getSharedPreferences(UNIT_TEMPT, Context.MODE_PRIVATE).getString(
            UNIT_TEMPT,
            UnitTemperature.F.name
        )!!
    )
}

@JvmName("getUnitTemptExt")
fun Context.getUnitTempt(): UnitTemperature = getUnitTempt(this)

fun getUnitWindSpeed(context: Context): UnitWindSpeed {
    return UnitWindSpeed.valueOf(
        context.getSharedPreferences(UNIT_WIND_SPEED, Context.MODE_PRIVATE).getString(
            UNIT_WIND_SPEED,
            UnitWindSpeed.kmh.name
        )!!
    )
}

fun getTimeSettings(context: Context): UnitTypeTime {
    return UnitTypeTime.valueOf(
        context.getSharedPreferences(UNIT_TYPE_TIME, Context.MODE_PRIVATE).getString(
            UNIT_TYPE_TIME,
            UnitTypeTime._24h.name
        )!!
    )
}

@JvmName("getTimeSettingsExt")
fun Context.getTimeSettings(): UnitTypeTime = getTimeSettings(this)

/**
 * Nothing stores a name: the label of the stored format.
 */
fun getNameTimeSettings(context: Context): String? {
    // With nothing stored, getTimeSettings yields _24h, so the fallback is the _24h label.
    return context.getSharedPreferences(UNIT_TYPE_TIME, Context.MODE_PRIVATE).getString(
        NAME_UNIT_TYPE_TIME,
        context.getString(if (getTimeSettings(context) == UnitTypeTime._12h) R.string._12h else R.string._24h)
    )
}

fun getNameUnitWindSpeed(context: Context): String? {
    // Unlike the time-format name, this key is written by setUnitWindSpeed, so the kmh label only
    // appears before the first write.
    return context.getSharedPreferences(UNIT_WIND_SPEED, Context.MODE_PRIVATE).getString(
        NAME_UNIT_WIND_SPEED,
        context.getString(R.string.kmh)
    )
}

@JvmName("getNameUnitWindSpeedExt")
fun Context.getNameUnitWindSpeed(): String? = getNameUnitWindSpeed(this)

fun setMorningTime(context: Context, hour: Int?, minutes: Int?) {
    // A null part skips the write entirely, which leaves the previously stored time unchanged
    // instead of saving half of it.
    if (hour == null || minutes == null) {
        return
    }

    // Morning and afternoon use the same HOUR and MINUTE keys in separate files, so neither
    // overwrites the other.
    context.getSharedPreferences(MORNING, Context.MODE_PRIVATE).edit().apply {
        putInt(MINUTE, minutes)
        putInt(HOUR, hour)
        apply()
    }
}

fun setAfternoonTime(context: Context, hour: Int?, minutes: Int?) {
    if (hour == null || minutes == null) {
        return
    }

    context.getSharedPreferences(AFTERNOON, Context.MODE_PRIVATE).edit().apply {
        putInt(MINUTE, minutes)
        putInt(HOUR, hour)
        apply()
    }
}

fun getMorningTime(context: Context): Time {
    val pref = context.getSharedPreferences(MORNING, Context.MODE_PRIVATE)
    // An unset morning time reads as 6:00, and an unset afternoon time reads as 18:00.
    return Time(pref.getInt(HOUR, 6), pref.getInt(MINUTE, 0))
}

fun getAfternoonTime(context: Context): Time {
    val pref = context.getSharedPreferences(AFTERNOON, Context.MODE_PRIVATE)
    return Time(pref.getInt(HOUR, 18), pref.getInt(MINUTE, 0))
}

fun setStatusNotification(context: Context, status: Boolean) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().apply {
        // The key is a literal that must match the one getStatusNotification reads.
        putBoolean("daily_notification", status)
        apply()
    }
}

/**
 * Notifications count as on until they are explicitly turned off. Kept under the settings
 * screen's daily_notification switch, which home reads to schedule the jobs.
 */
fun getStatusNotification(context: Context): Boolean {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
        "daily_notification", true
    )
}

/**
 * Uses the default preferences file, like the notification status, and is true until cleared.
 */
fun isNeedShowAnimationPullUpCity(context: Context): Boolean {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
        Preference.KEY_SHOW_ANIMATION_PULL_UP_CITY, true
    )
}

fun setNeedShowAnimationPullUpCity(context: Context, needShow: Boolean) {
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putBoolean(Preference.KEY_SHOW_ANIMATION_PULL_UP_CITY, needShow)
        .apply()
}

fun setTimeUpdateWeatherCurrent(context: Context, time: Long) {
    // Stored as a Long. Readers match it against update_frequency_value by its decimal string.
    context.getSharedPreferences(TIME_SCHEDULE, Context.MODE_PRIVATE).edit().apply {
        putLong(TIME_SCHEDULE, time)
        apply()
    }
}

/**
 * The default is AlarmManager's one-hour constant. Nothing stores a title: the title is the
 * update_frequency label of the stored time.
 */
fun getTimeUpdateWeatherCurrent(context: Context): Long {
    return context.getSharedPreferences(TIME_SCHEDULE, Context.MODE_PRIVATE).getLong(
        TIME_SCHEDULE, AlarmManager.INTERVAL_HOUR
    )
}

fun getTitleUpdateWeatherCurrent(context: Context): String? {
    // The fallback finds the stored time's position in update_frequency_value and returns the
    // label at that position in update_frequency, so the two arrays must keep the same order and
    // length. For example, with the default 3600000 (one hour in milliseconds), the label is the
    // update_frequency entry at the index of "3600000".
    return context.getSharedPreferences(TIME_SCHEDULE, Context.MODE_PRIVATE).getString(
        TITLE_TIME_SCHEDULE,
        context.resources.getStringArray(R.array.update_frequency)[context.resources.getStringArray(R.array.update_frequency_value).indexOf(getTimeUpdateWeatherCurrent(context).toString())]
    )
}

fun setUnSplashPhoto(context: Context, isUnSplash: Boolean) {
    context.getSharedPreferences(TYPE_IMAGE, Context.MODE_PRIVATE).edit().apply {
        putBoolean(TYPE_IMAGE, isUnSplash)
        apply()
    }
}

/**
 * Reads the flag written by setUnSplashPhoto; returns true when it is unset.
 */
fun getTypeResourceImage(context: Context): Boolean {
    return context.getSharedPreferences(TYPE_IMAGE, Context.MODE_PRIVATE).getBoolean(TYPE_IMAGE, true)
}

@JvmName("getTypeResourceImageExt")
fun Context.getTypeResourceImage(): Boolean = getTypeResourceImage(this)
