/*
 * Settings screen with one segmented button group each for temperature, distance, wind speed and
 * pressure units. Each group is first set to the index of the stored value, then on click maps the
 * button index back to a value, saves it and posts the matching EventBus event. For the enum-based
 * groups the button order in the layout must follow the enum order, since index i means
 * values()[i].
 */
package forecast.io.weather.view.activity

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import forecast.io.weather.R
import forecast.io.weather.core.EventsBus
import forecast.io.weather.utils.getUnitTempt
import forecast.io.weather.utils.getUnitWindSpeed
import forecast.io.weather.utils.setUnitTempt
import forecast.io.weather.utils.setUnitWindSpeed
import forecast.io.weather.utils.unitDistance
import forecast.io.weather.utils.unitPressure
import forecast.io.weather.utils.UnitDistance
import forecast.io.weather.utils.UnitPressure

import kotlinx.android.synthetic.main.activity_setting_units.*

import org.greenrobot.eventbus.EventBus

class SettingUnitsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_units)

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // Temperature uses a fixed order: position 0 is F and 1 is C, so any stored unit other
        // than F selects 1.
        temptGroup.setPosition(if (getUnitTempt(this) == UnitTemperature.F) 0 else 1)
        temptGroup.setOnClickedButtonListener {
            setUnitTempt(this, if (it == 0) UnitTemperature.F else UnitTemperature.C)
            EventBus.getDefault().post(EventsBus.CHANGE_SETTING_UNIT_TEMPERATURE)
        }

        // Distance and pressure are read and written through the unitDistance and unitPressure
        // properties rather than get/set functions taking a context.
        distanceGroup.setPosition(UnitDistance.values().indexOf(unitDistance))
        distanceGroup.setOnClickedButtonListener {
            unitDistance = UnitDistance.values()[it]
            EventBus.getDefault().post(EventsBus.CHANGE_SETTING_UNIT_DISTANCE)
        }

        // The wind speed is the one setting of the older screen's dialog, stored with its button's
        // label.
        windSpeedGroup.setPosition(UnitWindSpeed.values().indexOf(getUnitWindSpeed(this)))
        windSpeedGroup.setOnClickedButtonListener {
            // The child at the clicked index must be a TextView, or the cast throws.
            setUnitWindSpeed(this, (windSpeedGroup.getChildAt(it) as TextView).text.toString(), UnitWindSpeed.values()[it])
            EventBus.getDefault().post(EventsBus.CHANE_SETTING_UNIT_WIND_SPEED)
        }

        pressureGroup.setPosition(UnitPressure.values().indexOf(unitPressure))
        pressureGroup.setOnClickedButtonListener {
            // As with distance, the button index picks the value straight from
            // UnitPressure.values().
            unitPressure = UnitPressure.values()[it]
            EventBus.getDefault().post(EventsBus.CHANGE_SETTING_UNIT_PRESSURE)
        }

    }

}
