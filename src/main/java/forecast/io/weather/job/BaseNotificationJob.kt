package forecast.io.weather.job

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.evernote.android.job.Job

import forecast.io.weather.R
import forecast.io.weather.core.City
import forecast.io.weather.helper.DatabaseHelper
import forecast.io.weather.icon.getIconMain
import forecast.io.weather.utils.SETTING_ICON_NOTIFICATION_TYPE_TEMPERATURE
import forecast.io.weather.utils.convertTempInt
import forecast.io.weather.utils.convertTempt
import forecast.io.weather.utils.typeIconNotification
import forecast.io.weather.view.activity.HomeActivity

/**
 * Base of the daily notification jobs: posts the weather of a city.
 */
abstract class BaseNotificationJob : Job() {

    companion object {
        const val CHANNEL_ID = "daily_notification"

        /**
         * Posts notification id on the channel, created with its name on first use. A tap opens
         * home and dismisses it; content sets the icon, title and text.
         */
        fun notifyOpeningHome(context: Context, id: Int, channelId: String, channelName: Int,
                              content: NotificationCompat.Builder.() -> Unit) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(NotificationChannel(channelId,
                    context.getString(channelName), NotificationManager.IMPORTANCE_DEFAULT))
            }
            val home = PendingIntent.getActivity(context, 0, Intent(context, HomeActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            manager.notify(id, NotificationCompat.Builder(context, channelId)
                .setContentIntent(home)
                .setAutoCancel(true)
                .apply(content)
                .build())
        }
    }

    /**
     * Blocking. The city's weather is refreshed from the server into the database first; offline,
     * the stored weather is used, and nothing is posted when none is stored. The morning and the
     * afternoon notification have their own ids, so one does not replace the other.
     */
    protected fun notifyWeatherOfCity(city: City, isMorning: Boolean) {
        CurrentLocationWeatherJob.refreshWeather(context, city)
        val db = DatabaseHelper.getInstance(context)
        val current = db.getCurrentForecastByCity(city.key) ?: return
        val day = db.getForecastDays(city.key).firstOrNull()
        val temperature = current.temperature.imperial.value

        notifyOpeningHome(context, if (isMorning) 1 else 2, CHANNEL_ID, R.string.daily_notification) {
            setContentTitle("${city.localizedName} ${convertTempt(context, temperature)}")
            // The morning tells the day ahead, the afternoon the night ahead.
            setContentText(day?.let { if (isMorning) it.day.longPhrase else it.night.longPhrase } ?: current.weatherText)
            if (typeIconNotification == SETTING_ICON_NOTIFICATION_TYPE_TEMPERATURE) {
                // A level-list drawable: the level is the temperature in the chosen unit plus 100.
                setSmallIcon(R.drawable.ic_notification_temperature, convertTempInt(context, temperature) + 100)
            } else {
                setSmallIcon(current.weatherIcon.getIconMain())
            }
        }
    }
}
