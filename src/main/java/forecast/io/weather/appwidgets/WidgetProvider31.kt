/*
 * Runs a 3x1 weather widget that shows current conditions, today's low and high, the clock, the
 * date, the city and a rotated wind pointer, and refreshes itself on an exact alarm.
 * getRemoteViews finds the city for each widget id, stores it in the shared widget field and calls
 * weatherInfo. getRemoteView renders only when currentForecast and dayForecast are both present,
 * pushes the views and schedules the next alarm. onReceive turns that alarm back into an onUpdate
 * for all ids of this class, and onDisabled cancels it.
 */
package forecast.io.weather.appwidgets

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import com.google.gson.Gson

import forecast.io.weather.R
import forecast.io.weather.helper.DatabaseHelper
import forecast.io.weather.utils.conventSpeed
import forecast.io.weather.utils.convertTempt
import forecast.io.weather.utils.getDateMonthDay
import forecast.io.weather.utils.getHours
import forecast.io.weather.utils.getIconBitmap
import forecast.io.weather.utils.getNameUnitWindSpeed
import forecast.io.weather.utils.getTimeSettings
import forecast.io.weather.utils.getUnitTempt
import forecast.io.weather.view.activity.HomeActivity
import forecast.io.weather.view.activity.UnitTypeTime

import java.util.Date

/**
 *
 * SIZE 3X1
 *
 */

class WidgetProvider31 : BaseWidget() {

    override fun getRemoteViews() {
        appWidgetIds?.apply {
            if (this.size == 0) return
        }
        // A widget id with no city in the database is left untouched.
        appWidgetIds?.forEach { appWidgetId ->
            val city = DatabaseHelper.getInstance(context).findCityByWidget(appWidgetId.toString())
            if (city != null) {
                widget = BaseWidget.Widget(appWidgetId, city)

                weatherInfo(appWidgetId)
            }
        }

    }

    override fun getRemoteView(widgetId: Int) {

        // Without both forecasts the method returns before drawing, so this call schedules no
        // follow-up alarm.
        if (currentForecast == null || dayForecast == null) return

        val views = RemoteViews(context.packageName, R.layout.layout_widget_3_1).apply {

            val intent = Intent(context, HomeActivity::class.java)
            intent.run {
                this.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            val pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE, intent, 0)

            // Tapping the widget root opens HomeActivity with FLAG_ACTIVITY_CLEAR_TASK set.
            setOnClickPendingIntent(R.id.widget_3_1, pendingIntent)

            // icon
            setImageViewBitmap(
                R.id.imgIconWeather,
                context.getIconBitmap(currentForecast!!.weatherIcon)
            )

            // temp
            setTextViewText(R.id.tvTempt, context.convertTempt(currentForecast!!.temperature.imperial.value))

            // unit temp
            setTextViewText(R.id.tvTemptUnit, context.getUnitTempt().name)

            //weather name
            setTextViewText(R.id.tvWeather, currentForecast!!.weatherText)


            // real feel
            setTextViewText(
                R.id.tvFeelsLike,
                context.convertTempt(currentForecast!!.realFeelTemperature.imperial.value)
            )

            // time
            val time = context.getHours(System.currentTimeMillis()).substring(0, 5)
            // substring(0, 5) keeps the first five characters of the getHours text and throws if
            // that text is shorter.
            setTextViewText(R.id.tvTimeCurrent, time)

            // 12h - 24h
            if (context.getTimeSettings() == UnitTypeTime._12h) {
                setViewVisibility(R.id.tvTimeUnit, View.VISIBLE)
                // Characters 6 and 7 are taken as the AM/PM marker, so in 12h mode getHours must
                // return at least eight characters. In 24h mode the label is hidden instead.
                val unit = context.getHours(System.currentTimeMillis()).substring(6, 8)
                setTextViewText(R.id.tvTimeUnit, unit)
            } else {
                setViewVisibility(R.id.tvTimeUnit, View.GONE)
            }

            //min tempt
            setTextViewText(
                R.id.tvMinTempt,
                context.convertTempt(dayForecast!!.temperature.minimum.value)
            )

            //max tempt
            setTextViewText(
                R.id.tvMaxTempt,
                context.convertTempt(dayForecast!!.temperature.maximum.value)
            )

            //day month
            setTextViewText(R.id.tvDay, System.currentTimeMillis().getDateMonthDay())

            //city name
            setTextViewText(R.id.tvCityName, "${widget?.city!!.localizedName}, ${widget?.city!!.country.localizedName}")

            //Rh
            setTextViewText(R.id.tvHumidity, (currentForecast!!.relativeHumidity.toString() + " %"))

            //precipitation
            setTextViewText(
                R.id.tvPrecipit,
                "${currentForecast!!.precip1hr.imperial.value} ${currentForecast!!.precip1hr.imperial.unit}"
            )

            //pointer
            val src = BitmapFactory.decodeResource(context.resources, R.drawable.wind_pointer)
            // The pointer drawable is decoded on every render and rotated clockwise by the wind
            // direction in degrees. createBitmap enlarges the output to the rotated bounds, so a
            // 100x100 source turned 45 degrees becomes about 142x142. filter=true smooths the
            // edges.
            val matrix = Matrix()
            matrix.postRotate(currentForecast!!.wind.direction.degrees.toFloat())
            val rotatedBitmap = Bitmap.createBitmap(src, 0, 0, src.width, src.height, matrix, true)
            setImageViewBitmap(R.id.imgCompass, rotatedBitmap)
            // Wind speed starts from the metric value and is formatted by conventSpeed; its unit
            // label comes from getNameUnitWindSpeed.
            setTextViewText(
                R.id.tvWindSpeed,
                context.conventSpeed(currentForecast!!.wind.speed.metric.value)
            )

            //unit wind speed
            setTextViewText(R.id.tvWindSpeedUnit, context.getNameUnitWindSpeed())

            //visibility
            setTextViewText(
                R.id.tvVisibility,
                "${currentForecast!!.visibility.imperial.value} ${currentForecast!!.visibility.imperial.unit}"
            )

            //pressure
            setTextViewText(
                R.id.tvPressure,
                "${currentForecast!!.pressure.imperial.value} ${currentForecast!!.pressure.imperial.unit}"
            )
        }

        appWidgetManager?.apply {
            updateAppWidget(widgetId, views)
        }
        // Requires widget set by getRemoteViews or onReceive; if it is null, !! throws before the
        // alarm is set.
        scheduleNextUpdate(widget!!, context)

    }

