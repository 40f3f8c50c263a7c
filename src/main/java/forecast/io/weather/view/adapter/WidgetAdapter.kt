/*
 * Lists cities as rows to pick from, each labelled with the city and country names. A tap forwards
 * only the row position to the ItemClickListener, so the caller maps it back to the list it passed
 * in. The list is set once at construction and is never refreshed here.
 */
package forecast.io.weather.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import forecast.io.weather.R
import forecast.io.weather.core.City
import forecast.io.weather.helper.DatabaseHelper
import forecast.io.weather.helper.ItemClickListener

class WidgetAdapter(private val mContext: Context,
                    private var mCityList: List<City>,
                    private var itemClickListener: ItemClickListener) : RecyclerView.Adapter<WidgetAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.row_pick_location_widget, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val city = mCityList[position]

        // The current city is read from the database on every bind and compared with ==, so tvDes
        // appears on any row whose City equals it.
        holder.tvDes.visibility = when (DatabaseHelper.getInstance(mContext).currentCity() == city) {
            true -> View.VISIBLE
            else -> View.GONE
        }

        // For example, a city named "Hanoi" in a country named "Vietnam" shows "Hanoi, Vietnam".
        holder.tvCity.text = city.localizedName + ", " + city.country.localizedName

        holder.rowChooseLocationWidget.setOnClickListener {
            itemClickListener.onItemClick(position)
        }
    }

    override fun getItemCount(): Int {
        return mCityList.size
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvCity: TextView = itemView.findViewById(R.id.tvCity)
        var tvDes: TextView = itemView.findViewById(R.id.tvDes)
        var rowChooseLocationWidget: RelativeLayout = itemView.findViewById(R.id.rowChooseLocationWidget)

    }
}
