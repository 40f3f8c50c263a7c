package forecast.io.weather.job

import android.content.Context

import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest

import forecast.io.weather.core.City
import forecast.io.weather.core.api.WeatherChannelApiLoader
import forecast.io.weather.helper.DatabaseHelper
import forecast.io.weather.utils.getTimeUpdateWeatherCurrent

/**
 * Periodically refreshes the stored weather of the current city.
 */
class CurrentLocationWeatherJob : Job() {

    companion object {
        const val TAG = "CurrentLocationWeatherJob"

        fun scheduleJobIfNeed(context: Context) {
            // Only one periodic request under this tag. The interval is read when scheduling and
            // raised to android-job's minimum of 15 minutes, below which the builder throws.
            if (JobManager.instance().getAllJobRequestsForTag(TAG).isEmpty()) {
                JobRequest.Builder(TAG)
                    .setPeriodic(maxOf(getTimeUpdateWeatherCurrent(context), JobRequest.MIN_INTERVAL))
                    .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                    .build()
                    .schedule()
            }
        }

        /**
         * Blocking: loads the city's current conditions, days and hours from the weather server
         * and stores them. An empty answer keeps what is stored. Returns false when the city has no
         * geo position or the server gave no current conditions.
         */
        fun refreshWeather(context: Context, city: City): Boolean {
            val geo = city.geoPosition ?: return false
            val loader = WeatherChannelApiLoader.getInstance()
            val db = DatabaseHelper.getInstance(context)
            val current = loader.loadCurrentWeatherSync(geo.latitude, geo.longitude) ?: return false
            db.insertCurrentConditions(city.key, current)
            val days = loader.loadWeatherDays(geo.latitude, geo.longitude).orEmpty().filterNotNull()
            if (days.isNotEmpty()) db.insertForecastDays(city.key, days)
            val hours = loader.loadWeatherHours(geo.latitude, geo.longitude).orEmpty().filterNotNull()
            if (hours.isNotEmpty()) db.insertForecastHours(city.key, hours)
            return true
        }
    }

    override fun onRunJob(params: Params): Result {
        val city = DatabaseHelper.getInstance(context).currentCity() ?: return Result.SUCCESS
        refreshWeather(context, city)
        return Result.SUCCESS
    }
}
