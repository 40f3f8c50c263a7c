/*
 * Renders the widget_1_3 home-screen weather widget and refreshes it on a fixed clock period.
 * getRemoteViews finds the city stored for each widget id, puts it in the widget field and hands
 * off to weatherInfo. getRemoteView then reads currentForecast, dayForecast and the cached bitmap
 * from fields shared with BaseWidget, fills the layout, pushes it through appWidgetManager and
 * arms an alarm. The alarm sends an ACTION_UPDATE_TIME broadcast back to this class, which
 * onReceive turns into a full onUpdate for every id of this provider. onDisabled cancels the alarm
 * when the last instance is removed.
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
import forecast.io.weather.utils.getDateTime
import forecast.io.weather.utils.getResIdIcon
import forecast.io.weather.utils.getUnitTempt
import forecast.io.weather.view.activity.HomeActivity

import java.util.Date

class WidgetProvider13: BaseWidget() {

    override fun getRemoteViews() {
        // A null or empty id array renders nothing, and ids with no stored city keep their
        // previous views.
        if (appWidgetIds != null && appWidgetIds?.size != 0) {
            for (widgetId in appWidgetIds!!) {
                val city = DatabaseHelper.getInstance(context).findCityByWidget(widgetId.toString())
                if (city != null) {
                    // weatherInfo and getRemoteView read the city from this shared field, so it
                    // must be set before the call.
                    widget = Widget(widgetId, city)
                    weatherInfo(widgetId)
                }
            }
        }
    }

    override fun getRemoteView(widgetId: Int) {
        // Both forecasts must be loaded; otherwise this returns before scheduleNextUpdate, so no
        // next alarm is armed and refreshing stops until another update arrives.
        if (currentForecast == null || dayForecast == null) return
        val remoteView = RemoteViews(context.packageName, R.layout.layout_widget_1_3)

        val intent = Intent(context, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
        val pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE, intent, 0)
        remoteView.setOnClickPendingIntent(R.id.widget_1_3, pendingIntent)

        // The imperial reading goes through convertTempt, and the unit name is appended directly
        // after the number.
        remoteView.setTextViewText(R.id.tvTempt, "${convertTempt(context, currentForecast!!.temperature.imperial.value)}${context.getUnitTempt().name}")
        remoteView.setTextViewText(R.id.tvDateTime, getDateTime(context, System.currentTimeMillis()))
        remoteView.setTextViewText(R.id.tvCityName, widget?.city!!.localizedName)
        remoteView.setTextViewText(R.id.tvWeather, currentForecast!!.weatherText)
        remoteView.setImageViewResource(R.id.imgIconWeather, currentForecast!!.weatherIcon.getResIdIcon())

        // bitmap stays in a field once loaded, so later renders of this widget reuse it instead of
        // loading the location photo again. A photo loaded here is drawn when it arrives.
        if (bitmap != null) {
            remoteView.setImageViewBitmap(R.id.imgCity, bitmap)
        } else {
            loadBitmap(
                context,
                DatabaseHelper.getInstance(context).getLocationPhoto(widget?.city!!.key)
            ) {
                bitmap = it
                remoteView.setImageViewBitmap(R.id.imgCity, it)
                appWidgetManager?.updateAppWidget(widgetId, remoteView)
            }
        }

        // This push shows the text right away; if the photo is still loading, the callback pushes
        // the same RemoteViews again with the image set.
        appWidgetManager?.updateAppWidget(widgetId, remoteView)
        scheduleNextUpdate(widget!!, context)
    }

    private fun scheduleNextUpdate(widget: Widget, context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val time = Date().time
        // Fire at the start of the next full period
        val millis = time + UPDATE_INTERVAL - (time % UPDATE_INTERVAL)
        // From KITKAT on, plain set may be deferred and batched, so setExact keeps the boundary.
        // RTC alarms don't wake a sleeping device.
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
     * Uses the same target class, action and request code as the scheduled broadcast, but carries
     * no widget extra.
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
     * Every widget of this class uses request code 0 and the same action, so they share one
     * pending broadcast. Scheduling for one widget stops an earlier alarm of this class from
     * firing.
     */
    private fun getTimeIntent(widget: Widget, context: Context): PendingIntent {
        val timeIntent = Intent(context, javaClass).apply {
            action = ACTION_UPDATE_TIME
            // The widget travels as Gson JSON because the broadcast may reach a fresh receiver
            // instance that has none of these fields.
            putExtra("WIDGET", Gson().toJson(widget))

        }
        return PendingIntent.getBroadcast(
            context,
            0,
            timeIntent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (ACTION_UPDATE_TIME == intent.action) {
            val manager = AppWidgetManager.getInstance(context)
            // Refreshes every placed instance of this provider, not only the widget named in the
            // extra.
            val appWidgetIds = manager.getAppWidgetIds(ComponentName(context.packageName, javaClass.name))
            if (intent.getStringExtra("WIDGET") != null) {
                // Restores the field from the JSON written by getTimeIntent; if the extra is
                // missing, the field is left unchanged.
                widget = Gson().fromJson(intent.getStringExtra("WIDGET"), Widget::class.java)
            }
            onUpdate(context, manager, appWidgetIds)
        } else {
            // Other broadcasts, such as the standard update and disable ones, go through the base
            // class.
            super.onReceive(context, intent)
        }
    }
}
