/*
 * Drives the navigation menu: it lists the saved cities from DatabaseHelper in a RecyclerView and
 * handles the add-city, settings, share and remove-ads buttons. Every onResume reloads the cities,
 * builds a new LocationAdapter and rewires the click listeners. Row actions arrive in onMoreClick,
 * which stores the chosen city in mCity so that the image dialog, the permission result and the
 * gallery launch that follow all act on it. Activity results and EventBus events feed back through
 * HomeActivity.resetPosition and LocationAdapter.resetList. The remove-ads button's visibility is
 * worked out on an IO thread and applied on the main thread.
 */
package forecast.io.weather.view.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.appsflyer.adx.iap.IapHelper
import com.kaku.library.R

import forecast.io.weather.core.City
import forecast.io.weather.core.EventsBus
import forecast.io.weather.core.findSplashPhotoByStatusDay
import forecast.io.weather.helper.DatabaseHelper
import forecast.io.weather.helper.ItemClickListener
import forecast.io.weather.utils.share
import forecast.io.weather.view.activity.AddCityActivity
import forecast.io.weather.view.activity.GalleryActivity
import forecast.io.weather.view.activity.HomeActivity
import forecast.io.weather.view.activity.PremiumBasicActivity
import forecast.io.weather.view.activity.WeatherPreferenceActivity
import forecast.io.weather.view.adapter.LocationAdapter
import forecast.io.weather.view.base.BaseFragment
import forecast.io.weather.view.dialog.ChooseImageDialog

import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.nav_menu.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * The host must be a HomeActivity, because row selection, deletion, photo changes and activity
 * results all cast mActivity to it.
 */
