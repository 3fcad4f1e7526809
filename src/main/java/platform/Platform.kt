package platform

/**
 * The user properties that go with analytics events (for example whether the app was rated).
 */
class UserProperties {
    private val properties = mutableMapOf<String, String>()

    fun setProperty(name: String, value: String) {
        properties[name] = value
    }
}

class Platform private constructor() {
    private val userProperties = UserProperties()

    fun getUserProperties() = userProperties

    companion object {
        private val instance = Platform()

        @JvmStatic
        fun getInstance() = instance
    }
}
