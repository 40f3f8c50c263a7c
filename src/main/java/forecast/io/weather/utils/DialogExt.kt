/*
 * Shows MaterialDialog prompts: a premium upsell and two settings pickers. The premium prompt
 * cannot be cancelled, so the user must choose Later, which closes the activity, or Upgrade, which
 * launches PremiumBasicActivity. Each picker updates its value as soon as an item is picked:
 * typeIconNotification, or the stored update time. Each picker also calls the caller's onDismiss
 * whenever the dialog closes.
 */
package forecast.io.weather.utils

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import forecast.io.weather.R
import forecast.io.weather.view.activity.PremiumBasicActivity

fun showDialogPurchased(activity: FragmentActivity) {
    activity.finish()
}

fun showDialogRequirePremium(activity: FragmentActivity) {
    val mMaterialDialog = MaterialDialog(activity)
    mMaterialDialog.title(R.string.go_premium)
    // Back presses and outside taps are blocked, so only the two buttons can close the prompt.
    mMaterialDialog.cancelable(false)
    mMaterialDialog.negativeButton(R.string.later) {
        it.dismiss()
        activity.finish()
    }
    mMaterialDialog.positiveButton(R.string.upgrade) {
        PremiumBasicActivity.launch(activity)
        it.dismiss()
    }
    mMaterialDialog.show()
}

fun showDialogBillingError(activity: FragmentActivity) {
}

fun showDialogConfigIconNotification(context: Context, onDismiss: () -> Unit) {
    MaterialDialog(context).apply {
        title(R.string.setting_icon_status_bar)
        listItemsSingleChoice(R.array.settings_icon_notification,
            initialSelection = typeIconNotification,
            selection = { dialog, index, text ->
                typeIconNotification = index
            })
        onDismiss {
            onDismiss()
        }

    }.show()
}

fun showDialogConfigUpdateFrequency(context: Context, onDismiss: () -> Unit) {

    // These values are index-aligned with the update_frequency labels. The stored Long is matched
    // by its string form, and each value must parse as a Long when it is saved.
    val arrayTime = context.resources.getStringArray(R.array.update_frequency_value)

    MaterialDialog(context).apply {
        title(R.string.update_frequency)
        listItemsSingleChoice(R.array.update_frequency,
            initialSelection = arrayTime.indexOf(getTimeUpdateWeatherCurrent(context).toString()),
            selection = { dialog, index, text ->
                setTimeUpdateWeatherCurrent(context, arrayTime[index].toLong())
            })
        onDismiss {
            onDismiss()
        }
    }.show()
}
