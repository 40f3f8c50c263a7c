/*
 * A RecyclerView adapter for a compact strip of days, where each item shows the weekday
 * abbreviation, the day icon and the day precipitation percentage. Every item is given a fixed
 * width of one seventh of the screen, so seven days fit across. The holder looks up its three
 * views once in init, and each bind also passes the day icon and long phrase to writeLogFireBase.
 */
package forecast.io.weather.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import forecast.io.weather.R
import forecast.io.weather.core.DayForecast
import forecast.io.weather.ext.screenWidth
import forecast.io.weather.icon.getIconMain
import forecast.io.weather.icon.writeLogFireBase
import forecast.io.weather.view.widget.SquareImageView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ForecastDayHomeAdapter(private val context: Context, private val forecastDays: List<DayForecast>) : RecyclerView.Adapter<ForecastDayHomeAdapter.ForecastDayViewHolder>() {

    // Each item takes a seventh of the screen width.
    private val width by lazy {
        // Computed on first use, with integer division: a 1080 px screen gives 154 px per item.
        screenWidth(context) / 7
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ForecastDayHomeAdapter.ForecastDayViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_forecast_day, parent, false)
        // Replaces the inflated layout params, so the fixed width takes effect and the height
        // wraps the content.
        view.layoutParams = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        return ForecastDayViewHolder(view)
    }

    override fun getItemCount(): Int = forecastDays.size

    override fun onBindViewHolder(holder: ForecastDayViewHolder, position: Int) {
        forecastDays[position].apply {
            holder.day.text = getDayOfWeek(this.epochDate)
            holder.icon.setImageResource(this.day.icon.getIconMain())
            writeLogFireBase(context,this.day.icon,this.day.longPhrase)
            holder.precipitationProbability.text = "${this.day.precipitationProbability}%"
        }
    }

    /**
     * epochDate is in seconds and is multiplied by 1000 for Date's milliseconds; the "EEE" pattern
     * with the default locale and time zone gives a short name such as "Mon" in English.
     */
    private fun getDayOfWeek(time: Long): String {
        val dayOfWeek = SimpleDateFormat("EEE", Locale.getDefault()).format(Date(time * 1000))
        return dayOfWeek
    }

    class ForecastDayViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        val day: TextView
        val icon: ImageView
        val precipitationProbability: TextView

        init {
            day = itemView.findViewById<TextView>(R.id.day)
            // The view is looked up as a SquareImageView but stored as a plain ImageView.
            icon = itemView.findViewById<SquareImageView>(R.id.iconWeather)
            precipitationProbability = itemView.findViewById<TextView>(R.id.precipitationProbability)
        }

    }
}
