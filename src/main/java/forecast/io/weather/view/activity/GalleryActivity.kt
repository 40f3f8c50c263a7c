/*
 * Lets the user pick one image from the device's MediaStore and saves its path as the photo of the
 * city whose key arrives in the city extra. initData loads every image path, and initView builds
 * the toolbar, reads the key and binds the list to a three-column grid. A tap reloads the list,
 * flips the tapped item's flag and hands the new list to the adapter, while pos remembers the tap.
 * The selected menu action writes the path through DatabaseHelper and returns RESULT_OK with the
 * city key; back returns RESULT_CANCELED.
 */
package forecast.io.weather.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import es.dmoral.toasty.Toasty

import forecast.io.weather.R
import forecast.io.weather.helper.DatabaseHelper
import forecast.io.weather.helper.ItemClickListener
import forecast.io.weather.utils.loadURL
import forecast.io.weather.view.base.BaseActivity

import kotlinx.android.synthetic.main.activity_gallery.*

class GalleryActivity : BaseActivity(), ItemClickListener {
    override fun getLayoutResId(): Int = R.layout.activity_gallery
    private lateinit var adapter: GalleryAdapter
    private var cityKey: String = ""
    // Index of the last tapped image in galleryList; -1 means nothing has been tapped yet and
    // blocks the save action.
    private var pos: Int = -1
    private var galleryList: List<GalleryActivity.Gallery> = ArrayList()

    override fun initData() {
        galleryList = getAllShownImagesPath()
        Log.e("GALLERRY", galleryList.size.toString())
    }

    override fun initView() {
        initToolbar()
        initIntent()
        initAdapter()
    }

    private fun initToolbar() {
        toolbar.title = getString(R.string.gallery)
        toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        setSupportActionBar(toolbar)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.menu_selected, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_selected -> {
                // Guards galleryList[pos]: without a tap pos stays -1 and indexing would fail, so
                // an error toast is shown and the event is consumed.
                if(pos == -1){
                    Toasty.error(this, getString(R.string.image_select_invalid)).show()
                    return true
                }
                // Stores the chosen file path for this city, then finishes with RESULT_OK.
                DatabaseHelper.getInstance(this).updateLocationPhoto(cityKey, galleryList[pos].path)
                openWeatherCity()
            }
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Both the toolbar home item and the system back finish with RESULT_CANCELED and the original
    // intent, so nothing is saved.
    override fun onBackPressed() {
        setResult(RESULT_CANCELED, intent)
        finish()
    }

    private fun initIntent() {
        cityKey = intent.getStringExtra("city")
    }

    // Queries external images with the data and bucket columns, but only the data column is read.
    // Rows whose path is null are skipped, every entry starts unselected, and a null cursor yields
    // an empty list.
    private fun getAllShownImagesPath(): MutableList<Gallery> {
        val uri: Uri
        val listOfAllImages: MutableList<Gallery> = ArrayList()
        val cursor: Cursor?
        val columnIndexData: Int
        var pathOfImage: String?
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
        cursor = contentResolver.query(uri, projection, null, null, null)
        if (cursor != null) {
            columnIndexData = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
            while (cursor.moveToNext()) {
                pathOfImage = cursor.getString(columnIndexData)
                if (pathOfImage != null) {
                    listOfAllImages.add(GalleryActivity.Gallery(false, pathOfImage))
                }
            }
        }
        cursor?.close()
        return listOfAllImages
    }

    private fun initAdapter() {
        adapter = GalleryAdapter(this, galleryList, this)
        rvGallery.layoutManager = GridLayoutManager(this, 3)
        rvGallery.adapter = adapter
    }

    // Reloading from MediaStore resets every flag to false, so after the toggle only the tapped
    // image is marked; for example, tapping 2 then 5 leaves only 5 selected. The adapter then
    // rebinds from the new list.
    override fun onItemClick(position: Int) {
        pos = position
        galleryList = getAllShownImagesPath()
        galleryList[position].isSelected = !galleryList[position].isSelected
        this.adapter.resetList(galleryList)
    }

    private fun openWeatherCity() {
        val returnIntent = Intent()
        returnIntent.putExtra("city_key", cityKey)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    class GalleryAdapter(private val mContext: Context, private var galleryList: List<Gallery>, private var itemClickListener: ItemClickListener) : RecyclerView.Adapter<GalleryAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.row_image_gallery, parent, false)
            return ViewHolder(view)
        }

        /**
         * The check mark follows the item's flag. A tap on an unselected row shows the mark at
         * once and reports the position, while taps on a selected row are ignored.
         */
        override fun onBindViewHolder(holder: GalleryAdapter.ViewHolder, position: Int) {
            if(galleryList[position].isSelected){
                holder.imgCheck.visibility = View.VISIBLE
            }else{
                holder.imgCheck.visibility = View.GONE
            }
            loadURL(mContext, galleryList[position].path, holder.imgGallery)
            holder.rowImageGallery.setOnClickListener {
                if(!galleryList[position].isSelected) {
                    holder.imgCheck.visibility = View.VISIBLE
                    itemClickListener.onItemClick(position)
                }
            }
        }

        override fun getItemCount(): Int {
            return galleryList.size
        }

        /**
         * Replaces the list reference and redraws all rows; no diffing is done.
         */
        fun resetList(list: List<Gallery>) {
            galleryList = list
            notifyDataSetChanged()
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var imgGallery: ImageView = itemView.findViewById(R.id.imgGallery)
            var imgCheck: ImageView = itemView.findViewById(R.id.imgCheck)
            var rowImageGallery: RelativeLayout = itemView.findViewById(R.id.rowImageGallery)
        }
    }

    // path is a file-system path from the MediaStore data column.
    class Gallery(var isSelected: Boolean, var path: String)
}
