package forecast.io.weather.core

import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import forecast.io.weather.core.api.GooglePlaceApi
import forecast.io.weather.utils.apiSource
import forecast.io.weather.utils.configLanguage
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.Random

fun searchByName(apiKey: String, keyword: String, onNext: (List<City>) -> Unit,
                 onError: (Throwable) -> Unit, language: String = configLanguage): Subscription {
    // The blocking execute() runs on a new thread and both callbacks are delivered on the Android
    // main thread. Any exception inside the block is logged and handed to onError.
    return Observable.create(Observable.OnSubscribe<List<City>> { subscriber ->
        try {
            val json = GooglePlaceApi.getInstance().autocomplete(keyword,language).execute().body()

            // A null body makes this throw. The catch below hands it to onError, so no list is emitted.
            var predictions: JsonArray = json!!.getAsJsonArray("predictions")

            var cityList: MutableList<City> = mutableListOf()
            for (i in 0..predictions.size()-1) {
                var pre = predictions.get(i).asJsonObject
                var placeId = pre.get("place_id").asString
                var description = pre.getAsJsonObject("structured_formatting").get("main_text").asString

                var term = pre.getAsJsonArray("terms")

                // The country is built from the offset and value of the last term.
                val country = Country(term.last().asJsonObject["offset"].asString,term.last().asJsonObject["value"].asString)
                // the terms between the first and the last one form the area name
                var areaName = StringBuilder()
                // This takes every term except the first and the last. With 3 terms the range is
                // 1..1, so only the middle one is used. With 2 terms the range 1..0 is empty, so
                // the area is "".
                for (i in 1..(term.size()-2)) {
                    areaName.append(term[i]
                            .asJsonObject["value"]
                            .asString)
                            .append(", ")
                }
                // The substring drops the trailing ", ". For example, the middle terms B and C give
                // "B, C, ", which becomes "B, C".
                val area = AdministrativeArea(localizedName =if(areaName.isNotEmpty()) areaName.substring(0,areaName.length-2).trim() else "")
                cityList.add(City(placeId, description, country, area))
            }
            subscriber.onNext(cityList)
        } catch (e: Exception) {
            e.printStackTrace()
            Crashlytics.logException(e)
            subscriber.onError(e)
            return@OnSubscribe
        }

        //onComplete
        subscriber.onCompleted()
    }).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ location -> onNext(location) },
                    { t -> onError(t) })
}


fun searchByLatLon(apikey: String, q: String, success: (City) -> Unit,
                   error: (Throwable) -> Unit, language: String = configLanguage): Subscription {
    return Observable.create(Observable.OnSubscribe<City> { subscriber ->
        try {
            val json = GooglePlaceApi.getInstance().placeByLocation(q, language).execute().body()
            var predictions = json!!.getAsJsonArray("results")
            // Only the first result is used. An empty results array throws here, so no city is
            // emitted and error is called.
            var cityJson = predictions[0].asJsonObject
            var placeId = cityJson.get("place_id").asString
            var describe = cityJson.get("vicinity").asString
            var lat = cityJson.get("geometry")!!.asJsonObject.get("location")!!.asJsonObject["lat"].asFloat
            var lon = cityJson.get("geometry")!!.asJsonObject.get("location")!!.asJsonObject["lng"].asFloat
            var geo = GeoPosition(lat, lon)
            // The country and area stay empty because this response only supplies the vicinity and
            // geometry.
            val country = Country("","");
            val area = AdministrativeArea(localizedName = "");
            var city = City(placeId, describe, country, area, geo)

            subscriber.onNext(city)
        } catch (e: Exception) {
            e.printStackTrace()
            Crashlytics.logException(e)
            subscriber.onError(e)
            return@OnSubscribe
        }

        //onComplete
        subscriber.onCompleted()
    }).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ location -> success(location) },
                    { t -> error(t) })
}


fun currentConditions(lat: Float, lng: Float, success: (CurrentForecast?) -> Unit,
                      error: (Throwable) -> Unit, language: String = "en"): Subscription {
    return apiSource.getLoader().loadCurrentWeather(lat, lng, success, error)
}

fun hourForecast(lat: Float, lng: Float, onNext: (List<HourForecast>) -> Unit,
                 onError: (Throwable) -> Unit, metric: Boolean = false, language: String = "en"): Subscription {
    return apiSource.getLoader().loadWeatherHours(lat, lng, onNext, onError)
}

fun dayForecast(lat: Float, lng: Float, onNext: (List<DayForecast>) -> Unit,
                onError: (Throwable) -> Unit, metric: Boolean = false, language: String = "en"): Subscription {
    return apiSource.getLoader().loadWeatherDays(lat, lng, onNext, onError)
}

