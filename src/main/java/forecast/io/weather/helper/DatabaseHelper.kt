/*
 * Keeps a city list, per-city weather, notification subscriptions and widget cities in one local
 * SQLite database, storing domain objects as Gson JSON text. The cities table holds only a key, a
 * position, an insert time and a current flag, while the city JSON lives in city_info and is
 * joined in by listCity and currentCity. Current conditions, day forecasts and hour forecasts each
 * have one row per city key, written by an exists-then-update-or-insert step that stamps
 * last_update, which the getLastTimeUpdate methods read back as 0 when absent. Callers share one
 * helper through getInstance. Removing a city clears the shared per-city tables only when no other
 * cities row for that key remains.
 */
package forecast.io.weather.helper

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import forecast.io.weather.core.City
import forecast.io.weather.core.CurrentForecast
import forecast.io.weather.core.DayForecast
import forecast.io.weather.core.HourForecast

const val DB_NAME = "weathers.db"

/**
 * Raising this makes SQLiteOpenHelper run onUpgrade on existing databases; the only step there
 * adds the widget table for version 1, which onCreate already creates on new installs.
 */
const val DB_VERSION = 2

/**
 * Position column of cities: listCity sorts by it ascending, currentCity descending, and
 * insertCity fills it from nextCityIndex.
 */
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
     * Column and table share the name current_conditions, so getCurrentForecastByCity reads SELECT
     * current_conditions FROM current_conditions.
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

/**
 * readableDatabase and writableDatabase come from SQLiteOpenHelper, which opens the file on first
 * use and runs onCreate or onUpgrade at that moment.
 */
class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    companion object {
        const val TAG = "DatabaseHelper"

        /**
         * Synchronized on the companion, so two threads cannot both find the instance unset and
         * build two helpers. Only the context of the first call is used; later context arguments
         * are ignored.
         */
        @Synchronized
        fun getInstance(context: Context): DatabaseHelper {
            // Accessing the lateinit instance before it is set throws, which creates it
            try {
                // checkInitialed has an empty body, so this line only reads the property.
                instance.checkInitialed()
            } catch (ie: Exception) {
                instance = DatabaseHelper(context)
            }
            return instance
        }

