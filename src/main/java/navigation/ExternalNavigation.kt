package navigation

/**
 * Whether the user is away in another app that this app opened (the store), so their return is
 * not counted as a new visit.
 */
class ExternalNavigation private constructor() {
    var isAway = false
        private set

    fun onLeaveApp() {
        isAway = true
    }

    fun onReturnToApp() {
        isAway = false
    }

    companion object {
        private val instance = ExternalNavigation()

        @JvmStatic
        fun getInstance() = instance
    }
}
