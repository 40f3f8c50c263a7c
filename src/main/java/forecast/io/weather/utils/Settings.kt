/*
 * Keeps the user's settings in Hawk, one key per setting, and turns raw weather values into the
 * chosen display units. Each getter passes a default to Hawk.get, so a key that was never set
 * yields that default and nothing is written until a setter runs. Setters store enums and Dates as
 * objects, and the matching getter reads back the same type. The unit getters feed the two convert
 * functions, which read the current unit on every call. The two ad checks compare a stored Date
 * with today's date.
 */
package forecast.io.weather.utils

import android.app.AlarmManager

import com.orhanobut.hawk.Hawk

import forecast.io.weather.core.api.ApiSource

import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

const val SPECIAL_OFFER = "special_offer"
const val ICON_NOTIFICATION = "icon_notification"
const val TIME_DAILY_NOTIFICATION = "time_daily_notification"

const val UNIT_SPEED = "unit_speed"
const val UNIT_PRESSURE = "unit_pressure"
const val UNIT_TEMP = "unit_temp"
const val UNIT_DISTANCE = "unit_distance"
const val LAST_DAY_SHOW_ADS = "last_day_show_ads"
const val LAST_DAY_SHOW_ADS_ON_BACK = "last_day_show_ads_on_back"
const val API_SOURCE = "api_source"
const val USE_LANGUAGE_DEVICE = "use_language_device"
const val CONFIG_LANGUAGE = "config_language"
/**
 * These are the values stored under ICON_NOTIFICATION; getTypeIconNotification falls back to the
 * conditions type when nothing is stored.
 */
const val SETTING_ICON_NOTIFICATION_TYPE_TEMPERATURE = 0
const val SETTINGS_ICON_NOTIFICATION_TYPE_CONDITIONS = 1
const val UPDATE_FREQUENCY = "update_frequency"

fun isShowedSpecialOffer() = Hawk.get(SPECIAL_OFFER, false)

fun setShowedSpecialOffer() {
    Hawk.put(SPECIAL_OFFER, true)
}

fun getTypeIconNotification(): Int = Hawk.get(ICON_NOTIFICATION, SETTINGS_ICON_NOTIFICATION_TYPE_CONDITIONS)

fun setTypeIconNotification(iconNotification: Int) {
    Hawk.put(ICON_NOTIFICATION, iconNotification)
}

/**
 * Property form of get/setTypeIconNotification. Every setting property below reads and writes the
 * same Hawk key as its functions; JvmName keeps its accessors apart from them on the JVM.
 */
var typeIconNotification: Int
    @JvmName("typeIconNotification") get() = getTypeIconNotification()
    @JvmName("typeIconNotification") set(value) = setTypeIconNotification(value)

fun setTimeDailyNotification(timeDailyNotification: String) {
    Hawk.put(TIME_DAILY_NOTIFICATION, timeDailyNotification)
}

/**
 * The time is kept as text, with "8:00" as the default, and is not parsed here.
 */
fun getTimeDailyNotification(): String = Hawk.get(TIME_DAILY_NOTIFICATION, "8:00")

/**
 * Falls back to AlarmManager.INTERVAL_HALF_HOUR, which is thirty minutes in milliseconds.
 */
fun getUpdateFrequency(): Long = Hawk.get(UPDATE_FREQUENCY, AlarmManager.INTERVAL_HALF_HOUR)

fun setUpdateFrequency(time: Long) {
    Hawk.put(UPDATE_FREQUENCY, time)
}

fun getUnitSpeed() = Hawk.get(UNIT_SPEED, UnitSpeed.KMH)

fun setUnitSpeed(unitSpeed: UnitSpeed) {
    Hawk.put(UNIT_SPEED, unitSpeed)
}

var unitSpeed: UnitSpeed
    @JvmName("unitSpeed") get() = getUnitSpeed()
    @JvmName("unitSpeed") set(value) = setUnitSpeed(value)

fun getUnitPressure(): UnitPressure = Hawk.get(UNIT_PRESSURE, UnitPressure.MMHG)

fun setUnitPressure(unitPressure: UnitPressure) {
    Hawk.put(UNIT_PRESSURE, unitPressure)
}

var unitPressure: UnitPressure
    @JvmName("unitPressure") get() = getUnitPressure()
    @JvmName("unitPressure") set(value) = setUnitPressure(value)

/**
 * The input is taken in inches of mercury. It is first scaled to millibars, and INHG, the only
 * unit without its own branch, reaches else and returns the input unchanged. Example: 30 gives
 * 1015.92 mbar, which is 762.0 for MMHG, 101.59 for KPA and 1.016 for BAR.
 */
