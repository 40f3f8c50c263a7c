/*
 * Binds each City to a row_menu row with white-light text on the primary colour, joining its name,
 * administrative area and country with commas.
 */
package forecast.io.weather.view.adapter

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import forecast.io.weather.R
import forecast.io.weather.core.City

class CityAdapter(cityList: MutableList<City>) : BaseQuickAdapter<City, BaseViewHolder>(R.layout.row_menu, cityList) {

    override fun convert(helper: BaseViewHolder, city: City) {
        helper.setBackgroundColor(R.id.rowMenu, ContextCompat.getColor(mContext, R.color.colorPrimary))
        helper.setTextColor(R.id.tvCity, ContextCompat.getColor(mContext, R.color.colorWhiteLight))
        helper.setText(R.id.tvCity, city.localizedName + ", " + city.administrativeArea.localizedName + ", " + city.country.localizedName)

        // Registers the row as a child view, so taps reach the adapter's item-child click listener
        // rather than the plain item click listener.
        helper.addOnClickListener(R.id.rowMenu)
    }

}
