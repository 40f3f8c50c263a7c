/*
 * Lets the user choose a city for a home-screen widget. initIntent reads the widget id from the
 * launching intent, and initData loads every city through mHelper. The city list is shown in a
 * RecyclerView through WidgetAdapter, with this activity as the click listener. A tap posts a
 * BaseWidget.Widget event on the default EventBus that pairs the widget id with the chosen city.
 * The activity then returns RESULT_OK carrying the same id and closes.
 */
package forecast.io.weather.view.activity

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import forecast.io.weather.R
import forecast.io.weather.appwidgets.BaseWidget
import forecast.io.weather.core.City
import forecast.io.weather.helper.ItemClickListener
import forecast.io.weather.view.adapter.WidgetAdapter
import forecast.io.weather.view.base.BaseActivity

import org.greenrobot.eventbus.EventBus

class PickLocationActivity : BaseActivity(), ItemClickListener {
    /**
     * Starts empty and is replaced by mHelper.getAllCity(); onItemClick indexes into it with the
     * adapter position.
     */
    private var mCityList: List<City> = ArrayList()
    private lateinit var mAdapter: WidgetAdapter
    /**
     * Stays null when the launching intent has no extras at all, since the let block never runs.
     */
    private var mAppWidgetId: Int? = null

    override fun getLayoutResId(): Int = R.layout.activity_pick_location

    override fun initData() {
        initIntent()
        mCityList = mHelper.getAllCity()
    }

    private fun initIntent() {
        intent.extras?.let {
            mAppWidgetId = it.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        }
        // Closes the screen only when extras were present but held no valid widget id, because
        // getInt then returned the INVALID_APPWIDGET_ID default.
        if (mAppWidgetId != null && mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            onBackPressed()
        }
    }

    override fun initView() {
        initToolbar()
        initAdapter()
    }

    private fun initAdapter() {
        // The adapter gets the list that initData loaded by the time this runs.
        mAdapter = WidgetAdapter(mActivity, mCityList, this)
        val tvDes = findViewById<RecyclerView>(R.id.tvDes)
        tvDes.layoutManager = LinearLayoutManager(this)
        tvDes.adapter = mAdapter
    }

    override fun onItemClick(position: Int) {
        // The event carries the widget id and the tapped city, so whatever subscribes to
        // BaseWidget.Widget can update that widget.
        EventBus.getDefault().post(BaseWidget.Widget(mAppWidgetId!!, mCityList[position]))
        val resultValue = Intent()
        // In Android's widget configuration flow, the widget is placed only when the configure
        // activity returns RESULT_OK with EXTRA_APPWIDGET_ID.
        setResult(Activity.RESULT_OK, resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId!!))
        onBackPressed()
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.pick_a_location)
        toolbar.navigationIcon = ContextCompat.getDrawable(mActivity, R.drawable.ic_close_white_24dp)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's up button shows a close icon and is treated the same as back.
        if (item!!.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
