/*
 * Handles a child tap in the services list. It selects that group's service, records the tapped
 * child index on it and, if a connection is active, finishes with the choice.
 */
package app.servers

import com.evlavia.fast.ui.servers.ServicesActivity
import android.view.View
import android.widget.ExpandableListView
import com.pages.main.PrivateActivityViewModel

class ServiceChildClickListener(private val activity: ServicesActivity) : ExpandableListView.OnChildClickListener {
    override fun onChildClick(parent: ExpandableListView?, view: View?, groupPosition: Int, childPosition: Int, id: Long): Boolean {
        val s = activity.adapter.services[groupPosition]
        // If the tapped child is already recorded on its group, the tap is consumed with no
        // change.
        if (s.choiceChildId == childPosition) return true
        activity.choice = s
        activity.refreshSelection(false)
        // The index is set after refreshSelection(false) has run.
        activity.choice.choiceChildId = childPosition
        if (PrivateActivityViewModel.isConnected())
            activity.finishWithChoice()
        return true
    }
}
