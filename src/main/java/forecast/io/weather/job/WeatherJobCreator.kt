package forecast.io.weather.job

import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator

import forecast.io.weather.smartforecasts.SmartForecastJob

/**
 * Maps each request tag to a new job instance; an unknown tag gives null.
 */
class WeatherJobCreator : JobCreator {
    override fun create(tag: String): Job? {
        return when (tag) {
            MorningNotificationJob.TAG -> MorningNotificationJob()
            AfternoonNotificationJob.TAG -> AfternoonNotificationJob()
            CurrentLocationWeatherJob.TAG -> CurrentLocationWeatherJob()
            SmartForecastJob.TAG -> SmartForecastJob()
            else -> null
        }
    }
}
