/*
 * A BaseQuickAdapter that binds each HourForecast to a row_forecast row, showing its time as hours
 * and minutes, its temperature and an icon. Each bind also passes the icon and long phrase to
 * writeLogFireBase and writes them to Logcat. init must be called with a Context before any row is
 * bound, because convert reads the lateinit context field.
 */
package forecast.io.weather.view.adapter

import android.content.Context
import android.util.Log
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import forecast.io.weather.R
import forecast.io.weather.core.HourForecast
import forecast.io.weather.icon.getIconMain
import forecast.io.weather.icon.writeLogFireBase
import forecast.io.weather.utils.convertTempt
import org.joda.time.format.DateTimeFormat

class ForecastAdapter(mHourForecastList: List<HourForecast>) : BaseQuickAdapter<HourForecast, BaseViewHolder>(R.layout.row_forecast, mHourForecastList) {
    lateinit var context: Context
    fun init(context: Context){
        this.context = context
    }
    override fun convert(helper: BaseViewHolder, hourForecast: HourForecast) {
        hourForecast.let {
            helper.setText(R.id.tvHours, it.dateTime.getDateFromString())
            helper.setText(R.id.tvTemptForHours, mContext.convertTempt(it.temperature.value))
            helper.getView<ImageView>(R.id.imgWeatherForHours).setImageResource(it.weatherIcon.getIconMain())

            writeLogFireBase(context,it.weatherIcon,it.wxPhraseLong)

            Log.d("testicon ",it.dateTime.getDateFromString()+"  "+ it.wxPhraseLong + "  "+ it.weatherIcon.toString())

        }

    }

    /**
     * Parses with the offset kept, so the time shown is the timestamp's own local time and not the
     * device's; single digits are padded, so 7:05 at +07:00 gives "07:05".
     */
    private fun String.getDateFromString(): String {
        with(DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ").withOffsetParsed().parseDateTime(this)) {
            return "${if (hourOfDay < 10) "0$hourOfDay" else "$hourOfDay"}:${if (minuteOfHour < 10) "0$minuteOfHour" else "$minuteOfHour"}"
        }
    }
}
