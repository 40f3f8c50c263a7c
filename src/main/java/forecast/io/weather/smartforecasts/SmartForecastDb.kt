/*
 * Stores each SmartForecast as a Gson JSON string in a one-table SQLite database, keyed by a
 * numeric id that is also kept inside the JSON. Callers get the shared helper through getInstance.
 * insert both adds and updates rows, and get and getAll turn stored JSON back into objects.
 */
package forecast.io.weather.smartforecasts

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.google.gson.Gson

const val DB_NAME = "smart_forecast.db"
const val DB_VERSION = 1
const val TABLE_SMART_FORECAST = "smart_forecast"
const val COLUMN_ID = "id"
const val COLUMN_JSON = "json"

class SmartForecastDb(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    companion object {
        private lateinit var instance: SmartForecastDb

        /**
         * Synchronized so that two first calls at once cannot build two helpers; the context of
         * the first call is kept for every later caller.
         */
        @Synchronized
        fun getInstance(context: Context): SmartForecastDb {
            if (!::instance.isInitialized) {
                instance = SmartForecastDb(context)
            }
            return instance
        }
    }

    override fun onCreate(db: SQLiteDatabase?) {
        // INTEGER PRIMARY KEY makes the id the row key, so each id maps to at most one stored
        // JSON.
        db?.execSQL("CREATE TABLE IF NOT EXISTS $TABLE_SMART_FORECAST ($COLUMN_ID INTEGER PRIMARY KEY, $COLUMN_JSON TEXT);")
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }


    fun insert(smartForecast: SmartForecast) {
        val values = ContentValues()

        // An id of 0 marks a new entry, which gets the current time in milliseconds as its row id,
        // also set on smartForecast before its JSON is made. Any other id updates that row, and if
        // no such row exists nothing is written.
        if (smartForecast.id == 0L) {
            smartForecast.id = System.currentTimeMillis()
            values.put(COLUMN_ID, smartForecast.id)
            values.put(COLUMN_JSON, Gson().toJson(smartForecast))
            // Two new entries made in the same millisecond get the same id; SQLiteDatabase.insert
            // then returns -1 rather than throwing, and the second one is not stored.
            writableDatabase.insert(TABLE_SMART_FORECAST, COLUMN_ID, values)
        } else {
            values.put(COLUMN_JSON, Gson().toJson(smartForecast))
            writableDatabase.update(TABLE_SMART_FORECAST, values, "$COLUMN_ID=?", arrayOf(smartForecast.id.toString()))
        }
    }

    fun remove(id:Long) {
        // Deleting an id that has no row changes nothing.
        writableDatabase.delete(TABLE_SMART_FORECAST, "$COLUMN_ID=?", arrayOf(id.toString()))
    }

    fun get(id: Long): SmartForecast? {
        // The id is passed as a bound string argument, which SQLite compares against the integer
        // column.
        val cursor = readableDatabase.rawQuery("SELECT * FROM $TABLE_SMART_FORECAST WHERE $COLUMN_ID=?", arrayOf(id.toString()))
        return cursor.use {
            var result: SmartForecast? = null
            // With no row for the id the result stays null; the primary key allows at most one
            // row.
            if (cursor.count > 0) {
                cursor.moveToFirst()
                result = Gson().fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_JSON)), SmartForecast::class.java)
            }
            result
        }
    }

    fun getAll(): List<SmartForecast> {
        val cursor = readableDatabase.rawQuery("SELECT * FROM $TABLE_SMART_FORECAST", null)
        return cursor.use {
            val list = ArrayList<SmartForecast>()
            val gson = Gson()
            // The cursor starts before the first row, so moveToNext reads every row; an empty
            // table gives an empty list.
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_JSON)), SmartForecast::class.java))
            }
            list
        }
    }

}
