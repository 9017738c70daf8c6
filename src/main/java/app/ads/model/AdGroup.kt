package app.ads.model

/**
 * Ad group class.
 */
class AdGroup(
    val priority: Int,
    val maxCount: Int,
    val ads: ArrayList<AdInfo>
)
