/*
 * Ad lifecycle states; isOk marks only Closed, Failed and Limited.
 */
package app.ads.model

/**
 * Ad State.
 */
enum class AdState(val isOk: Boolean = false) {
    Show,
    Closed(true),

    Cached,
    Init,
    Loading,
    Loaded,

    Failed(true),
    Limited(true),
}
