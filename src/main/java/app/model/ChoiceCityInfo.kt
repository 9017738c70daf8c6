/*
 * Describes one location choice: either one of two defaults recognised by code, or a named city
 * that has 25 generated child entries.
 */
package app.model

import java.io.Serializable
import java.text.DecimalFormat

class ChoiceCityInfo(
    val name : String = "Smart Location" ,

    val nation : String = "Smart Location",

    val code : String = DefaultCode,
    var cityId : Int = -1,
    var selected : Boolean = false
) : Serializable {
    /**
     * -1 matches no child position, so no child row is marked selected.
     */
    var choiceChildId = -1
    /**
     * Built on first access; defaults get an empty list and others get 25 entries, for example
     * "Oslo - 001" to "Oslo - 025".
     */
    val childItemArr: ArrayList<String> by lazy {
        val tempChildItemArr = arrayListOf<String>()
        if (isDefault()) {
        }
        else {
            val format = DecimalFormat("000")

            for (i in (1..25)) {
                tempChildItemArr.add(name + " - " + format.format(i))
            }
        }

        tempChildItemArr
    }
    fun getCityName() =
        if (isDefault()) name
    else nation + " - " + name

    fun isDefault() = (code == DefaultCode || code == DefaultPrivateCode)

    /**
     * Any code other than DefaultCode returns "private", including non-default codes.
     */
    fun getDefaultCode() = if (code == DefaultCode) "fastest" else "private"

    companion object {
        const val DefaultName = "Smart Location"
        const val DefaultPrivate = "The Most Private"
        const val DefaultCode = "DefaultCode"
        const val DefaultPrivateCode = "The Most Private Code"
    }
}
