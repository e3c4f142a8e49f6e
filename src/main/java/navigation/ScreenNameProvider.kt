package navigation

/**
 * A screen that names itself, e.g. for analytics.
 */
interface ScreenNameProvider {

    fun getScreenName(): String
}
