/*
 * A home-screen app widget that shows the clock, an am/pm marker, the weekday, the date, the city
 * name and image, the weather text and the current temperature with its unit for each widget
 * instance that has a stored city. It follows the same cycle as WidgetProvider11. getRemoteViews
 * maps ids to cities and calls weatherInfo. getRemoteView draws the views and arms an alarm at the
 * next UPDATE_INTERVAL boundary. onReceive turns that alarm into onUpdate for all instances, and
 * onDisabled cancels it.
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
import android.view.View
import android.widget.RemoteViews

import com.google.gson.Gson

import forecast.io.weather.R
import forecast.io.weather.ext.loadBitmap
import forecast.io.weather.helper.DatabaseHelper
import forecast.io.weather.utils.convertTempt
import forecast.io.weather.utils.getDateAndMonths
import forecast.io.weather.utils.getDayOfWeeks
import forecast.io.weather.utils.getHours
import forecast.io.weather.utils.getTimeSettings
import forecast.io.weather.utils.getUnitTempt
import forecast.io.weather.view.activity.HomeActivity
import forecast.io.weather.view.activity.UnitTypeTime

import java.util.Date

class WidgetProvider12 : BaseWidget() {
    override fun getRemoteViews() {
        appWidgetIds?.let {
            if (it.isNotEmpty()) {
                // Ids without a stored city are skipped. widget is reassigned for each id just
                // before weatherInfo(i).
                for (i in it) {
                    val dbHelper = DatabaseHelper.getInstance(
                        context
                    )
                    val city = dbHelper.findCityByWidget(i.toString())
                    city?.let {
                        widget = Widget(i, it)
                        weatherInfo(i)
                    }
                }
            }
        }
    }

    override fun getRemoteView(widgetId: Int) {
        if (currentForecast != null &&
            dayForecast != null) {

            val remoteViews = RemoteViews(context.packageName, R.layout.layout_widget_1_2)

            /* set on click open main screen*/
            val intent = Intent(context, HomeActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            remoteViews.setOnClickPendingIntent(
                R.id.widget_1_2,
                PendingIntent.getActivity(
                    context,
                    REQUEST_CODE,
                    intent,
                    0
                )
            )

            // Keeps the first five characters of the getHours text, for example "09:41" from
            // "09:41 PM". The !! requires getHours to return a value.
            val time = getHours(context,System.currentTimeMillis())!!.substring(0,5)

            remoteViews.setTextViewText(R.id.tvTimeCurrent, time)

            // In 12-hour mode, characters 6 to 8 hold the marker ("PM" in that example), so the
            // text needs at least eight characters. In other modes the marker view is hidden.
            if (getTimeSettings(context) == UnitTypeTime._12h) {
                remoteViews.setViewVisibility(R.id.tvAmPm, View.VISIBLE)

                val amPm = getHours(context,System.currentTimeMillis())!!.substring(6,8)

                remoteViews.setTextViewText(R.id.tvAmPm, amPm)
            } else {
                remoteViews.setViewVisibility(R.id.tvAmPm, View.GONE)
            }

            // The clock, day and date reflect the moment of rendering and change only when the
            // widget is drawn again.
            remoteViews.setTextViewText(R.id.tvDay, getDayOfWeeks(System.currentTimeMillis()))
            remoteViews.setTextViewText(R.id.tvDate, getDateAndMonths(System.currentTimeMillis()))

            widget?.city!!.let {

                remoteViews.setTextViewText(R.id.tvCityName, it.localizedName)

                remoteViews.setTextViewText(R.id.tvWeather,
                    currentForecast!!.weatherText)

                // The loaded bitmap is kept in the field, so later renders reuse it without
                // querying DatabaseHelper. The local copy lets the null check smart-cast.
                val tempBitmap = bitmap
                if (tempBitmap != null) {
                    remoteViews.setImageViewBitmap(R.id.imgCity,
                        tempBitmap)
                } else {
                    val dbHelper = DatabaseHelper.getInstance(context)

                    // The callback caches the bitmap and pushes the same RemoteViews again with
                    // the image set, so the image shows whether it arrives before or after the
                    // updateAppWidget call below.
                    context.loadBitmap(dbHelper.getLocationPhoto(it.key)) { bitmap ->
                        this.bitmap = bitmap
                        remoteViews.setImageViewBitmap(R.id.imgCity, bitmap)
                        appWidgetManager?.updateAppWidget(widgetId, remoteViews)
                    }
                }


                // The unit is appended as getUnitTempt's enum name, with no separator after the
                // converted value.
                remoteViews.setTextViewText(R.id.tvTempt,
                    "${convertTempt(
                        context,
                        currentForecast!!.temperature.imperial.value
                    )}${context.getUnitTempt().name}"
                )
            }

            appWidgetManager?.updateAppWidget(widgetId, remoteViews)

            // Since the request code is fixed, each full render replaces the pending alarm rather
            // than adding another.
            scheduleNextUpdate(
                widget!!,
                context
            )

        }
    }

    /**
     * Schedules the next widget update at the start of the next
     * UPDATE_INTERVAL interval.
     */
    private fun scheduleNextUpdate(
        widget: Widget,
        context: Context
    ) {
        val alarmManager = context.getSystemService(
            Context.ALARM_SERVICE
        ) as AlarmManager
        val currentMillis = Date().time
        // Rounds up to the next multiple of UPDATE_INTERVAL. For example, currentMillis 125000
        // with an interval of 60000 gives 180000, and a value already on a boundary moves a full
        // interval on.
        val roundedMillis = UPDATE_INTERVAL + currentMillis - currentMillis % UPDATE_INTERVAL
        // setExact keeps the boundary from KitKat on, where set() may be batched. RTC alarms wait
        // until the device is awake.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(
                AlarmManager.RTC,
                roundedMillis,
                getTimeIntent(
                    widget,
                    context
                )
            )
        } else {
            alarmManager.set(
                AlarmManager.RTC,
                roundedMillis,
                getTimeIntent(
                    widget,
                    context
                )
            )
        }
    }


    override fun onDisabled(context: Context) {
        super.onDisabled(context)

        Log.d(
            javaClass.simpleName,
            "Disable updates for this widget"
        )
        cancelUpdate(context)
    }

    /**
     * After widget is deleted.
     * We need to cancel a alarm to update widget
     */
    private fun cancelUpdate(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(getTimeIntentCancel(context))
    }

    /**
     * Intent equality ignores extras, so component, action and request code 0 are enough to find
     * the scheduled alarm for AlarmManager.cancel.
     */
    private fun getTimeIntentCancel(context: Context): PendingIntent {
        val intent = Intent(context, this.javaClass)
        intent.action = ACTION_UPDATE_TIME
        return PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
    }

    private fun getTimeIntent(
        widget: Widget,
        context: Context
    ): PendingIntent {
        val intent = Intent(context, this.javaClass)
        intent.action = ACTION_UPDATE_TIME
        // The widget is serialized with Gson. FLAG_UPDATE_CURRENT overwrites the extra of the
        // existing PendingIntent for this class.
        intent.putExtra(
            "WIDGET",
            Gson().toJson(widget)
        )
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }


    override fun onReceive(context: Context, intent: Intent) {
        if (ACTION_UPDATE_TIME == intent.action) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val componentName =
                ComponentName(
                    context.packageName,
                    javaClass.name
                )
            val appWidgetIds = appWidgetManager.getAppWidgetIds(
                componentName
            )

            // The widget is restored only if the extra exists, and all of this provider's ids are
            // then passed to onUpdate.
            if (intent.getStringExtra(
                    "WIDGET"
                ) != null) {
                widget = Gson().fromJson(
                    intent.getStringExtra(
                        "WIDGET"
                    ),
                    Widget::class.java
                )
            }

            onUpdate(
                context,
                appWidgetManager, appWidgetIds
            )
        } else {
            super.onReceive(context, intent)
        }
    }
}
