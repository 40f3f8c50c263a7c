package forecast.io.weather.job

import android.content.Context

import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest

import forecast.io.weather.helper.DatabaseHelper
import forecast.io.weather.utils.getMorningTime

import java.util.Calendar
import java.util.Date

class MorningNotificationJob : BaseNotificationJob() {

    companion object {
        fun resetSchedule(context: Context) {
            // Cancelling first leaves only the new request pending under this tag.
            cancelJob()
            scheduleJob(context)
        }

        fun scheduleJobIfNeed(context: Context) {
            // Schedules only when no request with this tag exists, so repeated calls add no
            // duplicates.
            if (JobManager.instance().getAllJobRequestsForTag(TAG).size == 0) {
                scheduleJob(context)
            }
        }

        private fun scheduleJob(context: Context) {
            val date = Date()
            val calendar = Calendar.getInstance().apply { time = date }

            // Milliseconds since midnight; for example, 6:30 gives 390 minutes, which is
            // 23,400,000 ms. Seconds are dropped, so the job can fire up to 59 s late.
            var start = (getMorningTime(context).hour * 60 + getMorningTime(context).minute) * 60 * 1000L
            val now = (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) * 60 * 1000L
            if(now >= start){ // now is past the morning time
                start += 24 * 60 * 60 * 1000 // xet cho ngay mai
            }

            JobRequest.Builder(TAG)
                .setExact(start - now)
                .build()
                .schedule()
        }

        fun cancelJob() {
            JobManager.instance().cancelAllForTag(TAG)
        }

        const val TAG = "MorningNotificationJob"
    }

    override fun onRunJob(params: Job.Params): Result {
        // Without a current city nothing is posted, and the next run is still scheduled.
        DatabaseHelper.getInstance(context).currentCity()?.let { notifyWeatherOfCity(it, true) }

        // The next run comes 24 hours after this run, not at the configured time.
        JobRequest.Builder(TAG)
            .setExact(24 * 60 * 60 * 1000)
            .build()
            .schedule()

        return Result.SUCCESS
    }
}
