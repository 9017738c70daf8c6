/*
 * Data binding adapter for the "countryFlag" attribute, which picks an ImageView drawable from a
 * ChoiceCityInfo.
 */
package app.config

import androidx.databinding.BindingAdapter
import app.model.ChoiceCityInfo
import com.evlavia.fast.PrivateApplication
import com.evlavia.fast.R
import android.widget.ImageView

object FlagBindings {

    @JvmStatic
    @BindingAdapter("countryFlag")
    fun setCountryFlag(view: ImageView, choiceCityInfo: ChoiceCityInfo) {
        // Default entries use fixed icons: "Smart Location" gets ic_the_fast, and any other nation
        // gets iprivate.
        if (choiceCityInfo.isDefault()) {
            if (choiceCityInfo.nation == "Smart Location") {
                view.setImageResource(R.mipmap.ic_the_fast)
            } else {
                view.setImageResource(R.mipmap.iprivate)
            }
        } else {
            val resources = PrivateApplication.getAppContext().resources
            // The nation becomes a mipmap name with its spaces removed and lowercased, e.g.
            // "United Kingdom" to "unitedkingdom". getIdentifier returns 0 when no such resource
            // exists, which falls back to unknown.
            val resId = resources.getIdentifier(
                choiceCityInfo.nation.replace(" ", "").lowercase(),
                "mipmap",
                PrivateApplication.getAppContext().packageName
            )
            if (resId <= 0) {
                view.setImageResource(R.mipmap.unknown)
            } else {
                view.setImageResource(resId)
            }
        }
    }
}
