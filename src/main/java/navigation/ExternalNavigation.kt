package navigation

/**
 * Told when the user leaves for another app that this app opened (the store) and when they return.
 */
class ExternalNavigation private constructor() {
    fun onLeaveApp() {}

    fun onReturnToApp() {}

    companion object {
        private val instance = ExternalNavigation()

        @JvmStatic
        fun getInstance() = instance
    }
}
