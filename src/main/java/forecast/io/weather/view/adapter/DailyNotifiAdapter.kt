/*
 * Shows a dialog list of cities with a checkbox each, where row i pairs mCityList[i] with
 * mCheckList[i]. Taps on the row or its checkbox only report the position to the
 * ItemClickListener. The stored check state changes only when resetList is given a new list and
 * redraws every row.
 */
package forecast.io.weather.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import forecast.io.weather.R
import forecast.io.weather.core.City
import forecast.io.weather.helper.ItemClickListener

class DailyNotifiAdapter(private val mContext: Context, private var mCityList: MutableList<City>, private var mCheckList: MutableList<Boolean>, private var itemClickListener: ItemClickListener) : RecyclerView.Adapter<DailyNotifiAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext)
                .inflate(R.layout.row_location_dialog, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val city = mCityList[position]
        // mCheckList must be at least as long as mCityList because the row count comes from the
        // city list, and a shorter list throws IndexOutOfBoundsException here.
        val check = mCheckList[position]
        holder.checkLocation.isChecked = check
        holder.tvLocationTitle.text = city.localizedName + ", " + city.country.localizedName
        // The position is captured at bind time, and resetList's notifyDataSetChanged rebinds
        // every row, so the listeners get fresh positions.
        holder.rowLocation.setOnClickListener { v ->
            itemClickListener.onItemClick(position)
        }
        holder.checkLocation.setOnClickListener { v ->
            itemClickListener.onItemClick(position)
        }
    }

    /**
     * Swaps only the check list and keeps the city list, so the new list must follow the same city
     * order.
     */
    fun resetList(mCheckList: MutableList<Boolean>) {
        this.mCheckList = mCheckList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mCityList.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvLocationTitle: TextView = itemView.findViewById(R.id.tvLocationTitle)
        var checkLocation: CheckBox = itemView.findViewById(R.id.checkLocation)
        var rowLocation: RelativeLayout = itemView.findViewById(R.id.rowLocation)
    }

}
