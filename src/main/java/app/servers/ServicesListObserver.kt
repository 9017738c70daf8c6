/*
 * Replaces the activity's choices with each new services list, then calls refreshSelection with
 * true.
 */
package app.servers

import com.evlavia.fast.ui.servers.ServicesActivity
import androidx.lifecycle.Observer
import app.model.ChoiceCityInfo

class ServicesListObserver(private val activity: ServicesActivity) : Observer<ArrayList<ChoiceCityInfo>> {
    override fun onChanged(list: ArrayList<ChoiceCityInfo>) {
        activity.choices.clear()
        activity.choices.addAll(list)
        activity.refreshSelection(true)
    }
}
