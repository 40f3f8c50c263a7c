package forecast.io.weather.utils

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import forecast.io.weather.R
import forecast.io.weather.view.activity.PremiumBasicActivity

fun FragmentActivity.showDialogPurchased() {
    finish()
}

/**
 * Not cancelable, so the user must pick a button. "Later" closes the host activity; "Upgrade"
 * opens the premium screen and leaves the activity open.
 */
fun FragmentActivity.showDialogRequirePremium() {
    val mMaterialDialog = MaterialDialog(this)
    mMaterialDialog.title(R.string.go_premium)
    mMaterialDialog.cancelable(false)
    mMaterialDialog.negativeButton(R.string.later) {
        it.dismiss()
        finish()
    }
    mMaterialDialog.positiveButton(R.string.upgrade) {
        PremiumBasicActivity.launch(this)
        it.dismiss()
    }
    mMaterialDialog.show()
}

fun FragmentActivity.showDialogBillingError() {
}

fun Context.showDialogConfigIconNotification(onDismiss: () -> Unit) {
    MaterialDialog(this).apply {
        title(R.string.setting_icon_status_bar)
        // The stored value is the list index itself, so reordering settings_icon_notification
        // changes what saved values mean.
        listItemsSingleChoice(R.array.settings_icon_notification,
            initialSelection = typeIconNotification,
            selection = { dialog, index, text ->
                typeIconNotification = index
            })
        // Runs the caller's callback whenever the dialog closes.
        onDismiss {
            onDismiss()
        }

    }.show()
}

fun Context.showDialogConfigUpdateFrequency(onDismiss: () -> Unit) {

    val arrayTime = resources.getStringArray(R.array.update_frequency_value)

    MaterialDialog(this).apply {
        title(R.string.update_frequency)
        // update_frequency labels and update_frequency_value must line up by index. Values must
        // parse as Long. A stored time that matches no entry gives indexOf -1.
        listItemsSingleChoice(R.array.update_frequency,
            initialSelection = arrayTime.indexOf(getTimeUpdateWeatherCurrent(this@showDialogConfigUpdateFrequency).toString()),
            selection = { dialog, index, text ->
                setTimeUpdateWeatherCurrent(this@showDialogConfigUpdateFrequency, arrayTime[index].toLong())
            })
        onDismiss {
            onDismiss()
        }
    }.show()
}
