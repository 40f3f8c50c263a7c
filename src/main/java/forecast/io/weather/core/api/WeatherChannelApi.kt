/*
 * Lazily builds one Retrofit client for an aggregated weather service and turns its air-quality
 * data into app models and Android resources. getInstance creates the client once under a lock.
 * Each Api method asks for several feeds in one response, and every one of them includes the
 * global air-quality feed; the key, units and scale are fixed in the path, leaving only geocode
 * and language to the caller. parseAqi reads the air-quality part of any of these responses into
 * an Aqi. The three lookup methods map an index to a color, a state string or a detail string, all
 * using the same six bands.
 */
package forecast.io.weather.core.api

import android.content.Context
import androidx.core.content.ContextCompat
import com.appsflyer.adx.commons.ToolUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import forecast.io.weather.R
import forecast.io.weather.core.Aqi
import forecast.io.weather.core.Pollutant
import forecast.io.weather.core.serverUrl
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

object WeatherChannelApi {
    private lateinit var api: Api
    const val API_KEY = "YOUR_WEATHER_CHANNEL_API_KEY"

    @Synchronized
    fun getInstance(): Api {
        if (!::api.isInitialized) {
            val client = OkHttpClient.Builder()
            val interceptor = HttpLoggingInterceptor()
            interceptor.level = HttpLoggingInterceptor.Level.NONE
            client.addInterceptor(interceptor)

            api = Retrofit.Builder()
                    .baseUrl(serverUrl("https://" + ToolUtils.decode("af130c5bb534b38d8ad5bff33da094dd")))
                    .addCallAdapterFactory(
                            RxJavaCallAdapterFactory.create()
                    )
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client.build())
                    .build()
                    .create(Api::class.java)
        }
        return api
    }

    interface Api {
        /**
         * Semicolons join the feed names so one request returns several feeds; the air-quality
         * part arrives under the v3-wx-globalAirQuality key that parseAqi reads, and units=e and
         * scale=EPA hold for every call.
         */
        @GET("/v3/aggcommon/v3-wx-globalAirQuality;v3-wx-observations-current;v3-wx-lightning-15minute-mobile?apiKey=$API_KEY&format=json&units=e&scale=EPA")
        fun currentWeather(@Query("geocode") geocode: String, @Query("language") language: String): Call<JsonObject>

        @GET("/v3/aggcommon/v3-wx-globalAirQuality;v3-wx-forecast-daily-15day;v3-wx-lightning-15minute-mobile?apiKey=$API_KEY&format=json&units=e&scale=EPA")
        fun weatherDaily(@Query("geocode") geocode: String, @Query("language") language: String): Call<JsonObject>

        @GET("/v3/aggcommon/v3-wx-globalAirQuality;v3-wx-forecast-hourly-10day;v3-wx-lightning-15minute-mobile?apiKey=$API_KEY&format=json&units=e&scale=EPA")
        fun weatherHourly(@Query("geocode") geocode: String, @Query("language") language: String): Call<JsonObject>

        @GET("/v3/aggcommon/v3-wx-globalAirQuality;v3-wx-lightning-15minute-mobile?units=e&scale=EPA&apiKey=$API_KEY&format=json")
        fun aiqFeed(@Query("geocode") geocode: String, @Query("language") language: String): Call<JsonObject>
    }

    /**
     * The air-quality feed of the answer, or null when it has none.
     */
    fun parseAqi(json: JsonObject?): Aqi? {
        // A null json, a missing key or a wrong JSON type throws, and the catch prints the trace
        // and returns null, so a partial feed yields null rather than a partly filled Aqi.
        return try {
            val quality = json!!["v3-wx-globalAirQuality"].asJsonObject["globalairquality"].asJsonObject
            val messages = quality["messages"].asJsonObject
            // Reads a field as a string and falls back to an empty string when the field is absent
            // or JSON null, so the four text fields never stop the parse.
            val text = { o: JsonObject, name: String -> o[name]?.takeIf { !it.isJsonNull }?.asString ?: "" }
            // airQualityIndex must be present and numeric. Each pollutants entry becomes a
            // Pollutant built from its value alone, so the keys are dropped and the list follows
            // the object's entry order.
            Aqi(quality["airQualityIndex"].asInt,
                text(quality, "source"),
                text(messages["Sensitive Group"].asJsonObject, "text"),
                text(messages["Sensitive Group"].asJsonObject, "title"),
                text(messages["General"].asJsonObject, "text"),
                quality["pollutants"].asJsonObject.entrySet().map { Gson().fromJson(it.value, Pollutant::class.java) })
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Bands are tested top-down with <=, so each boundary belongs to the lower band. For example,
     * 50 gives aiq_50, 51 gives aiq_100, and anything above 250 gives aiq_300; negative values
     * land in the first band.
     */
    fun getColorAqi(context: Context, aqiNum: Int): Int {
        return when {
            aqiNum <= 50 -> ContextCompat.getColor(context, R.color.aiq_50)
            aqiNum <= 100 -> ContextCompat.getColor(context, R.color.aiq_100)
            aqiNum <= 150 -> ContextCompat.getColor(context, R.color.aiq_150)
            aqiNum <= 200 -> ContextCompat.getColor(context, R.color.aiq_200)
            aqiNum <= 250 -> ContextCompat.getColor(context, R.color.aiq_250)
            else -> ContextCompat.getColor(context, R.color.aiq_300)
        }
    }

    /**
     * Returns a string resource id rather than text, using the same bands as getColorAqi; 150
     * gives aiq_state_150 and 151 gives aiq_state_200.
     */
    fun getStateAqi(aqiNum: Int): Int {
        return when {
            aqiNum <= 50 -> R.string.aiq_state_50
            aqiNum <= 100 -> R.string.aiq_state_100
            aqiNum <= 150 -> R.string.aiq_state_150
            aqiNum <= 200 -> R.string.aiq_state_200
            aqiNum <= 250 -> R.string.aiq_state_250
            else -> R.string.aiq_state_300
        }
    }

    /**
     * Uses the same six bands again and returns the id of the longer description; for example, 201
     * gives aiq_state_detail_250.
     */
    fun getStateDetailAqi(aqiNum: Int): Int {
        return when {
            aqiNum <= 50 -> R.string.aiq_state_detail_50
            aqiNum <= 100 -> R.string.aiq_state_detail_100
            aqiNum <= 150 -> R.string.aiq_state_detail_150
            aqiNum <= 200 -> R.string.aiq_state_detail_200
            aqiNum <= 250 -> R.string.aiq_state_detail_250
            else -> R.string.aiq_state_detail_300
        }
    }
}
