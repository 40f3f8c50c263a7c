/*
 * String suffixes, string keys and ENABLE/DISABLE flag values shared by utils.
 */
package forecast.io.weather.utils

const val degree = "°"
const val percent = "%"
const val image = "image"
const val value = "value"
const val key = "key"

const val ENABLE = 1
const val DISABLE = 0
