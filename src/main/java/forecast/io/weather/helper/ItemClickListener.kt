/*
 * Callback interface that is handed the position of a clicked item.
 */
package forecast.io.weather.helper

interface ItemClickListener{
    fun onItemClick(position: Int)
}