fun convertValueForPressure(value: Float): Float {
    val mbar = value * 33.8639f
    return when (getUnitPressure()) {
        UnitPressure.MMHG -> mbar * 0.750062f
        UnitPressure.MBAR -> mbar
        UnitPressure.BAR -> mbar / 1000
        UnitPressure.KPA -> mbar * 0.1f
        UnitPressure.PSI -> mbar * 0.0145038f
        else -> value
    }
}

fun getUnitDistance(): UnitDistance = Hawk.get(UNIT_DISTANCE, UnitDistance.KM)

fun setUnitDistance(unitDistance: UnitDistance) {
    Hawk.put(UNIT_DISTANCE, unitDistance)
}

var unitDistance: UnitDistance
    @JvmName("unitDistance") get() = getUnitDistance()
    @JvmName("unitDistance") set(value) = setUnitDistance(value)

/**
 * The input is taken in kilometres and divided by 1.60934 only for MI; the other branches leave it
 * as is. The "#.#" pattern keeps at most one decimal in the default locale and drops a trailing
 * zero, so 10 km as MI gives "6.2" and 5.0 km gives "5".
 */
fun convertValueForDistance(value: Float): String {
    var result = value
    when (getUnitDistance()) {
        UnitDistance.KM -> result
        UnitDistance.MI -> result /= 1.609340f
        else -> result
    }
    return DecimalFormat("#.#").format(result)
}

//For Ads Setting-----------------------------------------------------------------------------------------------------------------------------------
fun setLastDayShowAds(date: Date) {
    Hawk.put(LAST_DAY_SHOW_ADS, date)
}

/**
 * This returns true unless the stored date falls on today's calendar day, comparing day, month and
 * year in the default time zone. The Date(0) default lies on a past day, so it returns true before
 * any date is stored.
 */
fun canShowAdsAtHome(): Boolean {
    val lastDateOnShowedAdsHome = Calendar.getInstance()
    lastDateOnShowedAdsHome.time = Hawk.get(LAST_DAY_SHOW_ADS, Date(0))
    val today = Calendar.getInstance()
    return lastDateOnShowedAdsHome.get(Calendar.DAY_OF_MONTH) != today.get(Calendar.DAY_OF_MONTH)
            || lastDateOnShowedAdsHome.get(Calendar.MONTH) != today.get(Calendar.MONTH)
            || lastDateOnShowedAdsHome.get(Calendar.YEAR) != today.get(Calendar.YEAR)
}

fun setLastDayShowAdsOnBack(date: Date) {
    Hawk.put(LAST_DAY_SHOW_ADS_ON_BACK, date)
}

/**
 * Uses the same rule as canShowAdsAtHome, but on its own key, so the two dates are tracked
 * separately.
 */
fun canShowAdsOnBack(): Boolean {
    val lastDateOnShowedAdsOnBack = Calendar.getInstance()
    lastDateOnShowedAdsOnBack.time = Hawk.get(LAST_DAY_SHOW_ADS_ON_BACK, Date(0))
    val today = Calendar.getInstance()
    return lastDateOnShowedAdsOnBack.get(Calendar.DAY_OF_MONTH) != today.get(Calendar.DAY_OF_MONTH)
            || lastDateOnShowedAdsOnBack.get(Calendar.MONTH) != today.get(Calendar.MONTH)
            || lastDateOnShowedAdsOnBack.get(Calendar.YEAR) != today.get(Calendar.YEAR)
}

fun setApiSource(apiSource: ApiSource){
    Hawk.put(API_SOURCE, apiSource)
}

/**
 * WEATHER_CHANNEL is used until setApiSource stores another source.
 */
fun getApiSource() = Hawk.get(API_SOURCE, ApiSource.WEATHER_CHANNEL)

/**
 * The source whose loader fetches the weather.
 */
val apiSource: ApiSource
    @JvmName("apiSource") get() = getApiSource()



fun setUseLanguageDevice(useLanguageDevice : Boolean){
    Hawk.put(USE_LANGUAGE_DEVICE, useLanguageDevice)
}

/**
 * Defaults to true, meaning the device language is followed until the user turns it off.
 */
fun isUseLanguageDevice(): Boolean = Hawk.get(USE_LANGUAGE_DEVICE, true)

/**
 * The default is read from Locale.getDefault() on each call, so it follows device locale changes
 * until a language is stored.
 */
fun getConfigLanguage(): String = Hawk.get(CONFIG_LANGUAGE, Locale.getDefault().language)

fun setConfigLanguage(configLanguage : String){
    Hawk.put(CONFIG_LANGUAGE, configLanguage)
}

/**
 * The language code sent with every weather and place request.
 */
val configLanguage: String
    @JvmName("configLanguage") get() = getConfigLanguage()
