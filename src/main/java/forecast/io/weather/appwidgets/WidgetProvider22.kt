/*
 * Draws a weather widget with the current icon, clock time, date, city name, condition text and
 * current temperature, and refreshes it with a repeating alarm. For each widget id that has a city
 * in the database, getRemoteViews stores a Widget in the shared widget field and calls
 * weatherInfo. getRemoteView draws only when both currentForecast and dayForecast are present,
 * sends the views to the manager and arms the next alarm. onReceive handles that alarm's
 * ACTION_UPDATE_TIME broadcast, restores the widget from its JSON extra and calls onUpdate for all
 * of this class's ids.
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
import forecast.io.weather.utils.getDateMonthDay
import forecast.io.weather.utils.getHours
import forecast.io.weather.utils.getResIdIcon
import forecast.io.weather.view.activity.HomeActivity

import java.util.Date

class WidgetProvider22 : BaseWidget() {
    override fun getRemoteViews() {
        // The city is looked up by the widget id as a string. When no city is found, the id is
        // skipped without touching the widget field.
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
        // dayForecast is required here even though this layout shows no daily values. While either
        // forecast is null, the views stay as they were and no further alarm is scheduled.
        if (currentForecast != null && dayForecast != null) {

            val mRemoteViews = RemoteViews(context.packageName, R.layout.layout_widget_2_2)
            val intent = Intent(context, HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            // The tap opens HomeActivity. Flags 0 reuse any existing PendingIntent that has the
            // same request code and intent.
            mRemoteViews.setOnClickPendingIntent(R.id.widget_2_2, PendingIntent.getActivity(context, REQUEST_CODE, intent, 0))

            mRemoteViews.setImageViewResource(R.id.imgIconWeather, getResIdIcon(currentForecast!!.weatherIcon))
            // Keeps the first five characters of getHours. A shorter result would throw
            // StringIndexOutOfBoundsException.
            mRemoteViews.setTextViewText(R.id.tvTimeCurrent, getHours(context, System.currentTimeMillis()).substring(0, 5))
            mRemoteViews.setTextViewText(R.id.tvDate, getDateMonthDay(System.currentTimeMillis()))
            // Throws a NullPointerException if widget or its city is null.
            mRemoteViews.setTextViewText(R.id.tvCityName, widget?.city!!.localizedName)
            mRemoteViews.setTextViewText(R.id.tvWeather, currentForecast!!.weatherText)
            mRemoteViews.setTextViewText(R.id.tvTempt, convertTempt(context, currentForecast!!.temperature.imperial.value))

            //Instruct the widget manager to update the widget
            appWidgetManager?.updateAppWidget(widgetId, mRemoteViews)

            //Schedule next update
            scheduleNextUpdate(widget!!, context)
        }
    }

    /**
     * The alarm time is computed from the wall clock of Date, which matches the RTC alarm type
     * used below.
     */
    private fun scheduleNextUpdate(widget: Widget, context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val currentTime = Date().time
        // Rounds up to the next multiple of UPDATE_INTERVAL, always strictly later than now. With
        // a period of 60000 and currentTime 125000, 125000 % 60000 = 5000, so the alarm fires at
        // 180000. A time that is already an exact multiple gives a full period later.
        val nextUpdateTimeMillis = currentTime + UPDATE_INTERVAL - currentTime % UPDATE_INTERVAL

        // Before KitKat, set() was already exact. From KitKat on, only setExact keeps that timing,
        // because set() may be delayed and batched.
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
     * Uses a PendingIntent that matches the scheduled one by class, action and request code; the
     * extras are ignored in that match.
     */
    private fun cancelUpdate(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(getTimeIntentCancel(context))
    }
    private fun getTimeIntentCancel(context: Context): PendingIntent {
        val intent = Intent(context, javaClass)
        intent.action = ACTION_UPDATE_TIME
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    private fun getTimeIntent(widget: Widget, context: Context): PendingIntent {
        // Targets this same provider class, so the alarm comes back through onReceive below.
        val intent = Intent(context, javaClass)
        intent.action = ACTION_UPDATE_TIME
        intent.putExtra("WIDGET", Gson().toJson(widget))
        // Request code 0 is shared by every instance, so all widgets of this class share one
        // alarm. Each call overwrites the WIDGET extra with the latest widget.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }


    /**
     * The ACTION_UPDATE_TIME branch runs only for this provider's own alarm. Other actions are
     * passed to BaseWidget unchanged.
     */
    override fun onReceive(context: Context, intent: Intent) {
        //Check if it was our update action
        if (ACTION_UPDATE_TIME == intent.action) {
            //Obtain "instances" for the widget manager and name
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val componentName = ComponentName(context.packageName, javaClass.name)

            //Restore the widget passed along with the alarm
            if (intent.getStringExtra("WIDGET") != null) {
                // Gson restores the Widget written by getTimeIntent. When the extra is absent, the
                // current field is left as it is.
                widget = Gson().fromJson(intent.getStringExtra("WIDGET"), BaseWidget.Widget::class.java)
            }

            // All ids placed for this class are refreshed, whichever widget the extra named.
            onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(componentName))
        } else {
            super.onReceive(context, intent)
        }
    }
}
