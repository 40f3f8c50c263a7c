/*
 * Declares a marker annotation that is kept only in source.
 */
package forecast.io.weather.core

import kotlin.annotation.AnnotationRetention

@Retention(AnnotationRetention.SOURCE)
annotation class DayForecastType
