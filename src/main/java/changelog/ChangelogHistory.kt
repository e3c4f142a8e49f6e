package changelog

/** The changelog asset (help/changelog.json): releases, newest first. */
data class ChangelogHistory(
    val releases: List<ChangelogRelease> = emptyList()
)

/** One release: its version name, date and the changes it brought. */
data class ChangelogRelease(
    val version: String = "",
    val date: String? = null,
    val changes: List<String> = emptyList()
)
