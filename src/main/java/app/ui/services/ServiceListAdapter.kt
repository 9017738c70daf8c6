/*
 * Inflates each row through data binding, or rebinds a view the list recycles, and styles it from
 * the ChoiceCityInfo state. Group rows show an arrow and the open background only when the entry
 * has children, and they show their own selection icon only when it has none. Child rows mark the
 * position that equals the group's choiceChildId. Ids are plain positions, so they do not survive
 * changes to services.
 */
package app.ui.services

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import androidx.databinding.DataBindingUtil
import app.model.ChoiceCityInfo
import com.evlavia.fast.R
import com.evlavia.fast.databinding.ServicesChildItemBinding
import com.evlavia.fast.databinding.ServicesItemBinding

/**
 * Two-level list: each ChoiceCityInfo is a group and the strings in its childItemArr are that group's
 * child rows.
 */
class ServiceListAdapter(
    val services: ArrayList<ChoiceCityInfo>,
    val context: Context
) : BaseExpandableListAdapter() {

    /**
     * Reading childItemArr here builds the lazy list on its first use.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): String =
        services[groupPosition].childItemArr[childPosition]

    override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()

    override fun getChildView(
        groupPosition: Int, childPosition: Int,
        isLastChild: Boolean, convertView: View?, parent: ViewGroup?
    ): View {
        val binding: ServicesChildItemBinding?

        if (convertView == null) {
            // No parent is passed, so layout params on the layout's root element are not applied
            // from a parent.
            binding=
                DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.services_child_item, null, false)
        }else {
            // A recycled view is rebound to its existing binding instead of being inflated again.
            binding= DataBindingUtil.bind(convertView)
        }
        binding!!.setChildName((getChild(groupPosition, childPosition)))

        // Only a group's last child gets item_child_open_bg; the other children use the plain row
        // color.
        if (isLastChild) {
            binding.root.setBackgroundResource(R.drawable.item_child_open_bg)
        } else {
            binding.root.setBackgroundResource(R.color.server_choice_bg_color)
        }
        binding.selectImage.setImageResource(
            if (services[groupPosition].choiceChildId == childPosition) {
            R.mipmap.selected
        }else {
            R.mipmap.unselected
        })

        return binding.root
    }

    /**
     * Default entries have an empty childItemArr, so they appear as groups with no children.
     */
    override fun getChildrenCount(groupPosition: Int) = services[groupPosition].childItemArr.size

    override fun getGroup(groupPosition: Int): Any = services[groupPosition]

    override fun getGroupCount() = services.size

    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()

    override fun getGroupView(
        groupPosition: Int, isExpanded: Boolean,
        convertView: View?, parent: ViewGroup?

    ): View {

        val binding: ServicesItemBinding?

        if (convertView == null) {
            binding= DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.services_item, null, false)
        }
        else {
            binding=   DataBindingUtil.bind(convertView)
        }

        binding!!.setService(services[groupPosition])

        // With ChoiceCityInfo as it is, hasChild is false only for the two default entries,
        // because every other entry has 25 children.
        val hasChild = getChildrenCount(groupPosition) != 0
        // Open styling needs the group to be both expanded and non-empty; an expanded childless
        // group keeps the closed background.
        if (isExpanded && hasChild)
        {
            binding.itemLayout.setBackgroundResource(R.drawable.item_open_bg)

            binding.groupOfWithChild.visibility = View.VISIBLE

            binding.arrowImage.setImageResource(R.mipmap.ic_arrow_open)

        } else {
            binding.itemLayout.setBackgroundResource(R.drawable.item_bg)
            if (hasChild)
            {
                binding.groupOfWithChild.visibility = View.VISIBLE
                binding.arrowImage.setImageResource(R.mipmap.ic_arrow_close)
            }
            else {
                binding.groupOfWithChild.visibility = View.GONE
            }
        }
        // The group shows a selection icon, read from selected, only when it has no children;
        // otherwise the child rows show the choice.
        if (hasChild)
        {binding.selectImage.visibility = View.GONE}
        else {
            binding.selectImage.visibility = View.VISIBLE
            binding.selectImage.setImageResource(
                if (services[groupPosition].selected)R.mipmap.selected
                else R.mipmap.unselected)
        }


        return binding.root
    }

    /**
     * Ids are positions, so they cannot stay stable when services is reordered or changed.
     */
    override fun hasStableIds() = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int) =true
}
