/*
 * Binds each SmartForecast to a grid cell showing its icon and title. When the cell is tapped, it
 * opens BuildSmartForecastActivity with that forecast as a Parcelable extra.
 */
package forecast.io.weather.smartforecasts

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import forecast.io.weather.R
import forecast.io.weather.view.widget.LinearLayoutSquare

class SmartForecastAdapter(val context: Context, private val smartForecasts: List<SmartForecast>) : RecyclerView.Adapter<SmartForecastAdapter.SmartForecastViewHolder>() {

    /**
     * attachToRoot is false because RecyclerView attaches the view itself, and passing parent
     * still gives it the parent's layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SmartForecastViewHolder =
            SmartForecastViewHolder(LayoutInflater.from(context).inflate(R.layout.item_smart_forecast, parent, false))

    override fun getItemCount(): Int = smartForecasts.size

    override fun onBindViewHolder(holder: SmartForecastViewHolder, position: Int) {
        var smartForecast = smartForecasts[position]
        holder.icon.setImageResource(smartForecast.iconId)
        holder.label.text = smartForecast.title

        // The listener is replaced on every bind, so a recycled holder always opens the forecast
        // it currently shows.
        holder.root.setOnClickListener {
            context.startActivity(Intent(context, BuildSmartForecastActivity::class.java).apply {
                putExtra(BuildSmartForecastActivity.EXTRA_SMART_FORECAST, smartForecast)
            })
        }
    }

    class SmartForecastViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * It is looked up as a LinearLayoutSquare but kept as a plain View, since it only serves
         * as the click target.
         */
        val root: View = itemView.findViewById<LinearLayoutSquare>(R.id.root)
        val icon: ImageView = itemView.findViewById(R.id.icon)
        val label: TextView = itemView.findViewById(R.id.label)
    }

}
