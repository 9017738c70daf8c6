package app.servers

import com.evlavia.fast.ui.servers.ServicesActivity
import androidx.lifecycle.Observer
import app.model.Service2

class ServicesListObserver(private val activity: ServicesActivity) : Observer<ArrayList<Service2>> {
    override fun onChanged(list: ArrayList<Service2>) {
        // Replace choices entirely so entries from a previous list don't remain.
        activity.choices.clear()
        activity.choices.addAll(list)
        activity.refreshSelection(true)
    }
}
