/*
 * Names the six kinds of weather condition a smart forecast can test. Each gives its display
 * string resource through title, and getConditionByName maps asset names to them by upper-casing.
 */
package forecast.io.weather.smartforecasts

import forecast.io.weather.R

enum class ConditionType {
    CLOUDCOVER {
        override val title: Int
            get() = R.string.cloudcover
    },

    PRECIPITATION {
        override val title: Int
            get() = R.string.precipitation
    },

    REALFEEL {
        override val title: Int
            get() = R.string.realfeel
    },

    TEMPERATURE {
        override val title: Int
            get() = R.string.temperature
    },

    WINDSPEED {
        override val title: Int
            get() = R.string.windspeed
    },

    AQI {
        override val title: Int
            get() = R.string.air_quality
    };

    /**
     * A string resource id, not text. Callers pass it to getString or setText.
     */
    abstract val title: Int
}
