package forecast.io.weather.helper

/**
 * Changing this version number changes the schema version of the database file.
 */
const val DB_NAME = "weathers.db"

const val DB_VERSION = 2

const val COLUMN_INDEX = "indexs"


const val TABLE_CITY_INFO = "city_info"

const val TABLE_CITIES = "cities"
    const val COLUMN_CITY_JSON = "city_json"
    const val COLUMN_LAST_UPDATE = "last_update"
    const val COLUMN_IS_CURRENT_CITY = "is_current_city"
    const val COLUMN_LOCATION_PHOTO = "location_photo"

const val TABLE_NOTIFICATION = "notification"


const val TABLE_CURRENT_CONDITIONS = "current_conditions"
    /**
     * This column has the same name as its table; the two names live in separate namespaces.
     */
    const val COLUMN_CURRENT_CONDITIONS_JSON = "current_conditions"
    const val COLUMN_CITY_ID = "city_id"

const val TABLE_FORECAST_DAYS = "forecast_days"
    const val COLUMN_FORECAST_DAYS_JSON = "forecast_days"

const val TABLE_FORECAST_HOURS = "forecast_hours"
    const val COLUMN_FORECAST_HOURS_JSON = "forecast_hours"

const val TABLE_WIDGET = "widget"
    const val COLUMN_WIDGET_ID = "widget_id"
    const val COLUMN_WIDGET_CITY_JSON = "widget_city"
