/*
 * Reads the smart forecast templates from an asset JSON file and shows them as a grid. onCreate
 * sets the layout, wires the toolbar's navigation button to back and starts loadSmartForecast.
 * That method parses the asset off the main thread into SmartForecast objects, each holding one
 * RangeCondition per JSON condition entry. The finished list is handed to showSmartForecast on the
 * main thread, which installs a grid layout manager and a SmartForecastAdapter on the
 * RecyclerView.
 */
package forecast.io.weather.smartforecasts

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import forecast.io.weather.R
import forecast.io.weather.ext.findResourceByName
import forecast.io.weather.ext.readTextFromAssets
import org.json.JSONArray
import org.json.JSONException
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ListSmartForecastActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_smart_forecast)
        initToolbar()
        loadSmartForecast()
    }

    private fun initToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun loadSmartForecast() {
        // The emitter runs on a fresh thread from Schedulers.newThread() and the result is
        // observed on the main thread, so only showSmartForecast touches views. It emits at most
        // one list, then completes.
        Observable.create<List<SmartForecast>> { subscriber ->
            try {
                var smartForecasts: MutableList<SmartForecast> = mutableListOf()
                val smartForecastArray = JSONArray(readTextFromAssets("smartforecast.json"))
                for (i in 0 until smartForecastArray.length()) {
                    var jsonObject = smartForecastArray.getJSONObject(i)
                    var iconString = jsonObject.getString("iconId")
                    // The same iconId string is looked up both as a drawable and as a string, so
                    // each entry's icon and label must share that name.
                    var iconId = findResourceByName(iconString, "drawable")
                    var labelId = findResourceByName(iconString, "string")
                    var label = getString(labelId)
                    var conditionRangeList: MutableList<RangeCondition> = mutableListOf()
                    var conditionsJSONArray = jsonObject.getJSONArray("conditions")
                    for (j in 0 until conditionsJSONArray.length()) {
                        var conditionJsonObject = conditionsJSONArray.getJSONObject(j)
                        var name = conditionJsonObject.getString("condition")
                        // All four bounds are read with getInt, so a missing key or a non-numeric
                        // value throws JSONException and drops the whole list, not just this
                        // entry.
                        var min_acceptable = conditionJsonObject.getInt("min_acceptable")
                        var max_acceptable = conditionJsonObject.getInt("max_acceptable")
                        var min = conditionJsonObject.getInt("min")
                        var max = conditionJsonObject.getInt("max")
                        var conditionType = getConditionByName(name)
                        conditionRangeList.add(RangeCondition(conditionType, min_acceptable, max_acceptable, min, max))
                    }
                    // Every template gets id 0L, so ids do not tell entries apart.
                    smartForecasts.add(SmartForecast(id = 0L, title = label, iconId = iconId, conditions = conditionRangeList))
                }
                subscriber.onNext(smartForecasts)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // This is reached after a JSONException too, so malformed JSON completes the stream
            // without onNext and the grid stays empty.
            subscriber.onCompleted()
        }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            showSmartForecast(it)
                        },
                        {
                            Log.wtf(javaClass.simpleName, it.localizedMessage)
                        }
                )
    }

    private fun showSmartForecast(smartForecasts: List<SmartForecast>) {
        // The column count comes from an integer resource, so it can differ by configuration.
        findViewById<RecyclerView>(R.id.listView).layoutManager = GridLayoutManager(this, resources.getInteger(R.integer.column_smart_forecast))
        findViewById<RecyclerView>(R.id.listView).adapter = SmartForecastAdapter(this, smartForecasts)
    }
}
