/*
 * A RecyclerView adapter that shows one row per DayForecast in the given list, each row split into
 * a day half and a night half. Binding is passed to the holder's showData, which reads the date,
 * temperatures, phrases, wind and precipitation from the forecast and writes them into synthetic
 * view references of item_day_detail. Both long detail texts are built by filling placeholders in
 * the day_detail_format string resource.
 */
package forecast.io.weather.view.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import forecast.io.weather.R
import forecast.io.weather.core.DayForecast
import forecast.io.weather.icon.getIconMain
import forecast.io.weather.utils.convertTempt
import kotlinx.android.synthetic.main.item_day_detail.view.*

class DayDetailAdapter(private val context: Context, private val days: List<DayForecast>) : RecyclerView.Adapter<DayDetailAdapter.DayDetailViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayDetailAdapter.DayDetailViewHolder {
        // Inflates with attachToRoot false, since RecyclerView attaches the row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_day_detail, parent, false)
        return DayDetailViewHolder(view)
    }

    override fun getItemCount(): Int {
        return days.size
    }

    override fun onBindViewHolder(holder: DayDetailViewHolder, position: Int) {
        holder.showData(days.get(position))
    }


    // Keeps the row's root view; child views are reached through synthetic properties on it rather
    // than fields cached in the holder.
    class DayDetailViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        fun showData(forecast: DayForecast) {
            val date = forecast.getDateFromString(forecast.date)
            view.dayName.text = date.dayOfWeek().asText!!
            // The month line is the month text and the day-of-month text joined by one space.
            view.monthText.text = "${date.monthOfYear().asText} ${date.dayOfMonth().asText}"
            view.dayTemp.text = view.context.convertTempt(forecast.temperature.maximum.value)
            view.shortTextWeather.text = forecast.day.shortPhrase
            view.dayIconWeather.setImageResource(forecast.day.icon.getIconMain())

            // Placeholders are filled by plain text replacement, so any placeholder the resource
            // lacks is just skipped; the long phrase comes first, followed by ". ", and wind speed
            // is inserted as value, space, unit.
            view.textWeatherDayDetail.text = "${forecast.day.longPhrase}. ${view.context.getString(R.string.day_detail_format)
                    .replace("{temp}", view.context.convertTempt(forecast.temperature.maximum.value))
                    .replace("{wind_direction}", forecast.day.wind.direction.localized)
                    .replace("{wind_speed}", "${forecast.day.wind.speed.value} ${forecast.day.wind.speed.unit}")
                    .replace("{chance_rain}", "${forecast.day.rainProbability}%")}"

            view.dayPrecipitation.text = "${forecast.day.precipitationProbability}%"
            view.dayWind.text = "${forecast.day.wind.direction.localized} ${forecast.day.wind.speed.value} ${forecast.day.wind.speed.unit}"

            view.nightTemp.text = view.context.convertTempt(forecast.temperature.minimum.value)
            view.shortTextWeatherNight.text = forecast.night.shortPhrase

            val uri = Uri.parse("file:///android_asset/icon/icon${forecast.night.icon}.png")
            Glide.with(view.context)
                    .load(uri)
                    .into(view.nightIconWeather)

            view.textWeatherNightDetail.text = "${forecast.night.longPhrase}. ${view.context.getString(R.string.day_detail_format)
                    .replace("{temp}", view.context.convertTempt(forecast.temperature.minimum.value))
                    .replace("{wind_direction}", forecast.night.wind.direction.localized)
                    .replace("{wind_speed}", "${forecast.night.wind.speed.value} ${forecast.night.wind.speed.unit}")
                    .replace("{chance_rain}", "${forecast.night.rainProbability}%")}"

            view.nightPrecipitation.text = "${forecast.night.precipitationProbability}%"
            // The night wind speed is cut to an integer with toInt() here, while the day wind line
            // prints the value unchanged.
            view.nightWind.text = "${forecast.night.wind.direction.localized} ${forecast.night.wind.speed.value.toInt()} ${forecast.night.wind.speed.unit}"

        }
    }
}
