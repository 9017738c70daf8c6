package app.ads.model

/**
 * Ad info class.
 */
class AdInfo(
    val id: String,
    val type: String,
    val adType: String,
    val priority: Int,
    val timeOut: Int
)
