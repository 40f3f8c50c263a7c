/*
 * Lazily builds one Retrofit client for the Google Places web service, offering autocomplete,
 * nearby search and place details. getInstance creates the client under a lock on its first call
 * and reuses it afterwards. The key, the search radius and the region filter are fixed in each
 * path, so callers pass only the input text or location and a language. Every method returns a
 * Call of a raw Gson JsonObject that the caller must execute and parse.
 */
package forecast.io.weather.core.api

import com.google.gson.JsonObject
import forecast.io.weather.core.serverUrl
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

object GooglePlaceApi {
    private lateinit var api: Api
    const val API_KEY = "YOUR_GOOGLE_PLACES_API_KEY"

    @Synchronized
    fun getInstance(): Api {
        if (!::api.isInitialized) {
            val client = OkHttpClient.Builder()
            val interceptor = HttpLoggingInterceptor()
            interceptor.level = HttpLoggingInterceptor.Level.NONE
            client.addInterceptor(interceptor)

            api = Retrofit.Builder()
                    .baseUrl(serverUrl("https://maps.googleapis.com"))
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
         * API_KEY can be interpolated into the annotation only because it is a const;
         * types=(regions) limits suggestions to region-type places.
         */
        @GET("/maps/api/place/autocomplete/json?key=$API_KEY&types=(regions)")
        fun autocomplete(
                @Query("input") text: String,
                @Query("language") language: String
        ): Call<JsonObject?>

        /**
         * The radius is fixed at 10000; location is passed through exactly as the caller formats
         * it.
         */
        @GET("/maps/api/place/nearbysearch/json?radius=10000&key=$API_KEY")
        fun placeByLocation(
                @Query("location") location: String,
                @Query("language") language: String,
        ): Call<JsonObject?>

        @GET("/maps/api/place/details/json?key=$API_KEY")
        fun detailPlace(
                @Query("placeid") placeId: String,
                @Query("language") language: String
        ): Call<JsonObject>
    }
}
