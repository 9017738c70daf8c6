package app.proxy.core.database

/** Stand-in for the VPN core: saves and finds server profiles. */
object ProfileStore {
    /** Saves the profile and gives it the id it was stored under. */
    fun save(profile: ServerProfile) {
        profile.id = PrivateDatabase.instance.profileDao().insert(profile)
    }

    fun find(id: Long): ServerProfile? = PrivateDatabase.instance.profileDao()[id]
}
