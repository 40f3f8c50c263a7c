/*
 * Displays saved cities as a RecyclerView list. Each row shows the city name, a stored photo, and
 * the latest cached temperature and weather icon, all read from DatabaseHelper at bind time.
 * Clicks are not acted on here: row taps and popup-menu choices go to OnMoreClickListener as one
 * of the companion keys plus the row position. mCityList holds the rows, and resetList swaps it
 * for a fresh database read, so callers use it after stored cities change.
 */
package forecast.io.weather.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import forecast.io.weather.R
import forecast.io.weather.core.City
import forecast.io.weather.ext.loadPhoto
import forecast.io.weather.helper.DatabaseHelper
import forecast.io.weather.icon.getIconMain
import forecast.io.weather.utils.convertTempt

/**
 * Lists saved cities. Row 0 is special: it shows imgLocation and hides btnMore, so only the other
 * rows can raise CHANGE_IMAGE and DELETE.
 */
class LocationAdapter(private var mCityList: List<City>, val mContext: Context, var onMoreClickListener: OnMoreClickListener) : RecyclerView.Adapter<LocationAdapter.ViewHolder>() {

    /**
     * Keys sent as the first argument of onMoreClick; the listener tells the actions apart by
     * comparing against these strings.
     */
    companion object {
        const val CHANGE_IMAGE = "CHANGE_IMAGE"
        const val DELETE = "DELETE"
        const val ITEM = "ITEM"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.row_location, parent, false)
        return ViewHolder(view)
    }

    /**
     * Both database lookups run on every bind, on the calling thread, and are keyed by city.key
     * rather than by position.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val city = mCityList[position]

        holder.imgLocation.visibility = when (position) {
            0 -> View.VISIBLE
            else -> View.GONE
        }

        val currentForecast = DatabaseHelper.getInstance(mContext).getCurrentForecastByCity(city.key)
        val urlPhoto = DatabaseHelper.getInstance(mContext).getLocationPhoto(city.key)

        // With an empty photo URL or no stored forecast, these views are cleared of whatever was
        // bound to the holder before.
        if (urlPhoto.isNotEmpty()) {
            holder.imgCity.loadPhoto(urlPhoto)
        } else {
            Glide.with(mContext).clear(holder.imgCity)
        }

        if (currentForecast != null) {
            // Only the imperial reading is passed in; convertTempt also receives the context and
            // builds the displayed text from both.
            holder.tvTempt.text = mContext.convertTempt(currentForecast.temperature.imperial.value)
            holder.imgWeather.setImageResource(currentForecast.weatherIcon.getIconMain())
        } else {
            holder.tvTempt.text = ""
            holder.imgWeather.setImageDrawable(null)
        }

        holder.tvLocation.text = city.localizedName
        // The click listener is replaced on each bind, so a recycled holder reports the position
        // of the row it now shows, captured when it was bound.
        holder.rowLocation.setOnClickListener {
            onMoreClickListener.onMoreClick(ITEM, position)
        }

        holder.btnMore.visibility = when (position) {
            0 -> View.GONE
            else -> View.VISIBLE
        }

        holder.btnMore.setOnClickListener {
            // A new PopupMenu is built on every tap and anchored to this row's button.
            val menu = PopupMenu(mContext, holder.btnMore)

            // The menu resource is chosen by position, so which actions appear depends on the row
            // index alone.
            if (position == 0) {
                menu.menuInflater.inflate(R.menu.menu_nav_change_image, menu.menu)
            } else {
                menu.menuInflater.inflate(R.menu.meu_nav_more, menu.menu)
            }

            menu.show()

            // Set after show(). A selection can only arrive in a later UI event, so no click is
            // lost. Change image and delete are forwarded, and returning true marks every item
            // click as handled.
            menu.setOnMenuItemClickListener { item ->
                when (item?.itemId) {
                    R.id.menu_change_image -> {
                        onMoreClickListener.onMoreClick(CHANGE_IMAGE, position)
                        menu.dismiss()
                    }
                    R.id.menu_more_delete -> {
                        onMoreClickListener.onMoreClick(DELETE, position)
                        menu.dismiss()
                    }
                }
                true
            }
        }
    }

    override fun getItemCount(): Int {
        return mCityList.size
    }

    /**
     * Replaces the whole list with every city in the database, then notifyDataSetChanged rebinds
     * all visible rows with no per-item diffing.
     */
    fun resetList() {
        mCityList = DatabaseHelper.getInstance(mContext).getAllCity()
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvLocation: TextView = itemView.findViewById(R.id.tvLocation)
        var imgCity: ImageView = itemView.findViewById(R.id.imgCity)
        var imgLocation: ImageView = itemView.findViewById(R.id.imgLocation)
        var tvTempt: TextView = itemView.findViewById(R.id.tvTempt)
        var imgWeather: ImageView = itemView.findViewById(R.id.imgWeather)
        var btnMore: ImageButton = itemView.findViewById(R.id.btnMore)
        var rowLocation: RelativeLayout = itemView.findViewById(R.id.rowLocation)
    }

    /**
     * pos is the adapter position captured when the row was bound; the implementer maps it back to
     * its own city list.
     */
    interface OnMoreClickListener {
        fun onMoreClick(key: String, pos: Int)
    }
}
