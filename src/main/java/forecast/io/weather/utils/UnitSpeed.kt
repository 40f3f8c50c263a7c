/*
 * Speed display units, each with toString giving its short label, such as "km/h".
 */
package forecast.io.weather.utils

enum class UnitSpeed {
    KMH {
        override fun toString(): String {
            return "km/h"
        }
    },
    MPH {
        override fun toString(): String {
            return "mph"
        }
    },
    MS {
        override fun toString(): String {
            return "m/s"
        }
    }
}
