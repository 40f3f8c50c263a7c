/*
 * Builds one Retrofit service for random portrait photo lookups on the first getInstance call and
 * returns that same instance on later calls. Results arrive as raw Gson JSON objects, so mapping
 * them to model classes is left to the caller.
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

// Create a class to handle the network request
object UnSplashPhotoApi {
    private lateinit var api: Api
    private const val AccessKey = "YOUR_UNSPLASH_ACCESS_KEY"

    // Retrofit service
    interface Api {
        /**
         * Key, orientation and count are fixed in the path, so only query changes per call;
         * Retrofit leaves out a null query.
         */
        @GET("photos/random?client_id=$AccessKey&orientation=portrait&count=10")
        fun findPhotos(
            @Query("query") query: String?
        ): Call<List<JsonObject>>
    }

    // Lazily builds the shared service instance
    @Synchronized
    fun getInstance(): Api {
        // @Synchronized makes this check and the build one step, so concurrent first callers end
        // up sharing a single instance.
        if (!UnSplashPhotoApi::api.isInitialized) {
            // Adding a logger to the request
            val okhttp = OkHttpClient.Builder()
            val logging = HttpLoggingInterceptor()

            logging.level = HttpLoggingInterceptor.Level.NONE
            okhttp.addInterceptor(logging)

            api = Retrofit.Builder()
                .baseUrl(serverUrl("https://api.unsplash.com/"))
                .addConverterFactory(GsonConverterFactory.create()) // JSON to object
                .client(okhttp.build())
                .build()
                .create(Api::class.java)
        }
        return api
    }
}
