package app.ads.device

import app.config.MmkvStore

/**
 * Keeps the blacklist state and the repeated click limit, persisted in [MmkvStore].
 */
object ClickLimiter {

    /** blacklisted state */
    private var userBlackListState = 0

    /**
     * Check if blacklisted.
     */
    fun isBlackListed(force: Boolean = false): Boolean {
        // force always reports not blacklisted. 0 means not yet loaded; the stored default is 1,
        // and only state 2 counts as blacklisted.
        if (force.not()) {
            if (userBlackListState == 0) {
                setUserBlackListState(MmkvStore.getValue("userInBlackList", 1))
            }
            return userBlackListState == 2
        }
        return false
    }

    internal var repeatClickLimitedUntil = -1L

    /**
     * Check if repeated click limit triggered.
     */
    fun isRepeatClickLimited(force: Boolean = false): Boolean {
        // force skips the check and always reports limited. -1 means not yet loaded; with nothing
        // stored, 0 loads and never limits.
        if (force.not()) {
            if (repeatClickLimitedUntil == -1L) {
                setRepeatClickLimitedUntil(MmkvStore.getValue("repeatClickLimitedTime", 0L))
            }
            // The stored value is an epoch-millisecond deadline.
            return repeatClickLimitedUntil > System.currentTimeMillis()
        }
        return true
    }

    /**
     * Set clicks limited until specified time.
     */
    fun setRepeatClickLimitedUntil(time: Long) {
        repeatClickLimitedUntil = time
        // Assigning -1 is not persisted, so the next check reloads the stored deadline.
        if (repeatClickLimitedUntil != -1L) {
            MmkvStore.putValue("repeatClickLimitedTime", repeatClickLimitedUntil)
        }
    }

    /**
     * Set user blacklist state.
     */
    fun setUserBlackListState(state: Int) {
        userBlackListState = state
        MmkvStore.putValue("userInBlackList", userBlackListState)
    }
}
