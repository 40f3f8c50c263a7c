/*
 * Lets the user build a smart forecast from the one passed in the launching intent: a name,
 * weather conditions with acceptable ranges, a date and a city. Condition templates are parsed
 * from a bundled JSON asset off the main thread into allConditions, which feeds the add-condition
 * dialog. Picked conditions become rows whose range bars write straight into the condition objects
 * held by smartForecast. Saving stores smartForecast in SmartForecastDb and schedules
 * SmartForecastJob with the chosen date and city, which may still be null if never picked.
 */
package forecast.io.weather.smartforecasts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.datetime.datePicker
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar

import forecast.io.weather.R
import forecast.io.weather.core.City
import forecast.io.weather.core.api.WeatherChannelApi
import forecast.io.weather.ext.readTextFromAssets
import forecast.io.weather.helper.DatabaseHelper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.create_smart_forecasts.*

import org.json.JSONArray

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class BuildSmartForecastActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_SMART_FORECAST = "smart_forecast"
    }

    /**
     * Read once, on first access, from the intent extra under EXTRA_SMART_FORECAST; every view and
     * dialog edits this same object until it is saved.
     */
    private val smartForecast by lazy { intent.getParcelableExtra<SmartForecast>(EXTRA_SMART_FORECAST) }
    /**
     * Stays null until a date is picked and is passed to SmartForecastJob.schedule as it is.
     */
    private var calendar: Calendar? = null
    /**
     * Empty until readAllConditions delivers its list on the main thread, so an early tap on add
     * condition shows an empty dialog.
     */
    private val allConditions = arrayListOf<RangeCondition>()
    /**
     * Holds the asset-parsing subscription so onDestroy can cancel its delivery.
     */
    private val compositeSubscription = CompositeSubscription()

    /**
     * Stays null until a location is chosen and is passed to SmartForecastJob.schedule as it is.
     */
    private var city: City? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.create_smart_forecasts)
        initToolbar()
        initViewsForSmartForecast()
        // Runs last, after the existing conditions already have rows.
        readAllConditions()
    }

    private fun initToolbar() {
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.inflateMenu(R.menu.build_smart_forecast)
        // Every menu item is consumed by returning true, and only save does anything.
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.save -> {
                    // A blank name keeps the screen open, so nothing is stored or scheduled.
                    if (actionName.text.toString().isEmpty()) {
                        Toast.makeText(this, R.string.name_not_empty, Toast.LENGTH_LONG).show()
                        actionName.requestFocus()
                    } else {
                        smartForecast.title = actionName.text.toString()
                        SmartForecastDb.getInstance(this).insert(smartForecast)
                        SmartForecastJob.schedule(smartForecast, calendar, city)
                        finish()
                    }
                    return@setOnMenuItemClickListener true
                }
            }
            return@setOnMenuItemClickListener true
        }
    }

    private fun initViewsForSmartForecast() {
        actionName.setText(smartForecast.title)
        addCondition.setOnClickListener { showDialogAddCondition() }
        addTime.setOnClickListener { showDialogPickDate() }
        addLocation.setOnClickListener { showDialogChooseLocation() }
        smartForecast.conditions.forEach { addCondition(it) }
    }

    private fun showDialogPickDate() {
        val dialog = MaterialDialog(this)
        val minDateTime = Calendar.getInstance()
        // The earliest selectable date is this moment plus one day, so today cannot be picked.
        minDateTime.add(Calendar.DAY_OF_YEAR, 1)
        dialog.datePicker(minDate = minDateTime) { _, datetime ->
            val formatter = SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.getDefault())
            addTime.text = formatter.format(datetime.time)
            calendar = datetime
        }
        dialog.show()
    }

    private fun showDialogAddCondition() {
        val displayConditions = arrayListOf<RangeCondition>()
        val conditionNames = arrayListOf<String>()
        // Templates the forecast already has, found by equals, are left out of the list. The
        // template object itself is then handed over, so range edits later change the entry in
        // allConditions too.
        allConditions.filterNot { smartForecast.conditions.contains(it) }.forEach {
            displayConditions.add(it)
            conditionNames.add(getString(it.conditionType.title))
        }
        MaterialDialog(this).apply {
            title(text = getString(R.string.label_add_condition))
            // With waitForPositiveButton false a tap acts at once. The index matches both lists
            // because they are filled in the same order, for example index 2 is the third template
            // not yet in use.
            listItemsSingleChoice(items = conditionNames, waitForPositiveButton = false) { _, index, _ ->
                smartForecast.conditions.add(displayConditions[index])
                addCondition(displayConditions[index])
            }
        }.show()
    }

    private fun showDialogChooseLocation() {
        val allCity = DatabaseHelper.getInstance(this).getAllCity()
        val cityNames = arrayListOf<String>()
        allCity.forEach {
            // The current-location entry is shown with a generic label instead of its localized
            // name.
            if (it.isCurrentCity) {
                cityNames.add(getString(R.string.current_location))
            } else {
                cityNames.add(it.localizedName)
            }
        }
        MaterialDialog(this).apply {
            title(R.string.title_dialog_pick_location)
            // cityNames and allCity share indices, so index 0 selects the first city from
            // getAllCity.
            listItemsSingleChoice(items = cityNames, waitForPositiveButton = false) { _, index, _ ->
                city = allCity[index]
                this@BuildSmartForecastActivity.addLocation.text = cityNames[index]
            }
        }.show()
    }

    private fun addCondition(condition: RangeCondition) {
        // Each condition gets a row plus a divider. Both are inflated without being attached so
        // that they are added together at the end.
        val lineBreak: View = LayoutInflater.from(this).inflate(R.layout.line_break, container, false)
        val conditionRange = LayoutInflater.from(this).inflate(R.layout.condition_range, container, false)
        conditionRange.findViewById<TextView>(R.id.label).setText(condition.conditionType.title)
        // Delete removes the row, its divider and the condition from the forecast, so the
        // condition can be added again from the dialog.
        conditionRange.findViewById<ImageButton>(R.id.delete).setOnClickListener {
            container.removeView(lineBreak)
            container.removeView(conditionRange)
            smartForecast.conditions.remove(condition)
        }
        val rangeBar = conditionRange.findViewById<RangeSeekBar>(R.id.acceptableRange)
        // Pattern "0" shows whole numbers, and the unit from the condition's filter follows each
        // value.
        rangeBar.setIndicatorTextDecimalFormat("0")
        rangeBar.setIndicatorTextStringFormat("%s${condition.getFilter().getUnit(this)}")
        // The full range is set before the progress so that the acceptable values land inside
        // min..max.
        rangeBar.setRange(condition.min.toFloat(), condition.max.toFloat())
        rangeBar.setProgress(condition.minAcceptable.toFloat(), condition.maxAcceptable.toFloat())
        // Air quality rows colour the bar by the current upper acceptable value.
        if (condition.conditionType == ConditionType.AQI) {
            val color = WeatherChannelApi.getColorAqi(this, condition.maxAcceptable)
            rangeBar.setProgressColor(rangeBar.progressDefaultColor, color)
        }
        rangeBar.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onStartTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {}
            override fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {}
            override fun onRangeChanged(view: RangeSeekBar?, leftValue: Float, rightValue: Float, isFromUser: Boolean) {
                // Float values are truncated, so a thumb at 42.7 stores 42.
                condition.minAcceptable = leftValue.toInt()
                condition.maxAcceptable = rightValue.toInt()
                if (condition.conditionType == ConditionType.AQI) {
                    val color = WeatherChannelApi.getColorAqi(this@BuildSmartForecastActivity, rightValue.toInt())
                    rangeBar.setProgressColor(rangeBar.progressDefaultColor, color)
                }
            }
        })
        // The row goes in before its divider, so every condition is followed by a divider.
        container.addView(conditionRange)
        container.addView(lineBreak)
    }

    private fun readAllConditions() {
        compositeSubscription.add(Observable.create<List<RangeCondition>> {
            // Parsing starts on a new thread. A missing key or an unknown condition name throws
            // before onNext, so no list is delivered and allConditions stays empty.
            val jsonArray = JSONArray(readTextFromAssets("conditions.json"))
            val conditions = arrayListOf<RangeCondition>()
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                val condition = getConditionByName(jsonObject.getString("condition"))
                val min = jsonObject.getInt("min")
                val max = jsonObject.getInt("max")
                val minAcceptable = jsonObject.getInt("min_acceptable")
                val maxAcceptable = jsonObject.getInt("max_acceptable")
                // The constructor takes the acceptable bounds before the full range, which is the
                // reverse of the order in the JSON fields.
                conditions.add(RangeCondition(condition, minAcceptable, maxAcceptable, min, max))
            }
            it.onNext(conditions)
            it.onCompleted()
        }.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ allConditions.addAll(it) }, { it.printStackTrace() }))
    }

    override fun onDestroy() {
        // Unsubscribing first stops a late result from reaching allConditions after the activity
        // is gone.
        compositeSubscription.unsubscribe()
        super.onDestroy()
    }
}
