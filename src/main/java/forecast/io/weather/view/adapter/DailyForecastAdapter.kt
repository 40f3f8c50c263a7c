/*
 * Fills one row_daily_forecast row per DayForecast. The weekday comes from the forecast's epoch
 * date, and the icon is a bitmap built from the day's icon value. The maximum and minimum
 * temperatures both pass through convertTempt with the adapter's context before they are shown.
 */
package forecast.io.weather.view.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import forecast.io.weather.R
import forecast.io.weather.core.DayForecast
import forecast.io.weather.utils.convertTempt
import forecast.io.weather.utils.getIconBitmap
import forecast.io.weather.utils.getDayOfWeek

class DailyForecastAdapter(mDayForecastList: List<DayForecast>) : BaseQuickAdapter<DayForecast, BaseViewHolder>(R.layout.row_daily_forecast, mDayForecastList) {

    override fun convert(helper: BaseViewHolder, dayForecast: DayForecast) {
        helper.setText(R.id.tvDay, getDayOfWeek(dayForecast.epochDate))
        helper.setImageBitmap(R.id.imgWeatherForDay, getIconBitmap(mContext, dayForecast.day.icon))
        helper.setText(R.id.tvMaxTempt, convertTempt(mContext, dayForecast.temperature.maximum.value))
        helper.setText(R.id.tvMinTempt, convertTempt(mContext, dayForecast.temperature.minimum.value))
    }
}
