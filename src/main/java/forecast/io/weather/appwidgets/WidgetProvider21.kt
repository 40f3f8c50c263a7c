/*
 * Draws a small weather widget with the current icon, current and feels-like temperatures and the
 * day's high/low, and refreshes it with a repeating alarm. getRemoteViews goes through every
 * widget id that has a city stored in the database, sets the shared widget field and calls
 * weatherInfo for that id. getRemoteView builds the layout only when both currentForecast and
 * dayForecast are set, then pushes it and schedules the next alarm. That alarm sends
 * ACTION_UPDATE_TIME back to this class with the widget as JSON, and onReceive restores it before
 * calling onUpdate.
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
import forecast.io.weather.core.City
import forecast.io.weather.helper.DatabaseHelper
import forecast.io.weather.utils.convertTempt
import forecast.io.weather.utils.getResIdIcon
import forecast.io.weather.view.activity.HomeActivity

import java.util.Date

class WidgetProvider21 : BaseWidget(){

    override fun getRemoteViews() {
        // Ids with no stored city are skipped, and the widget field keeps whatever value it held
        // before. The database lookup uses the id written as a decimal string.
        if (appWidgetIds != null && appWidgetIds?.size != 0)
            appWidgetIds?.forEach {
                val mCity: City? = DatabaseHelper.getInstance(context).findCityByWidget(it.toString())
                if (mCity != null) {
                    widget = BaseWidget.Widget(it, mCity)
                    weatherInfo(it)
                }
            }
    }

    override fun getRemoteView(widgetId: Int) {
        // If either forecast is still null, nothing is drawn and no next alarm is set. The timed
        // refresh then stops until another update broadcast arrives.
        if (currentForecast != null && dayForecast != null) {

            val mRemoteViews = RemoteViews(context.packageName, R.layout.layout_widget_2_1)
            val intent = Intent(context, HomeActivity::class.java)
            // Tapping the widget opens HomeActivity. Flags 0 with REQUEST_CODE mean an existing
            // matching PendingIntent is returned as it is and is not replaced.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            mRemoteViews.setOnClickPendingIntent(R.id.widget_2_1, PendingIntent.getActivity(context, REQUEST_CODE, intent, 0))

            mRemoteViews.setImageViewResource(R.id.imgIconWeather, getResIdIcon(currentForecast!!.weatherIcon))
            // Feels-like and current temperature use the imperial values of the current forecast,
            // and the high and low use the daily values. All of them go through convertTempt with
            // the context before they are shown.
            mRemoteViews.setTextViewText(R.id.tvFeelsLike, context.getString(R.string.feels_like) + ": " + convertTempt(context, currentForecast!!.realFeelTemperature.imperial.value))
            mRemoteViews.setTextViewText(R.id.tvTemptMaxAndMin, convertTempt(context, dayForecast!!.temperature.maximum.value) + "/" + convertTempt(context, dayForecast!!.temperature.minimum.value))
            mRemoteViews.setTextViewText(R.id.tvTempt, convertTempt(context, currentForecast!!.temperature.imperial.value))

            //Instruct the widget manager to update the widget
            appWidgetManager?.updateAppWidget(widgetId, mRemoteViews)

            //Schedule next update
            scheduleNextUpdate(widget!!, context)
        }
    }

    /**
     * The widget argument is what gets serialized into the alarm. The caller passes the shared
     * field with !!, so it throws if no city was ever found.
     */
    private fun scheduleNextUpdate(widget: Widget, context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val currentTime = Date().time
        // Rounds up to the next multiple of UPDATE_INTERVAL, always strictly later than now. With
        // a period of 60000 and currentTime 125000, 125000 % 60000 = 5000, so the alarm fires at
        // 180000. A time that is already an exact multiple gives a full period later.
        val nextUpdateTimeMillis = currentTime + UPDATE_INTERVAL - currentTime % UPDATE_INTERVAL

        // From KitKat on, set() is inexact and may be batched, so setExact keeps the refresh on
        // the computed boundary. RTC alarms do not wake a sleeping device; they go off when it
        // next wakes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC, nextUpdateTimeMillis, getTimeIntent(widget, context))
        } else {
            alarmManager.set(AlarmManager.RTC, nextUpdateTimeMillis, getTimeIntent(widget, context))
        }
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        Log.d(javaClass.simpleName, "Disable updates for this widget")
        cancelUpdate(context)
    }

    /**
     * Cancelling needs no widget, because extras are not part of PendingIntent matching.
     */
    private fun cancelUpdate(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(getTimeIntentCancel(context))
    }
    private fun getTimeIntentCancel(context: Context): PendingIntent {
        // Class, action and request code 0 are the same as in getTimeIntent, so this matches the
        // alarm that is scheduled there.
        val intent = Intent(context, javaClass)
        intent.action = ACTION_UPDATE_TIME
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    private fun getTimeIntent(widget: Widget, context: Context): PendingIntent {
        val intent = Intent(context, javaClass)
        intent.action = ACTION_UPDATE_TIME
        intent.putExtra("WIDGET", Gson().toJson(widget))
        // Every call builds the same class, action and request code, so each call resolves to one
        // shared PendingIntent. FLAG_UPDATE_CURRENT replaces its WIDGET extra, and each new alarm
        // replaces the earlier one, so the most recently scheduled widget is the one carried.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }


    /**
     * Only the alarm's own action is handled here. Every other broadcast, including the
     * framework's widget updates, goes to the base receiver.
     */
    override fun onReceive(context: Context, intent: Intent) {
        //Check if it was our update action
        if (ACTION_UPDATE_TIME == intent.action) {
            //Obtain "instances" for the widget manager and name
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val componentName = ComponentName(context.packageName, javaClass.name)

            //Restore the widget passed along with the alarm
            if (intent.getStringExtra("WIDGET") != null) {
                // If the JSON extra is missing, the previous widget field is kept.
                widget = Gson().fromJson(intent.getStringExtra("WIDGET"), BaseWidget.Widget::class.java)
            }

            // The ids come from the manager for this class's component, so every placed instance
            // of this provider is refreshed, not only the one named in the extra.
            onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(componentName))
        } else {
            super.onReceive(context, intent)
        }
    }
}