    private fun scheduleNextUpdate(widget: BaseWidget.Widget, context: Context) {
        val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val currentTimeMillis = Date().time
        // Next multiple of UPDATE_INTERVAL: with a 60 000 ms period and now = 125 000, this gives
        // 180 000. A time exactly on a boundary gives now + period.
        val nextUpdateTimeMillis = currentTimeMillis + UPDATE_INTERVAL - currentTimeMillis % UPDATE_INTERVAL
        // From KitKat on the RTC alarm is exact. RTC does not wake a sleeping device, so the
        // update waits until the device is awake.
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
        // This finds the scheduled alarm by matching component, action and request code 0; the
        // WIDGET extra is ignored when matching.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
    }


    private fun getTimeIntent(widget: BaseWidget.Widget, context: Context): PendingIntent {
        val intent = Intent(context, this.javaClass)
        intent.action = ACTION_UPDATE_TIME
        // Every widget of this class shares this PendingIntent, so FLAG_UPDATE_CURRENT replaces
        // the WIDGET extra and the newest schedule overrides the earlier alarm.
        intent.putExtra("WIDGET", Gson().toJson(widget))
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    override fun onReceive(context: Context, intent: Intent) {

        if ((ACTION_UPDATE_TIME == intent.action)) {
            val manager = AppWidgetManager.getInstance(context)
            val appWidgetIds = manager.getAppWidgetIds(
                ComponentName(
                    context.packageName,
                    javaClass.name
                )
            )


            // widget is replaced only when the extra is present; otherwise it keeps whatever this
            // instance already holds.
            if (intent.getStringExtra("WIDGET") != null) {
                widget = Gson().fromJson(intent.getStringExtra("WIDGET"), BaseWidget.Widget::class.java)
            }
            // Every id of this provider is refreshed, not only the one carried in the extra.
            onUpdate(context, manager, appWidgetIds)
        } else {
            super.onReceive(context, intent)
        }
    }
}
