/*
 * Lazily builds one Retrofit client for a location and forecast web service and exposes its
 * endpoints through the Api interface. getInstance creates the client under a lock on its first
 * call and returns the same object afterwards. Every endpoint takes the key as a query parameter,
 * so callers pass API_KEY themselves. City search and hourly forecast return RxJava Observables of
 * typed models parsed by Gson. Current conditions, daily forecast and country lookup return Calls
 * of raw Gson trees that the caller must execute and read.
 */
package forecast.io.weather.core

import com.appsflyer.adx.commons.ToolUtils
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

object WeatherApi {
    /**
     * Assigned only inside getInstance; because it is lateinit, it is tested with isInitialized
     * rather than against null.
     */
    private lateinit var api: Api
    const val API_KEY = "YOUR_WEATHER_API_KEY"
    @Synchronized
    fun getInstance(): Api {
        if (!::api.isInitialized) {
            val client = OkHttpClient.Builder()
            val interceptor = HttpLoggingInterceptor()
            // Level NONE keeps the interceptor in the chain but has it log nothing, so request
            // URLs carrying the apikey query are not written out.
            interceptor.level = HttpLoggingInterceptor.Level.NONE
            client.addInterceptor(interceptor)

            // The host name is kept encoded and decoded at runtime
            api = Retrofit.Builder()
                    .baseUrl(serverUrl("https://" + ToolUtils.decode("bb217953bfc9954b651404adee4384d1d1542f726693fb9ec78b31045261cb3b")))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client.build())
                    .build().create(Api::class.java)
        }
        return api
    }

    interface Api {
        @GET("/locations/v1/cities/autocomplete")
        fun searchByName(
                @Query("apikey") apikey: String,
                @Query("q") keyword: String,
                @Query("language") language: String): Observable<List<City?>>

        @GET("/locations/v1/cities/geoposition/search")
        fun searchByLatLon(
                @Query("apikey") apikey: String,
                @Query("q") latLon: String,
                @Query("language") language: String
        ): Observable<City>

        /**
         * metric=false is fixed in the path here, while dayForecast and hourForecast take metric
         * as a parameter; the body is read as a JSON array.
         */
        @GET("/currentconditions/v1/{locationKey}.json?details=true&metric=false")
        fun currentConditions(
                @Path("locationKey") locationKey: String,
                @Query("apikey") apikey: String,
                @Query("language") language: String
        ): Call<JsonArray?>

        /**
         * The number is placed before "day" in the path, so day = 5 requests
         * /forecasts/v1/daily/5day/{locationKey}.
         */
        @GET("/forecasts/v1/daily/{day}day/{locationKey}?details=true")
        fun dayForecast(
                @Path("day") day: Int,
                @Path("locationKey") locationKey: String,
                @Query("apikey") apikey: String,
                @Query("language") language: String,
                @Query("metric") metric: Boolean
        ): Call<JsonObject?>

        /**
         * Same pattern as dayForecast: hour = 12 requests
         * /forecasts/v1/hourly/12hour/{locationKey}.
         */
        @GET("/forecasts/v1/hourly/{hour}hour/{locationKey}?details=true")
        fun hourForecast(
                @Path("hour") hour: Int,
                @Path("locationKey") locationKey: String,
                @Query("apikey") apikey: String,
                @Query("language") language: String,
                @Query("metric") metric: Boolean
        ): Observable<List<HourForecast?>>

        @GET("/locations/v1/{countryCode}")
        fun cityByCountryCode(
                @Path("countryCode") countryCode: String,
                @Query("apikey") apikey: String
        ): Call<JsonElement?>
    }
}
