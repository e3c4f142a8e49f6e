package session

/** The content provider's editor session: connected or not, its tag and the loaded preset's title. */
data class SessionStatus(
    val connected: Boolean,
    val tag: String?,
    val presetName: String?,
)
