/*
 * Lets the user search for a city by name and adds the chosen one. Text typed into edtCity starts
 * a search, and its results replace mLocationList, the same list the adapter shows in rvCity.
 * Tapping a result hides the keyboard, shows the progress dialog and asks GooglePlaceApi for the
 * place details. The coordinates read from those details are stored on the City, which is inserted
 * through DatabaseHelper. Its key is then returned as "city_key" with RESULT_OK and the screen
 * finishes, while onDestroy cancels the search subscriptions and the dialog.
 */
package forecast.io.weather.view.activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.JsonObject

import forecast.io.weather.R
import forecast.io.weather.core.City
import forecast.io.weather.core.GeoPosition
import forecast.io.weather.core.api.GooglePlaceApi
import forecast.io.weather.core.searchByName
import forecast.io.weather.helper.DatabaseHelper
import forecast.io.weather.utils.getConfigLanguage
import forecast.io.weather.view.adapter.CityAdapter

import kotlinx.android.synthetic.main.activity_add_city.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import rx.subscriptions.CompositeSubscription

class AddCityActivity : AppCompatActivity() {
    private lateinit var mAdapter: CityAdapter
    private var mDialog: ProgressDialog? = null
    /**
     * The adapter holds this same instance, so changing the list in place and calling
     * notifyDataSetChanged updates the shown rows.
     */
    private var mLocationList: ArrayList<City> = ArrayList()
    private val subscriptions = CompositeSubscription()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_city)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        onClickListener()
        initAdapter()

        edtCity.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Blank or whitespace-only text starts no search, so the last results stay on
                // screen.
                if (s!!.trim().length > 0) {
                    searchCity(s.trim().toString())
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * The bar is hidden after 15000 ms whatever state any request is in.
     */
    fun showProgressBar(){
        progressBar.smoothToShow()
        Handler().postDelayed({
            progressBar.smoothToHide()
        }, 15000)
    }

    private fun initAdapter() {
        mDialog = ProgressDialog(this)
        mDialog?.setMessage(getString(R.string.please_wait))
        mDialog?.setCanceledOnTouchOutside(false)

        mAdapter = CityAdapter(mLocationList)
        rvCity.layoutManager = LinearLayoutManager(this)
        rvCity.adapter = mAdapter

        mAdapter.setOnItemChildClickListener({ adapter, view, position ->
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(edtCity.windowToken, 0)
            // The isFinishing check avoids showing a dialog on a window that is closing.
            if (!isFinishing) mDialog?.show()
            // position indexes mLocationList, the list the adapter displays.
            val city = mLocationList.get(position)
            loadGeoOfCity(city)
        })
    }

    private fun loadGeoOfCity(city: City) {
        GooglePlaceApi.getInstance().detailPlace(city.key, getConfigLanguage()).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // Reads result.geometry.location.lat/lng. A missing body or "result", as in an error
                // answer, is reported as a failure.
                val jsonObject = response.body()?.getAsJsonObject("result")
                if (jsonObject == null) {
                    onFailure(call, IllegalStateException("No place details: ${response.body()?.get("status")}"))
                    return
                }
                val geometry = jsonObject.get("geometry")
                val location = geometry.asJsonObject.get("location")
                val latitude = location.asJsonObject.get("lat").asFloat
                val longitude = location.asJsonObject.get("lng").asFloat
                city.geoPosition = GeoPosition(latitude, longitude)

                // On success the dialog is not dismissed here; finish in openWeatherCity leads to
                // onDestroy, which cancels it.
                DatabaseHelper.getInstance(this@AddCityActivity).insertCity(city, false)
                openWeatherCity(city.key)
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // Nothing is saved: the progress dialog shown on the tap closes and the user is told.
                t.printStackTrace()
                runOnUiThread {
                    mDialog?.dismiss()
                    Toast.makeText(this@AddCityActivity, R.string.load_city_failed, Toast.LENGTH_SHORT).show()
                }
            }

        })
    }

    private fun searchCity(keyword: String) {
        // A new search unsubscribes the earlier ones, so an older answer cannot replace its
        // results, and onDestroy unsubscribes the last.
        subscriptions.clear()
        // A failed search is only printed, so the earlier results stay visible.
        val subscription = searchByName("YOUR_API_KEY", keyword,
                { cities ->
                    mLocationList.clear()
                    mLocationList.addAll(cities)
                    mAdapter.notifyDataSetChanged()
                    rvCity.visibility = View.VISIBLE
                },
                { error ->
                    error.printStackTrace()
                })

        subscriptions.add(subscription)
    }

    private fun openWeatherCity(cityKey: String) {
        val intent = Intent()
        intent.putExtra("city_key", cityKey)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun onClickListener() {
        imgClose.setOnClickListener { onBackPressed() }
    }

    override fun onDestroy() {
        subscriptions.unsubscribe()
        // mDialog is non-null here because initAdapter creates it in onCreate. Cancelling a dialog
        // that is still showing keeps it from outliving the activity's window.
        if (mDialog!!.isShowing)
            mDialog!!.cancel()
        super.onDestroy()
    }
}
