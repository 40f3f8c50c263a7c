/*
 * Holds the string constants that PrefUtils uses both as private preferences file names and as
 * keys inside those files. Changing a value orphans data already saved under the old text.
 */
package forecast.io.weather.utils

object Preference {
    /**
     * This is a key in the default preferences file, not a file name.
     */
    const val KEY_SHOW_ANIMATION_PULL_UP_CITY = "animation_pull_up_city"
    const val UNIT_TEMPT = "UNIT_TEMPT"
    const val UNIT_WIND_SPEED = "UNIT_WIND_SPEED"
    const val NAME_UNIT_WIND_SPEED = "NAME_UNIT_WIND_SPEED"
    const val NAME_UNIT_TYPE_TIME = "NAME_UNIT_TYPE_TIME"
    const val HOUR = "HOUR"
    const val MINUTE = "MINUTE"
    const val MORNING = "MORNING"
    const val AFTERNOON = "AFTERNOON"
    const val NOTIFICATION = "NOTIFICATION"
    const val UNIT_TYPE_TIME = "UNIT_TYPE_TIME"
    const val TIME_SCHEDULE = "TIME_SCHEDULE"
    const val TITLE_TIME_SCHEDULE = "TITLE_TIME_SCHEDULE"
    const val NUMBER_DAY = "NUMBER_DAY"
    const val TYPE_IMAGE = "TYPE_IMAGE"
    const val WIDGET = "WIDGET"
}
