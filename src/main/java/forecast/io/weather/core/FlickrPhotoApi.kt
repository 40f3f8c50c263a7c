/*
 * Lazily builds one Retrofit client for Flickr photo search and returns that same instance on
 * every later call. Callers take the Api from getInstance and call findPhotos, which yields a Call
 * whose reply Gson parses into a raw JsonObject.
 */
package forecast.io.weather.core

import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

object FlickrPhotoApi {

    private lateinit var api: Api

    interface Api {


        @GET("/services/rest/" +
                "?method=flickr.photos.search" +
                "&api_key=YOUR_FLICKR_API_KEY" +
                "&geo_context=2" +
                "&tags=landscape" +
                "&privacy_filter=1" +
                "&content_type=1" +
                "&format=json" +
                "&nojsoncallback=1" +
                "&accuracy=6" +
                "&content_type=1")
        /**
         * The keyword is added as the text query parameter, after the fixed parameters written
         * into the path.
         */
        fun findPhotos(@Query("text") keyword: String): Call<JsonObject>
    }

    @Synchronized
    fun getInstance(): Api {
        // The check runs under the object's lock, so concurrent first calls build the client only
        // once.
        if (!::api.isInitialized) {
            val builder = OkHttpClient.Builder()
            val interceptor = HttpLoggingInterceptor()
            interceptor.level = HttpLoggingInterceptor.Level.NONE
            builder.addInterceptor(interceptor)
            api = Retrofit.Builder()
                .baseUrl(serverUrl("https://api.flickr.com"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build()).build().create(Api::class.java)
        }
        return api
    }
}
