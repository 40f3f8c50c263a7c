package forecast.io.weather.smartforecasts

import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat

import forecast.io.weather.R
import forecast.io.weather.core.Aqi
import forecast.io.weather.core.City
import forecast.io.weather.core.api.WeatherChannelApi
import forecast.io.weather.helper.DatabaseHelper
import forecast.io.weather.icon.getIconMain
import forecast.io.weather.job.BaseNotificationJob
import forecast.io.weather.job.CurrentLocationWeatherJob
import forecast.io.weather.utils.configLanguage
import forecast.io.weather.utils.getUnitTempt

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SmartForecastJob : Job() {

    /**
     * Blocking. The city's forecast is refreshed from the server into the database first; offline,
     * the stored forecast is used. Nothing is posted when the date has no forecast or a condition
     * fails.
     */
    private fun notifySmartForecast(dbId: Long) {
        val smartForecast = SmartForecastDb.getInstance(context).get(dbId) ?: return
        val db = DatabaseHelper.getInstance(context)
        val city = db.getAllCity().firstOrNull { it.key == params.extras.getString(CITY, "") } ?: db.currentCity() ?: return
        CurrentLocationWeatherJob.refreshWeather(context, city)
        // Days and hours carry their local date first, as in "2024-06-01T07:00:00-0400".
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(params.extras.getLong(DATE, 0L)))
        val day = db.getForecastDays(city.key).firstOrNull { it.date.startsWith(date) } ?: return
        // No filter reads the hour: the date's first hour, else the latest one known.
        val hours = db.getForecastHours(city.key)
        val hour = hours.firstOrNull { it.dateTime.startsWith(date) } ?: hours.lastOrNull() ?: return
        // The current feed, read as the city page reads it; without it no AQI bound is met.
        val aqi = city.geoPosition?.let { geo ->
            WeatherChannelApi.parseAqi(runCatching {
                WeatherChannelApi.getInstance().aiqFeed("${geo.latitude},${geo.longitude}", configLanguage).execute().body()
            }.getOrNull())
        } ?: Aqi(Int.MAX_VALUE, "", "", "", "", emptyList())
        // Temperature bounds were set in the unit of the settings.
        val unit = getUnitTempt(context)
        if (!smartForecast.conditions.all { it.getFilter(unit).matchCondition(day, hour, aqi) }) return

        BaseNotificationJob.notifyOpeningHome(context, dbId.toInt(), TAG, R.string.smart_forecasts) {
            setSmallIcon(day.day.icon.getIconMain())
            setContentTitle(smartForecast.title)
            setContentText("${city.localizedName}: ${day.day.longPhrase}")
        }
    }


    override fun onRunJob(params: Params): Result {
        // A missing extra reads as -1.
        notifySmartForecast(params.extras.getLong(DB_ID, -1))
        // Always reports SUCCESS, so the job library never reschedules this run.
        return Job.Result.SUCCESS
    }

    companion object {

        const val TAG = "SmartForecastJob"
        const val DB_ID = "db_id"
        const val SMART_FORECAST = "smart_forecast"
        const val DATE = "date"
        const val CITY = "city"

        /**
         * Runs once at once, for the picked date (else the next day) and the picked city (else
         * the current city at run time); the model has no fields for them, the request's extras
         * carry them.
         */
        fun schedule(smartForecast: SmartForecast, date: Calendar? = null, city: City? = null) {
            val extras = PersistableBundleCompat()
            extras.putLong(DB_ID, smartForecast.id)
            extras.putLong(DATE, (date ?: Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1) }).timeInMillis)
            city?.let { extras.putString(CITY, it.key) }
            JobRequest.Builder(TAG)
                .setExtras(extras)
                .startNow()
                .build()
                .schedule()
        }

    }

}
