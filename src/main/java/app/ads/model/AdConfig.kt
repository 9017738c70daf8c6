package app.ads.model

/**
 * Ad config  class.
 */
class AdConfig(
    val version: Int = 0,
    val intervalSeconds: Int = 0,
    val homeAds: AdGroup? = null,
    val listAds: AdGroup? = null,
    val exitAds: AdGroup? = null,
    val bannerAds: AdGroup? = null,
    val rewardAds: AdGroup? = null
)
