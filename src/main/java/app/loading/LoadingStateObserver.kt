/*
 * When the flag turns true, asks the activity to dismiss its loader through runDelayed with the
 * arguments 1000 and 200.
 */
package app.loading

import androidx.lifecycle.Observer
import com.evlavia.fast.ui.loading.LoadingActivity

class LoadingStateObserver(private val activity: LoadingActivity) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (value) activity.runDelayed(1000, 200) { activity.dismissLoader() }
    }
}
