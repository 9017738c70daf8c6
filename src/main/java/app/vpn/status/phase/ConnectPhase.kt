package app.vpn.status.phase

/** How far a connect attempt's server search has come; Prepared and Failed are its results. */
enum class ConnectPhase(val resulted: Boolean = false) {
    Init,
    Prepared(true),
    Failed(true),
}
