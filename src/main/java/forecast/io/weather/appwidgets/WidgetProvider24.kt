/*
 * Runs a 2x4 home-screen widget that shows the current weather icon and temperature and refreshes
 * itself on an exact alarm. getRemoteViews finds the city linked to each widget id, stores it in
 * the shared widget field and calls weatherInfo. getRemoteView draws only once currentForecast and
 * dayForecast are both set, then schedules the next alarm. That alarm's broadcast reaches
 * onReceive, which rebuilds widget from its JSON extra and reruns onUpdate. onDisabled cancels the
 * alarm.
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
import forecast.io.weather.helper.DatabaseHelper
import forecast.io.weather.utils.convertTempt
import forecast.io.weather.utils.getResIdIcon
import forecast.io.weather.view.activity.HomeActivity

import java.util.Date

/**
 *
 * Size 2x4
 *
 */

class WidgetProvider24 : BaseWidget() {

    override fun getRemoteViews() {
        appWidgetIds?.apply {
            if (this.size == 0) return
        }
        // A widget id with no city stored in the database is skipped, so it is neither drawn nor
        // scheduled here.
        appWidgetIds?.forEach { appWidgetId ->
            val city = DatabaseHelper.getInstance(context).findCityByWidget(appWidgetId.toString())
            if (city != null) {
                widget = BaseWidget.Widget(appWidgetId, city)

                weatherInfo(appWidgetId)
            }
        }

    }

    override fun getRemoteView(widgetId: Int) {
        // If either forecast is missing, nothing is drawn and no follow-up alarm is scheduled by
        // this call.
        if (currentForecast == null || dayForecast == null) return

        val views = RemoteViews(context.packageName, R.layout.layout_widget_2_4).apply {

            val intent = Intent(context, HomeActivity::class.java)
            intent.run {
                this.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            val pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE, intent, 0)

            setOnClickPendingIntent(R.id.widget_2_4, pendingIntent)
            setImageViewResource(R.id.imgIconWeather, currentForecast!!.weatherIcon.getResIdIcon())

            setTextViewText(R.id.tvTempt, context.convertTempt(currentForecast!!.temperature.imperial.value))

        }

        appWidgetManager?.apply {
            updateAppWidget(widgetId, views)
        }

        // widget must already be set by getRemoteViews or onReceive; if it is null, the !! throws
        // before any alarm is set.
        scheduleNextUpdate(widget!!, context)
    }

    private fun scheduleNextUpdate(widget: BaseWidget.Widget, context: Context) {
        val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val currentTimeMillis = Date().time
        // Rounds up to the next multiple of UPDATE_INTERVAL. With a period of 60 000 ms and now =
        // 125 000, next = 125 000 + 60 000 - 5 000 = 180 000. When now falls exactly on a
        // boundary, the result is now + period, never now.
        val nextUpdateTimeMillis = currentTimeMillis + UPDATE_INTERVAL - currentTimeMillis % UPDATE_INTERVAL
        // RTC alarms do not wake a sleeping device. setExact keeps the firing time exact from
        // KitKat on, while set may be deferred.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            manager.setExact(AlarmManager.RTC, nextUpdateTimeMillis, getTimeIntent(widget, context))
        } else {
            manager.set(AlarmManager.RTC, nextUpdateTimeMillis, getTimeIntent(widget, context))
        }
    }

    /**
     * Runs when the last instance of this provider is removed, so the shared alarm is cancelled.
     */
    override fun onDisabled(context: Context) {
        super.onDisabled(context)

        Log.d(javaClass.simpleName, "Disable updates for this widget")
        cancelUpdate(context)
    }

    private fun cancelUpdate(context: Context) {
        val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        manager.cancel(getTimeIntentCancel(context))
    }

    private fun getTimeIntentCancel(context: Context): PendingIntent {
        val intent = Intent(context, this.javaClass)
        intent.action = ACTION_UPDATE_TIME
        // This matches the alarm built by getTimeIntent because the component, action and request
        // code 0 are the same; extras play no part in the match.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
    }


    private fun getTimeIntent(widget: BaseWidget.Widget, context: Context): PendingIntent {
        val intent = Intent(context, this.javaClass)
        intent.action = ACTION_UPDATE_TIME
        // With request code 0 and a single action, every widget of this class shares this
        // PendingIntent. FLAG_UPDATE_CURRENT overwrites the WIDGET extra, and each new schedule
        // replaces the previous alarm.
        intent.putExtra("WIDGET", Gson().toJson(widget))
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    override fun onReceive(context: Context, intent: Intent) {

        if ((ACTION_UPDATE_TIME == intent.action)) {
            val manager = AppWidgetManager.getInstance(context)
            // Every instance of this provider class is refreshed, not only the one named in the
            // extra.
            val appWidgetIds = manager.getAppWidgetIds(
                ComponentName(
                    context.packageName,
                    javaClass.name
                )
            )


            if (intent.getStringExtra("WIDGET") != null) {
                widget = Gson().fromJson(intent.getStringExtra("WIDGET"), BaseWidget.Widget::class.java)
            }
            onUpdate(context, manager, appWidgetIds)
        } else {
            super.onReceive(context, intent)
        }
    }
}