        private lateinit var instance: DatabaseHelper
    }

    /**
     * cities has the composite key (is_current_city, city_id), so one city can sit there once as
     * current and once as listed, while every other table is keyed by its id alone and its rows
     * are shared by both entries. The nullable parameter comes from the override signature.
     */
    override fun onCreate(database: SQLiteDatabase?) {

        database?.execSQL("CREATE TABLE IF NOT EXISTS cities (city_id TEXT, is_current_city INTEGER, indexs INTEGER, last_update INTEGER, PRIMARY KEY(is_current_city, city_id));")

        // notification stores its own copy of the city JSON, separate from city_info, taken when
        // toggleNotification subscribes.
        database?.execSQL("CREATE TABLE IF NOT EXISTS notification (city_id TEXT, city_json TEXT, PRIMARY KEY(city_id));")

        database?.execSQL("CREATE TABLE IF NOT EXISTS city_info (city_id TEXT PRIMARY KEY, location_photo TEXT, city_json TEXT);")

        database?.execSQL("CREATE TABLE IF NOT EXISTS current_conditions (city_id TEXT PRIMARY KEY, current_conditions TEXT,last_update INTEGER);")

        database?.execSQL("CREATE TABLE IF NOT EXISTS forecast_days (city_id TEXT PRIMARY KEY, forecast_days TEXT,last_update INTEGER);")

        database?.execSQL("CREATE TABLE IF NOT EXISTS forecast_hours (city_id TEXT PRIMARY KEY, forecast_hours TEXT, last_update INTEGER);")

        // widget keeps a full City JSON per widget id rather than a key into cities, so deleteCity
        // never touches widget rows.
        database?.execSQL("CREATE TABLE IF NOT EXISTS widget (widget_id TEXT PRIMARY KEY, widget_city TEXT, last_update INTEGER);")

    }

    /**
     * Only the step from version 1 exists; upgrading from any other old version runs no SQL.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if (oldVersion == 1 && db != null) {
            db?.execSQL("CREATE TABLE IF NOT EXISTS widget (widget_id TEXT PRIMARY KEY, widget_city TEXT, last_update INTEGER);")
        }
    }

    /**
     * Returns null when the widget has no row; any exception from the query or from Gson parsing
     * is printed and also yields null.
     */
    fun findCityByWidget(widgetId: String): City? {
        var city: City? = null
        try {
            val cursor =
                readableDatabase.rawQuery(
                    "SELECT widget.widget_city FROM widget WHERE widget_id=?",
                    arrayOf(widgetId)
                )
            cursor.use {
                val gson = Gson()
                if (cursor != null && cursor.moveToNext()) {
                    val json = cursor.getString(cursor.getColumnIndex("widget_city"))
                    city = gson.fromJson(json, City::class.java)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return city
    }

    /**
     * Parses every subscription row in cursor order; unlike findCityByWidget, a query or parse
     * error is not caught and reaches the caller.
     */
    private fun listNotification(): ArrayList<City> {
        val cursor =
            readableDatabase.rawQuery("SELECT notification.city_json FROM notification", null)
        val list = arrayListOf<City>()
        cursor.use {
            val gson = Gson()
            while (cursor != null && cursor.moveToNext()) {
                val json = cursor.getString(cursor.getColumnIndex("city_json"))
                val city = gson.fromJson(json, City::class.java)
                list.add(city)
            }
        }
        return list
    }

    /**
     * Only rows flagged 0 are returned, ordered by position; a listed key with no city_info row is
     * dropped by the inner join.
     */
    fun listCity(): MutableList<City> {
        val cursor =
            readableDatabase.rawQuery(
                "SELECT city_info.city_json FROM cities INNER JOIN city_info ON cities.city_id=city_info.city_id WHERE cities.is_current_city=? ORDER BY cities.indexs ASC",
                arrayOf("0")
            )
        val list = mutableListOf<City>()

        cursor?.use {
            val gson = Gson()
            while (it.moveToNext()) {
                val json = it.getString(it.getColumnIndex("city_json"))
                val city = gson.fromJson(json, City::class.java)
                list.add(city)
            }
        }

        return list
    }

    /**
     * Takes the first current-flagged row ordered by position descending, so with several such
     * rows the highest indexs wins; updateCurrentCity keeps it to one. Returns null when there is
     * none.
     */
    fun currentCity(): City? {
        val cursor =
            readableDatabase.rawQuery(
                "SELECT city_info.city_json FROM cities INNER JOIN city_info ON cities.city_id=city_info.city_id WHERE cities.is_current_city=? ORDER BY cities.indexs DESC",
                arrayOf("1")
            )
        var city: City? = null

        cursor.use {
            if (it.count > 0) {
                val gson = Gson()
                it.moveToFirst()
                val json = it.getString(it.getColumnIndex("city_json"))
                city = gson.fromJson(json, City::class.java)
                // The flag is forced true after parsing instead of being taken from the stored
                // JSON.
                city!!.isCurrentCity = true
            }
        }

        return city
    }


    /**
     * Current city first, when set, then listed cities in position order. A key that is both
     * current and listed appears twice.
     */
    fun getAllCity(): List<City> {
        val list = mutableListOf<City>()
        val city = currentCity()
        if (city != null) {
            list.add(city)
        }
        list.addAll(listCity())

        return list
    }

    /**
     * Returns a fresh list, so changing it does not touch the stored subscriptions.
     */
    fun getSubscribeCities(): ArrayList<City> {
        val list = arrayListOf<City>()
        list.addAll(listNotification())

        return list
    }


    /**
     * Gives 0 when the key has no cities row. With both a current and a listed row, the loop keeps
     * the value of whichever row the cursor yields last. This time is written only when insertCity
     * first adds the row, not on later calls.
     */
    fun getLastTimeUpdateCity(cityKey: String): Long {
        val cursor = readableDatabase.rawQuery(
            "SELECT last_update FROM cities WHERE city_id=?", arrayOf(cityKey)
        )
        var lastTime = 0L
        cursor.use {
            while (cursor.moveToNext()) {
                lastTime = cursor.getLong(cursor.getColumnIndex("last_update"))
            }
        }

        return lastTime
    }


    /**
     * The primary key allows at most one row, so the loop reads one value or none; 0 means nothing
     * was ever stored for the key.
     */
    fun getLastTimeUpdateCurrentWeather(cityKey: String): Long {
        val cursor = readableDatabase.rawQuery(
            "SELECT last_update FROM current_conditions WHERE city_id=?", arrayOf(cityKey)
        )
        var lastTime = 0L
        cursor.use {
            while (cursor.moveToNext()) {
                lastTime = cursor.getLong(cursor.getColumnIndex("last_update"))
            }
        }

        return lastTime
    }

    /**
     * Same lookup on forecast_hours: one row at most, 0 when never stored.
     */
    fun getLastTimeUpdateForecastHours(cityKey: String): Long {
        val cursor =
            readableDatabase.rawQuery(
                "SELECT last_update FROM forecast_hours WHERE city_id=?",
                arrayOf(cityKey)
            )
        var lastTime = 0L
        cursor.use {
            while (cursor.moveToNext()) {
                lastTime = cursor.getLong(cursor.getColumnIndex("last_update"))
            }
        }

        return lastTime
    }

    /**
     * Same lookup on forecast_days; the single if gives the same result as a loop because city_id
     * is the primary key.
     */
    fun getLastTimeUpdateForecastDays(cityKey: String): Long {
        val cursor =
            readableDatabase.rawQuery(
                "SELECT last_update FROM forecast_days WHERE city_id=?",
                arrayOf(cityKey)
            )
        var lastTime = 0L
        cursor.use {
            if (cursor.moveToNext()) {
                lastTime = cursor.getLong(cursor.getColumnIndex("last_update"))
            }
        }

        return lastTime
    }


    /**
     * Non-null exactly when the key is subscribed; the City is the snapshot saved at toggle time,
     * not the latest city_info JSON.
     */
    fun getCityNotification(cityKey: String): City? {
        val cursor = readableDatabase.rawQuery(
            "SELECT city_json FROM notification WHERE city_id=?",
            arrayOf(cityKey)
        )
        var city: City? = null
        cursor?.use {
            if (it.moveToNext()) {
                val gson = Gson()
                val json = it.getString(it.getColumnIndex("city_json"))
                city = gson.fromJson(json, City::class.java)
            }
        }
        return city
    }


    /**
     * The old current entry is removed first so that only one row with is_current_city=1 remains.
     * Its shared data is kept when the same key is also a listed city or is set again.
     */
    fun updateCurrentCity(city: City) {
        val currentCity = currentCity()
        if (currentCity != null && currentCity.key != city.key) deleteCity(currentCity.key, true)

        // When the key is unchanged the delete is skipped, and insertCity then keeps the existing
        // cities row and only rewrites city_info.
        insertCity(city, true)
    }

    /**
     * Rewrites city_json only, leaving location_photo; a key without a city_info row is left
     * unchanged, since this is a plain update.
     */
    fun updateCityInfo(city: City) {

        val values = ContentValues()
        val gson = Gson()
        values.put("city_json", gson.toJson(city))
        val db = writableDatabase

        db.update("city_info", values, "city_id=?", arrayOf(city.key))
    }

    /**
     * The cities row is added only when none exists for this key and flag, so an existing row
     * keeps its position and time, but city_info is rewritten on every call.
     */
    fun insertCity(city: City, isCurrentCity: Boolean) {

        if (!existsCity(city.key, isCurrentCity)) {
            val values = ContentValues()
            values.put("city_id", city.key)
            values.put("last_update", System.currentTimeMillis())
            // The new row's position is one past the highest one in cities, current and listed rows
            // alike. With positions 0, 1 and 3 present the city gets indexs 4, so listCity puts it
            // after the others.
            values.put("indexs", nextCityIndex())
            values.put("is_current_city", if (isCurrentCity) 1 else 0)
            val db = writableDatabase

            db.insert("cities", "city_id", values)
        }
        insertCityInfo(city)
    }

    private fun insertCityInfo(city: City) {

        val values = ContentValues()

        val gson = Gson()
        values.put("city_id", city.key)
        values.put("city_json", gson.toJson(city))
        // Both the update and insert branches write this empty value, so inserting a city again
        // clears any photo set by updateLocationPhoto.
        values.put("location_photo", "")

        val db = writableDatabase
        if (exists(city.key, "city_info")) {
            db.update("city_info", values, "city_id=?", arrayOf(city.key))
        } else {
            db.insert("city_info", "city_id", values)
        }
    }

    /**
     * Each call flips the subscription: a subscribed key is removed, an unsubscribed one is stored
     * with the city JSON as it is now.
     */
    fun toggleNotification(city: City) {

        val values = ContentValues()
        val gson = Gson()
        values.put("city_id", city.key)
        values.put("city_json", gson.toJson(city))

        val db = writableDatabase
        // An existing subscription is removed instead of being stored again
        if (exists(city.key, "notification")) {
            deleteNotification(city.key)
        } else {
            db.insert("notification", "city_id", values)
        }
    }

    /**
     * One past the highest position of current and listed rows together, 0 for an empty table.
     */
    private fun nextCityIndex(): Int {
        // MAX over no rows is NULL and NULL plus 1 stays NULL, which IFNULL replaces; with
        // positions 0, 1 and 2 present the query gives 3.
        val cursor = readableDatabase.rawQuery(
            "SELECT IFNULL(MAX(indexs) + 1, 0) FROM cities",
            null
        )
        var next = 0
        cursor?.use {
            if (it.moveToFirst()) next = it.getInt(0)
        }
        return next
    }

    /**
     * Upsert keyed by city id alone; the key need not exist in cities, and last_update is set to
     * now on every call.
     */
    fun insertCurrentConditions(
        cityId: String,
        currentForecast: CurrentForecast
    ) {

        val values = ContentValues()
        val gson = Gson()
        values.put("city_id", cityId)
        values.put("current_conditions", gson.toJson(currentForecast))
        values.put("last_update", System.currentTimeMillis())

        val db = writableDatabase
        if (exists(cityId, "current_conditions")) {
            db.update("current_conditions", values, "city_id=?", arrayOf(cityId))
        } else {
            db.insert("current_conditions", "city_id", values)
        }
    }


    /**
     * Stores the whole day list as one JSON array per city, replacing any earlier list and
     * stamping the time.
     */
    fun insertForecastDays(
        cityId: String,
        forecastDays: List<DayForecast>
    ) {

        val values = ContentValues()
        val gson = Gson()
        values.put("city_id", cityId)
        values.put("forecast_days", gson.toJson(forecastDays))
        values.put("last_update", System.currentTimeMillis())

        val db = writableDatabase
        if (exists(cityId, "forecast_days")) {
            db.update("forecast_days", values, "city_id=?", arrayOf(cityId))
        } else {
            db.insert("forecast_days", "city_id", values)
        }

    }

    /**
     * Stores the whole hour list as one JSON array per city, replacing any earlier list and
     * stamping the time.
     */
    fun insertForecastHours(
        cityId: String,
        forecastHours: List<HourForecast>
    ) {

        val values = ContentValues()
        val gson = Gson()
        values.put("city_id", cityId)
        values.put("forecast_hours", gson.toJson(forecastHours))
        values.put("last_update", System.currentTimeMillis())

        val db = writableDatabase
        if (exists(cityId, "forecast_hours")) {
            db.update("forecast_hours", values, "city_id=?", arrayOf(cityId))
        } else {
            db.insert("forecast_hours", "city_id", values)
        }
    }

    /**
     * Upsert keyed by widget id, so assigning a widget again replaces its city snapshot.
     */
    fun insertWidgetCity(widgetId: String, city: City) {

        val values = ContentValues()
        val gson = Gson()
        values.put("widget_id", widgetId)
        values.put("widget_city", gson.toJson(city))
        values.put("last_update", System.currentTimeMillis())

        val db = writableDatabase
        if (widgetExists(widgetId)) {
            db.update("widget", values, "widget_id=?", arrayOf(widgetId))
        } else {
            db.insert("widget", "widget_id", values)
        }
    }

    /**
     * Has no effect when the key has no city_info row, and the next insertCityInfo for the key
     * empties it again.
     */
    fun updateLocationPhoto(cityId: String, locationPhoto: String) {
        val values = ContentValues()
        values.put("location_photo", locationPhoto)
        val db = writableDatabase
        db.update("city_info", values, "city_id=?", arrayOf(cityId))
    }

    /**
     * Gives an empty string when the key has no city_info row; otherwise the stored text, which
     * insertCityInfo writes as empty.
     */
    fun getLocationPhoto(cityId: String): String {
        val cursor = readableDatabase.rawQuery(
            "SELECT location_photo FROM city_info WHERE city_id=?",
            arrayOf(cityId)
        )

        var photo: String = ""

        cursor?.use {
            if (cursor.count > 0) {
                cursor.moveToFirst()
                photo = cursor.getString(cursor.getColumnIndex("location_photo"))
            }
        }


        return photo
    }

    /**
     * Null when nothing has been stored for the key.
     */
    fun getCurrentForecastByCity(cityId: String): CurrentForecast? {
        val selectionArgs = arrayOf(cityId)
        val cursor = readableDatabase.rawQuery(
            "SELECT current_conditions FROM current_conditions WHERE city_id=?",
            selectionArgs
        )
        var currentForecast: CurrentForecast? = null

        cursor?.use {
            if (it.count > 0) {
                it.moveToFirst()
                val index = it.getColumnIndex("current_conditions")
                val json = it.getString(index)
                currentForecast = Gson().fromJson(json, CurrentForecast::class.java)
            }
        }

        return currentForecast
    }

    /**
     * An empty list when no row exists. The TypeToken carries the element type, so Gson builds
     * DayForecast objects rather than generic maps.
     */
    fun getForecastDays(cityId: String): List<DayForecast> {
        val cursor = readableDatabase.rawQuery(
            "SELECT forecast_days FROM forecast_days WHERE city_id=?",
            arrayOf(cityId)
        )
        var forecastList = mutableListOf<DayForecast>()

        cursor?.use {
            if (it.count > 0) {
                it.moveToFirst()
                val index = it.getColumnIndex("forecast_days")
                val json = it.getString(index)
                val gson = Gson()
                forecastList = gson.fromJson(json,
                    object : TypeToken<MutableList<DayForecast>>() {
                    }.type)
            }
        }

        return forecastList
    }

    /**
     * An empty list when no row exists; the TypeToken gives Gson the HourForecast element type.
     */
    fun getForecastHours(cityId: String): List<HourForecast> {
        val cursor = readableDatabase.rawQuery(
            "SELECT forecast_hours FROM forecast_hours WHERE city_id=?",
            arrayOf(cityId)
        )

        var forecastList: List<HourForecast> = mutableListOf()

        cursor?.use {
            if (it.count > 0) {
                it.moveToFirst()
                val index = it.getColumnIndex("forecast_hours")
                val json = it.getString(index)
                val gson = Gson()
                forecastList = gson.fromJson(json,
                    object : TypeToken<List<HourForecast>>() {
                    }.type)
            }
        }

        return forecastList
    }

    /**
     * Removes only the listed entry, flag 0; the current entry is removed through
     * updateCurrentCity.
     */
    fun deleteCity(cityId: String) {
        deleteCity(cityId, false)
    }

    /**
     * Rows for this key are counted across both flags before the delete, because the primary key
     * lets one city sit in cities twice: once as current (1) and once as listed (0). Only the row
     * with the given flag is removed. The shared per-city tables are cleared only when the count
     * was 1 and that row was the one removed. For example, if a city is both current and saved,
     * the count is 2, so removing the saved entry keeps its info and forecasts for the current
     * entry.
     */
    private fun deleteCity(cityKey: String?, isCurrentCity: Boolean) {
        val cursor = readableDatabase.rawQuery(
            "SELECT city_id FROM cities WHERE city_id=?",
            arrayOf(cityKey)
        )
        cursor?.use {
            val count = it.count
            val db = writableDatabase
            val deleted = db.delete("cities", "city_id=? AND is_current_city=?", arrayOf(cityKey, if (isCurrentCity) "1" else "0"))
            // A key with no rows gives a count of 0 and deletes 0, so nothing else is touched.
            if (count == 1 && deleted == 1) {
                deleteNotification(cityKey)
                deleteCityInfo(cityKey)
                deleteCurrentConditions(cityKey)
                deleteForecastDays(cityKey)
                deleteForecastHours(cityKey)
            }
        }
    }

    /**
     * Each of these helpers removes every row for the key in one table; a key with no rows deletes
     * nothing.
     */
    private fun deleteNotification(cityKey: String?) {
        val db = writableDatabase
        db.delete("notification", "city_id=?", arrayOf(cityKey))
    }

    private fun deleteCityInfo(cityKey: String?) {
        val db = writableDatabase
        db.delete("city_info", "city_id=?", arrayOf(cityKey))
    }

    private fun deleteCurrentConditions(cityKey: String?) {
        val db = writableDatabase
        db.delete("current_conditions", "city_id=?", arrayOf(cityKey))
    }

    private fun deleteForecastDays(cityKey: String?) {
        val db = writableDatabase
        db.delete("forecast_days", "city_id=?", arrayOf(cityKey))
    }

    private fun deleteForecastHours(cityKey: String?) {
        val db = writableDatabase
        db.delete("forecast_hours", "city_id=?", arrayOf(cityKey))
    }

    /**
     * Checks one flag only, so a key stored as current still counts as missing when asked about
     * the listed flag.
     */
    private fun existsCity(cityKey: String?, isCurrentCity: Boolean): Boolean {
        var exists = false
        val cursor = readableDatabase.rawQuery(
            "SELECT city_id FROM cities WHERE city_id=? AND is_current_city=?",
            arrayOf(cityKey, if (isCurrentCity) "1" else "0")
        )
        cursor?.use {
            exists = it.count > 0
        }
        return exists
    }

    /**
     * The table name goes into the SQL text because SQLite binds only values, not identifiers; the
     * callers here pass fixed table names.
     */
    private fun exists(cityKey: String?, table: String): Boolean {
        var exists = false
        val cursor = readableDatabase.rawQuery(
            "SELECT city_id FROM $table WHERE city_id=?",
            arrayOf(cityKey)
        )
        cursor?.use {
            exists = it.count > 0
        }
        return exists
    }

    /**
     * Same check as exists, but on the widget table, which is keyed by widget_id instead of
     * city_id.
     */
    private fun widgetExists(widgetId: String): Boolean {
        var exists = false
        val cursor = readableDatabase.rawQuery(
            "SELECT widget_id FROM widget WHERE widget_id=?",
            arrayOf(widgetId)
        )
        cursor?.use {
            exists = it.count > 0
        }
        return exists
    }

    /**
     * Empty body; getInstance calls it only to read the lateinit property.
     */
    fun checkInitialed() {

    }
}
