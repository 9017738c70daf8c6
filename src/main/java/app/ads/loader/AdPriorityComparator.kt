/*
 * Sorts ad sources by getLevel() in ascending order; elements that are not an AdSource make the
 * cast throw.
 */
package app.ads.loader

import ad.base.AdSource

class AdPriorityComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as AdSource).getLevel(), (o2 as AdSource).getLevel())
    }
}
