/*
 * Pressure display units. Each toString gives the short label for its unit, and
 * convertValueForPressure converts to every unit except INHG, which returns the input unchanged.
 */
package forecast.io.weather.utils

enum class UnitPressure {
    MMHG {
        override fun toString(): String {
            return "mmHg"
        }
    },
    INHG {
        override fun toString(): String {
            return "inHg"
        }
    },
    PSI {
        override fun toString(): String {
            return "psi"
        }
    },
    BAR {
        override fun toString(): String {
            return "bar"
        }
    },
    MBAR {
        override fun toString(): String {
            return "mBar"
        }
    },
    KPA {
        override fun toString(): String {
            return "kPa"
        }
    }
}