fun findFlickrPhotoByLocation(city: City, onNext: (Photo) -> Unit, onError: (Throwable) -> Unit): Subscription {
    return Observable.create(Observable.OnSubscribe<Photo> { subscriber ->
        try {
            var json = FlickrPhotoApi
                    .getInstance().findPhotos(city.administrativeArea.localizedName)
                    .execute().body()

            // If any level of this chain is missing, the value is null. Gson then yields no list,
            // and the resulting exception is caught below and retried.
            val photoJsonArray = json?.get("photos")?.asJsonObject?.get("photo")

            val gson = Gson()
            var listType = object : TypeToken<List<Photo>>() {}.type
            val photos: MutableList<Photo> = gson.fromJson(photoJsonArray, listType)
            val random: Random = Random()
            // nextInt(0) throws on an empty list, so zero photos is an error rather than an item.
            val randomPhoto = photos[random.nextInt(photos.size)]
            subscriber.onNext(randomPhoto)
        } catch (e: Exception) {
            e.printStackTrace()
            Crashlytics.logException(e)
            subscriber.onError(e)
            return@OnSubscribe
        }

        //onComplete
        subscriber.onCompleted()
    }).retry(MAX_RETRY)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ photo -> onNext(photo) },
                    { t -> onError(t) })
}

fun findSplashPhotoByLocation(city: City, weatherText: String?, onNext: (UnSplashPhoto) -> Unit, onError: (Throwable) -> Unit): Subscription {
    return Observable.create(Observable.OnSubscribe<UnSplashPhoto> { subscriber ->

        try {
            // A null body leaves the list empty, which makes the random pick below throw and get
            // caught and retried.
            val json = UnSplashPhotoApi.getInstance().findPhotos(city.administrativeArea.localizedName).execute().body()
            val photos = mutableListOf<UnSplashPhoto>()
            if (json != null) {
                for (photo in json) {
                    // Each element is parsed on its own into an UnSplashPhoto.
                    val unSplashPhoto = Gson().fromJson<UnSplashPhoto>(photo, UnSplashPhoto::class.java)
                    photos.add(unSplashPhoto)
                }
            }
            val random: Random = Random()
            val randomPhoto = photos[random.nextInt(photos.size)]
            subscriber.onNext(randomPhoto)
        } catch (e: Exception) {
            Crashlytics.logException(e)
            subscriber.onError(e)
            return@OnSubscribe
        }

        //onComplete
        subscriber.onCompleted()
    }).retry(MAX_RETRY)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ photo -> onNext(photo) },
                    { t -> onError(t) })
}

fun findSplashPhotoByStatusDay(city: City, statusDay: String?, onNext: (UnSplashPhoto) -> Unit, onError: (Throwable) -> Unit): Subscription {
    return Observable.create(Observable.OnSubscribe<UnSplashPhoto> { subscriber ->
        try {
            // This is the same request as findSplashPhotoByLocation. The statusDay argument is not
            // used in it.
            val json = UnSplashPhotoApi.getInstance().findPhotos(city.administrativeArea.localizedName).execute().body()
            val photos = mutableListOf<UnSplashPhoto>()
            if (json != null) {
                for (photo in json) {
                    val unSplashPhoto = Gson().fromJson<UnSplashPhoto>(photo, UnSplashPhoto::class.java)
                    photos.add(unSplashPhoto)
                }
            }
            val random: Random = Random()
            val randomPhoto = photos[random.nextInt(photos.size)]
            subscriber.onNext(randomPhoto)
        } catch (e: Exception) {
            Crashlytics.logException(e)
            subscriber.onError(e)
            return@OnSubscribe
        }

        //onComplete
        subscriber.onCompleted()
    }).retry(MAX_RETRY)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ photo -> onNext(photo) },
                    { t -> onError(t) })
}

/**
 * This is passed to retry(), so an error in the photo streams resubscribes up to 7 more times.
 * Each retry runs the request again; the last error reaches onError.
 */
const val MAX_RETRY = 7L

//未來五天
const val FORECAST_5DAY = 5

//未來十天
const val FORECAST_10DAY = 10


//未來72小時
const val FORECAST_72HOUR = 72

//未來12小時
const val FORECAST_12HOUR = 12

//未來1小時
const val FORECAST_1HOUR = 1
/**
 * These are the counts of forecast periods, in days or hours as the name says.
 */
const val FORECAST_1DAY = 1
const val FORECAST_24HOUR = 24
const val FORECAST_120HOUR = 120
const val FORECAST_15DAY = 15
