/*
 * Handles a group tap. A group with no children acts as a selectable service. For a group with
 * children it returns false, so the list handles the tap itself by expanding or collapsing.
 */
package app.servers

import com.evlavia.fast.ui.servers.ServicesActivity
import android.view.View
import android.widget.ExpandableListView
import com.pages.main.PrivateActivityViewModel

class ServiceGroupClickListener(private val activity: ServicesActivity) : ExpandableListView.OnGroupClickListener {
    override fun onGroupClick(parent: ExpandableListView?, view: View?, groupPosition: Int, id: Long): Boolean {
        if (activity.adapter.getChildrenCount(groupPosition) == 0) {
            val s = activity.adapter.services[groupPosition]
            // Tapping the service already chosen, matched by code, changes nothing but still
            // consumes the tap.
            if (s.code != activity.choice.code) {
                activity.choice = s; activity.refreshSelection(false)
                if (PrivateActivityViewModel.isConnected())
                    activity.finishWithChoice()
            }
            return true
        } else
            return false
    }
}
