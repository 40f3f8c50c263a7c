package forecast.io.weather.smartforecasts

import com.evernote.android.job.Job

class SmartForecastJob : Job() {

    private fun notifySmartForecast(dbId: Int) {
    }


    override fun onRunJob(params: Params): Result {
        // A missing extra reads as -1.
        notifySmartForecast(params.extras.getInt(DB_ID, -1))
        // Always reports SUCCESS, so the job library never reschedules this run.
        return Job.Result.SUCCESS
    }

    companion object {

        const val TAG = "SmartForecastJob"
        const val DB_ID = "db_id"
        const val SMART_FORECAST = "smart_forecast"

        fun schedule(smartForecast: SmartForecast) {
        }

    }

}
