/*
 * Counts how often one ad location was shown and clicked on the current calendar day. Each count
 * and the last show time are persisted under keys prefixed with the location's name. Setters write
 * through to MmkvStore at once, and the count getters zero a count when lastShowTime falls on an
 * earlier day than now.
 */
package app.ads.model

import app.ads.AdManager.AdLocation
import app.config.MmkvStore
import java.util.Calendar
import java.util.Date

/**
 * Ad frequency class.
 *
 * Counts shows and clicks of an ad position per day and persists them.
 */
internal class AdFrequency(private val adPosition: AdLocation) {
    /**
     * Ad show count, reset when the day changes.
     */
    var showCount: Int = 0
        set(value) {
            field = value
            MmkvStore.putValue("${adPosition.name}_showAdNum", field)
        }
        get() {
            // Assigning through the setter also writes the 0 back to storage.
            if (!isSameDay(lastShowTime, System.currentTimeMillis())) {
                showCount = 0
            }
            return field
        }

    /**
     * Ad click count, reset when the day changes.
     */
    var clickCount: Int = 0
        set(value) {
            field = value
            MmkvStore.putValue("${adPosition.name}_clickAdNum", field)
        }
        get() {
            if (!isSameDay(lastShowTime, System.currentTimeMillis())) {
                clickCount = 0
            }
            return field
        }

    /**
     * Ad last show time.
     */
    var lastShowTime: Long = 0
        set(value) {
            field = value
            MmkvStore.putValue("${adPosition.name}_time", lastShowTime)
        }

    init {
        // A missing stored time defaults to now, so a first run takes the same-day branch and
        // loads counts that default to 0.
        val time = MmkvStore.getValue("${adPosition.name}_time", System.currentTimeMillis())
        if (isSameDay(time, System.currentTimeMillis())) {
            // These go through the setters, so loaded values are written straight back.
            lastShowTime = time
            showCount = MmkvStore.getValue("${adPosition.name}_showAdNum", 0)
            clickCount = MmkvStore.getValue("${adPosition.name}_clickAdNum", 0)
        } else {
            // On a new day the stored counts are zeroed and the time restarts at now.
            showCount = 0
            clickCount = 0
            lastShowTime = System.currentTimeMillis()
        }
    }

    /**
     * Compares era, year and day of year in the default time zone, so 23:59 and 00:01 the next day
     * count as different days although two minutes apart.
     */
    private fun isSameDay(timeA: Long, timeB: Long): Boolean {
        val calA = Calendar.getInstance()
        calA.time = Date(timeA)
        val calB = Calendar.getInstance()
        calB.time = Date(timeB)
        return (calA[Calendar.ERA] == calB[Calendar.ERA]
                && calA[Calendar.YEAR] == calB[Calendar.YEAR]
                && calA[Calendar.DAY_OF_YEAR] == calB[Calendar.DAY_OF_YEAR]
                )
    }
}
