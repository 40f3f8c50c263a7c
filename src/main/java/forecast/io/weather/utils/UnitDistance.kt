/*
 * The two distance units that convertValueForDistance chooses between.
 */
package forecast.io.weather.utils

enum class UnitDistance {
    KM, MI
}
