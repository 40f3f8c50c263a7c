/*
 * Renders the widget_1_4 home-screen widget, which shows the time and date of the last render, a
 * location photo, current conditions and the day's high and low. It re-renders on a fixed clock
 * period. getRemoteViews matches each widget id to its stored city, sets the shared widget field
 * and calls weatherInfo. getRemoteView then uses the currentForecast, dayForecast and bitmap
 * fields shared with BaseWidget to fill the layout, push it and arm the next alarm. That alarm
 * returns as an ACTION_UPDATE_TIME broadcast, which onReceive turns into onUpdate for all ids of
 * this provider. onDisabled cancels the alarm.
 */
package forecast.io.weather.appwidgets

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.widget.RemoteViews

import com.google.gson.Gson

import forecast.io.weather.R
import forecast.io.weather.ext.loadBitmap
import forecast.io.weather.helper.DatabaseHelper
import forecast.io.weather.utils.convertTempt
import forecast.io.weather.utils.getHours
import forecast.io.weather.utils.getDateTimes
import forecast.io.weather.utils.getResIdIcon
import forecast.io.weather.view.activity.HomeActivity

import java.util.Date

class WidgetProvider14: BaseWidget() {

    override fun getRemoteViews() {
        // A null or empty id array does nothing, and widgets without a stored city are left as
        // they are.
        if (appWidgetIds != null && appWidgetIds?.size != 0) {
            for (widgetId in appWidgetIds!!) {
                // Cities are looked up by the widget id converted to a string.
                val city = DatabaseHelper.getInstance(context).findCityByWidget(widgetId.toString())
                if (city != null) {
                    // Must be set before weatherInfo, because the rendering path reads the city
                    // from this field.
                    widget = Widget(widgetId, city)
                    weatherInfo(widgetId)
                }
            }
        }
    }

    override fun getRemoteView(widgetId: Int) {
        // Without both forecasts this returns before scheduleNextUpdate, so the alarm chain ends
        // until some other update runs.
        if (currentForecast == null || dayForecast == null) return
        val remoteView = RemoteViews(context.packageName, R.layout.layout_widget_1_4)

        val intent = Intent(context, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
        val pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE, intent, 0)
        remoteView.setOnClickPendingIntent(R.id.widget_1_4, pendingIntent)

        // Keeps the first five characters of the formatted hour string; a string shorter than five
        // characters throws StringIndexOutOfBoundsException. The time is fixed at render, so it
        // stays current only because the alarm re-renders each period.
        val time = getHours(context, System.currentTimeMillis()).substring(0,5)

        remoteView.setTextViewText(R.id.tvTime, time)
        remoteView.setTextViewText(R.id.tvDateTime, System.currentTimeMillis().getDateTimes())
        // bitmap stays in a field once loaded, so later renders of this widget reuse it instead of
        // loading the location photo again. A photo loaded here is drawn when it arrives.
        if (bitmap != null) {
            remoteView.setImageViewBitmap(R.id.imgCity, bitmap)
        } else {
            // The callback reuses this remoteView, so its push includes every setter that has run
            // by the time the photo arrives.
            loadBitmap(
                context,
                DatabaseHelper.getInstance(context).getLocationPhoto(widget?.city!!.key)
            ) {
                bitmap = it
                remoteView.setImageViewBitmap(R.id.imgCity, it)
                appWidgetManager?.updateAppWidget(widgetId, remoteView)
            }
        }
        remoteView.setImageViewResource(R.id.imgIconWeather, currentForecast!!.weatherIcon.getResIdIcon())
        remoteView.setTextViewText(R.id.tvCityName, widget?.city!!.localizedName)
        remoteView.setTextViewText(R.id.tvWeather, currentForecast!!.weatherText)
        // Shows the converted current temperature with no unit name appended.
        remoteView.setTextViewText(R.id.tvTempt, convertTempt(context, currentForecast!!.temperature.imperial.value))
        // Shows the day's maximum, then a slash, then the minimum, each converted the same way as
        // the current value.
        remoteView.setTextViewText(R.id.tvTemptMaxAndMin, "${convertTempt(context, dayForecast!!.temperature.maximum.value)}/" +
                "${convertTempt(context, dayForecast!!.temperature.minimum.value)}")

        // Pushes the full view now; a photo still loading is added later by the callback's own
        // push.
        appWidgetManager?.updateAppWidget(widgetId, remoteView)
        // Re-arming after each successful render keeps one alarm chain going.
        scheduleNextUpdate(widget!!, context)
    }

    fun scheduleNextUpdate(widget: Widget, context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val time = Date().time
        // Fire at the start of the next full period
        val millis = time + UPDATE_INTERVAL - (time % UPDATE_INTERVAL)
        // setExact is used from KITKAT on, where set may be batched. RTC alarms don't wake the
        // device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC, millis, getTimeIntent(widget, context))
        } else {
            alarmManager.set(AlarmManager.RTC, millis, getTimeIntent(widget, context))
        }
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        Log.d(javaClass.simpleName, "Disable updates for this widget")
        cancelUpdate(context)
    }

    private fun cancelUpdate(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(getTimeIntentCancel(context))
    }

    /**
     * Targets the same class, action and request code as the scheduled broadcast, with no widget
     * extra.
     */
    private fun getTimeIntentCancel(context: Context): PendingIntent {
        val intentCancel = Intent(context, javaClass).apply {
            action = ACTION_UPDATE_TIME
        }
        return PendingIntent.getBroadcast(
            context,
            0,
            intentCancel,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
    }

    /**
     * Request code 0 and a fixed action make every widget of this class share one pending
     * broadcast.
     */
    private fun getTimeIntent(widget: Widget, context: Context): PendingIntent {
        val timeIntent = Intent(context, javaClass).apply {
            action = ACTION_UPDATE_TIME
            putExtra("WIDGET", Gson().toJson(widget))

        }
        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces its extras, so
        // a pending alarm delivers the latest widget JSON.
        return PendingIntent.getBroadcast(
            context,
            0,
            timeIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (ACTION_UPDATE_TIME == intent.action) {
            val manager = AppWidgetManager.getInstance(context)
            // All placed instances of this provider are refreshed, whichever widget the extra
            // names.
            val appWidgetIds = manager.getAppWidgetIds(ComponentName(context.packageName, javaClass.name))
            if (intent.getStringExtra("WIDGET") != null) {
                // Rebuilds the widget from the JSON set in getTimeIntent, since a fresh receiver
                // instance starts without it; if the extra is missing, the field is kept.
                widget = Gson().fromJson(intent.getStringExtra("WIDGET"), Widget::class.java)
            }

            onUpdate(context, manager, appWidgetIds)
        } else {
            // Standard widget broadcasts, such as update and disable, are left to the base class.
            super.onReceive(context, intent)
        }
    }
}