class MenuFragment : BaseFragment(), View.OnClickListener, LocationAdapter.OnMoreClickListener,
    ItemClickListener {
    /**
     * The city picked by the last onMoreClick; it stays set afterwards because pickFromGallery and
     * onItemClick read it later.
     */
    private var mCity: City? = null
    private lateinit var mAdapter: LocationAdapter
    /**
     * Adapter positions index into this list, so it must be in the same order the adapter shows.
     */
    private var mCityList: List<City> = ArrayList()
    private var mChooseImageDialog: ChooseImageDialog? = null


    companion object {
        /**
         * Extra that the gallery and add-city screens return to name the city whose page should be
         * shown.
         */
        const val EXTRA_CITY_KEY = "city_key"

        /**
         * The request codes pick the branch in onActivityResult and onRequestPermissionsResult, so
         * they must stay distinct.
         */
        const val REQUEST_CODE_ADD_CITY = 1000
        const val REQUEST_CODE_GALLERY = 1001
        const val REQUEST_STORAGE_READ_ACCESS_PERMISSION = 1002
        const val REQUEST_BUY_PREMIUM = 1003
    }


    /**
     * Reloading on every resume makes cities added or removed on other screens appear; a new
     * adapter is built each time.
     */
    override fun onResume() {
        super.onResume()
        initData()
        initView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onEvent calls mAdapter, which is only set from the first onResume onwards.
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        EventBus.getDefault().unregister(this)
        super.onDetach()
    }

    override fun onClick(v: View?) {
        // R.id.add comes from the library's R class, while the other ids come from the app's own
        // R.
        when (v?.id) {
            R.id.add -> {
                openAddCityScreen()
            }
            forecast.io.weather.R.id.settings -> {
                openSettingScreen()
            }
            forecast.io.weather.R.id.shareApp -> {
                mActivity.share()
            }
            forecast.io.weather.R.id.removeAds -> {
                // Started for a result so that returning from the purchase screen runs
                // initRemoveAds again.
                startActivityForResult(Intent(context!!, PremiumBasicActivity::class.java), REQUEST_BUY_PREMIUM)
            }

        }
    }


    private fun initData() {
        mCityList = DatabaseHelper.getInstance(mActivity).getAllCity()
    }

    private fun initView() {
        initAdapter()
        setOnClickListener()
    }

    private fun initAdapter() {
        rvLocations.layoutManager = LinearLayoutManager(mActivity)
        mAdapter = LocationAdapter(mCityList, mActivity, this)
        rvLocations.adapter = mAdapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRemoveAds()
    }

    private fun initRemoveAds() {
        // Emits one Boolean per call; the user counts as VIP if either subscription id is active,
        // and `or` checks both. Errors go to the empty second Action1, so the button keeps its
        // current visibility.
        Observable.create(Observable.OnSubscribe<Boolean> { subscriber ->
            val iapHelper = IapHelper.getInstance(context!!)
            val isVip =
                iapHelper.isSubscribed("subscription_yearly") or iapHelper.isSubscribed("subscription_yearly_saleoff2")
            subscriber.onNext(isVip)
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Action1 { isVip ->
                removeAds.visibility = if (isVip) View.GONE else View.VISIBLE
            }, Action1 {})
    }

    private fun setOnClickListener() {
        add.setOnClickListener(this)
        shareApp.setOnClickListener(this)
        settings.setOnClickListener(this)
        removeAds.setOnClickListener(this)

    }

    /**
     * The list is re-read from the database here, so pos indexes the current stored order rather
     * than the snapshot from onResume. Nothing happens when there are no cities or the fragment is
     * detached.
     */
    override fun onMoreClick(key: String, pos: Int) {
        mCityList = DatabaseHelper.getInstance(mActivity).getAllCity()

        if (mCityList.isEmpty() || activity == null) {
            return
        }

        // pos must fall within the reloaded list.
        mCity = mCityList[pos]
        Log.e("KEY", mCity.toString())
        when (key) {
            LocationAdapter.ITEM -> {
                (mActivity as HomeActivity).resetPosition(pos)
            }

            LocationAdapter.DELETE -> {
                // Only the positive button deletes; the cancel listener does nothing.
                showAlertDialog(
                    getString(forecast.io.weather.R.string.confirm),
                    getString(forecast.io.weather.R.string.are_you_sure_you_want_to_delete),
                    DialogInterface.OnClickListener { _, _ ->
                        deleteCity(mCity!!, pos)
                    },
                    getString(forecast.io.weather.R.string.yes),
                    DialogInterface.OnClickListener { _, _ -> },
                    getString(forecast.io.weather.R.string.cancel)
                )
            }

            LocationAdapter.CHANGE_IMAGE -> {
                // The dialog reports its choice back to onItemClick through this fragment, and it
                // is kept in a field so that cancelDialog can close it.
                mChooseImageDialog = ChooseImageDialog(mActivity, this)
                mChooseImageDialog!!.showDialog()
            }


        }

    }

    private fun pickFromGallery() {
        // Without an activity or a chosen city, nothing is launched.
        if (activity != null && mCity != null) {
            val permissionStatus = ActivityCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )

            // When access is missing, only the request is made; its answer returns through
            // onRequestPermissionsResult, which calls this method again.
            if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    REQUEST_STORAGE_READ_ACCESS_PERMISSION
                )
            } else {
                val intent = Intent(activity, GalleryActivity::class.java)
                // The city key is sent under "city", and the gallery reports back under
                // EXTRA_CITY_KEY.
                intent.putExtra("city", mCity!!.key)
                startActivityForResult(intent, REQUEST_CODE_GALLERY)
            }
        }
    }

    /**
     * Maps the current local hour to a time-of-day label for the photo lookup, e.g. 11 gives
     * Morning, 15 gives Afternoon, 20 gives Evening and 21 gives Night.
     */
    private fun statusDay(): String {
        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        when (hour) {
            in 0..11 -> {
                return "Morning"
            }
            in 12..15 -> {
                return "Afternoon"
            }
            in 16..20 -> {
                return "Evening"
            }
            in 21..23 -> {
                return "Night"
            }
        }

        return ""
    }

    /**
     * The city is removed from the database first, then HomeActivity drops the page at pos, and
     * then the adapter reloads the list.
     */
    private fun deleteCity(city: City, pos: Int) {
        DatabaseHelper.getInstance(mActivity).deleteCity(city.key)
        (mActivity as HomeActivity).deleteCity(pos)
        mAdapter.resetList()
    }

    private fun openSettingScreen() {
        startActivity(Intent(mActivity, WeatherPreferenceActivity::class.java))
    }

    private fun openAddCityScreen() {
        startActivityForResult(Intent(mActivity, AddCityActivity::class.java),REQUEST_CODE_ADD_CITY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results and results without data are ignored, and that includes a premium
        // purchase returning no Intent.
        if (data != null && resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_GALLERY -> {
                    // The screen is only refocused when a city key comes back.
                    val key = data.getStringExtra(EXTRA_CITY_KEY)
                    if (key != null) {
                        (mActivity as HomeActivity).resetPosition(key)
                        mAdapter.resetList()
                    }
                }

                REQUEST_CODE_ADD_CITY -> {
                    val key = data.getStringExtra(EXTRA_CITY_KEY)
                    if (key != null) {
                        (mActivity as HomeActivity).resetPosition(key)
                        mAdapter.resetList()
                    }
                }

                REQUEST_BUY_PREMIUM -> {
                    initRemoveAds()
                }
            }
        }
    }

    /**
     * EventBus calls this on the thread that posted the event, unless a thread mode is set.
     */
    @Subscribe
    fun onEvent(event: EventsBus) {
        when (event) {
            EventsBus.CHANGE_CURRENT_LOCATION -> {
                mAdapter.resetList()
            }
            EventsBus.CHANGE_PHOTO_LOCATION -> {
                mAdapter.resetList()
            }
            EventsBus.UPDATE_VIP_STATE -> {
                initRemoveAds()
            }
            else -> {}
        }
    }

    override fun onDestroy() {
        // The dialog is also closed in onStop, so it is never left showing once the fragment goes
        // off screen.
        cancelDialog()
        super.onDestroy()
    }

    override fun onStop() {
        cancelDialog()
        super.onStop()
    }

    private fun cancelDialog() {
        // Cancels the dialog only when one exists and is showing.
        if (mChooseImageDialog != null && mChooseImageDialog!!.isShowing) {
            mChooseImageDialog!!.cancel()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // pickFromGallery checks the permission again itself and opens the gallery only if it is
        // now granted.
        if (requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION) {
            pickFromGallery()
        }
    }

    override fun getLayoutResId(): Int {
        return forecast.io.weather.R.layout.nav_menu
    }

    /**
     * ChooseImageDialog's choice for mCity: the gallery, or a photo found online for the time of
     * day, stored and shown like one picked from the gallery.
     */
    override fun onItemClick(position: Int) {
        when (position) {
            ChooseImageDialog.GALLERY -> pickFromGallery()
            // Nothing is fetched when no city has been chosen, and lookup errors are only printed.
            ChooseImageDialog.ONLINE -> mCity?.let { city ->
                findSplashPhotoByStatusDay(city, statusDay(), { photo ->
                    DatabaseHelper.getInstance(mActivity).updateLocationPhoto(city.key, photo.urls.small)
                    (mActivity as HomeActivity).resetPosition(city.key)
                    mAdapter.resetList()
                }, { it.printStackTrace() })
            }
        }
    }
}
