package org.lansaza.config

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.telephony.TelephonyManager
import androidx.annotation.VisibleForTesting
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.util.Locale
import java.util.UUID
import kotlin.math.min
import org.lansaza.config.provider.ConfigStore
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.findByPath
import org.lansaza.lib.extensions.findOrCreateFileAtPath
import org.lansaza.lib.extensions.isPackageInstalled
import org.lansaza.lib.extensions.listCachedChildren
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.nullIfEmpty
import org.lansaza.lib.options.TapFeedback
import org.lansaza.lib.remoteconfig.RemoteConfigHolder2
import org.lansaza.lib.serialization.parseStringArray
import org.lansaza.lib.utils.DisplayUtils
import org.lansaza.lib.utils.LazyValue
import org.lansaza.lib.utils.ReceiverMapper

/**
 * Instances come only through the companion, which is built from the private constructor.
 */
class AppSettings private constructor(appContext: Context) : ConfigStore(appContext, true) {
    companion object DEFAULT : LazyValue<AppSettings, Context>(::AppSettings) {
        const val KPI_MULTIPLIER_KEY = "kpi_multiplier"
        const val STORAGE_URI_KEY = "main_storage_uri"
        const val GUID_KEY = "settings_guid"
        const val TAPFEEDBACK_KEY = "settings_tapfeedback"
        const val CALENDARS_KEY = "settings_calendars"
        const val PLAYER_KEY = "settings_player"
        const val ID_PREFIX = "@id:"

        /**
         * Canonicalizes a SAF tree URI: returns the tree URI when it points at the tree root,
         * otherwise a document URI built under that tree. Returns `null` for non-tree URIs.
         */
        @VisibleForTesting
        fun normalize(uri: Uri): Uri? {
            if (!DocumentsContract.isTreeUri(uri)) {
                return null
            }

            val treeId = DocumentsContract.getTreeDocumentId(uri)
            // A bare tree URI has no document segment, so getDocumentId throws and the tree id is
            // used, which yields the root form.
            val docId = try {
                DocumentsContract.getDocumentId(uri)
            } catch (e: IllegalArgumentException) {
                treeId
            }

            // Canonical tree URI for the tree id.
            val treeUri = DocumentsContract.buildTreeDocumentUri(uri.authority, treeId)
            return if (docId != treeId) {
                // Specific document under the tree.
                DocumentsContract.buildDocumentUriUsingTree(treeUri, docId)
            } else {
                // Tree root itself.
                treeUri
            }
        }
    }

    val isSamsung by lazy {
        // The manufacturer match ignores case.
        return@lazy Build.MANUFACTURER.equals("samsung",true)
    }

    val isMiui by lazy {
        return@lazy context.isPackageInstalled("com.miui.home") || context.isPackageInstalled("com.miui.system")
    }

    val authority: String by lazy {
        return@lazy String.format("%s.provider", context.packageName)
    }

    val kpiMultiplier: Double by lazy {

        // A stored value is used only if it parses to a positive number. Otherwise the
        // screen-based default is computed and stored, and is read once per instance.
        return@lazy (getString(KPI_MULTIPLIER_KEY).nullIfEmpty()?.toDoubleOrNull()
            ?.takeIf { it > 0 } ?: run {
            val sizePx = DisplayUtils.fetchScreenSize(context)
            // The shorter screen side over 720: a 1080x2400 screen gives 1.5.
            val result = min(sizePx.x, sizePx.y) / 720.0
            setString(KPI_MULTIPLIER_KEY, result.toString())
            result
        }).also {
            Logger.info(
                logTag, "Default KPI multiplier: %.2f", it.toFloat(),
            )
        }
    }

    // Cache for calendar IDs
    private var calendarIdsCache: Array<String>? = null

    /**
     * Computed once per instance and lowercased; it is empty when the lookup throws.
     */
    val countryCode: String by lazy {
        try {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            telephonyManager?.run {
                simCountryIso.nullIfEmpty() ?: networkCountryIso.nullIfEmpty()
            } ?: Locale.getDefault().country
        } catch (e: Exception) {
            Logger.error(logTag, "Unable to get country", e)
            ""
        }.lowercase()
    }

    override fun onSettingsChanged() {
        // Drops the parsed calendar ids so the next read reparses the stored setting.
        calendarIdsCache = null
    }

    @Synchronized
    fun listStorageFolders(): List<String> {
        val folders = listOf(
            BuildEnv.current().presetVariant.folderName,
            PresetVariant.getKomponents().folderName,
            "fonts",
            "autosave",
            "icons",
        )
        for (folder in folders) {
            // Called only for its side effect; the returned children are discarded.
            getStorageFolder(folder)?.listCachedChildren()
        }
        return folders
    }

    /**
     * A null path returns the tree root. The result is null when no permitted storage URI is set.
     */
    fun getStorageFolder(path: String? = null): DocumentFile? {
        return getStorageUri()?.let {
            DocumentFile.fromTreeUri(context, it)?.run {
                if (path != null) {
                    findByPath(path)
                } else this
            }
        }
    }

    fun getStorageFile(type: String, path: String): DocumentFile? {
        return getStorageUri()?.let {
            DocumentFile.fromTreeUri(context, it)?.findOrCreateFileAtPath(type, path)
        }
    }

    /**
     * Returns the configured storage URI in canonical form, persisting the canonical form
     * when it differs from the stored value.
     *
     * @param skipPermissionCheck When `true` the URI is returned even if no persisted
     *   permission covers it.
     * @return The canonical URI, or `null` when nothing is stored, the URI cannot be resolved,
     *   or [skipPermissionCheck] is `false` and no persisted read/write permission covers it.
     */
    fun getStorageUri(skipPermissionCheck: Boolean = false): Uri? {
        val stored = getString(STORAGE_URI_KEY, "")
        if (stored.isBlank()) {
            return null
        }

        return try {
            // Canonicalize the stored URI; a failure here must not break storage resolution.
            var result = Uri.parse(stored)
            try {
                result = normalize(result) ?: result
            } catch (e: Exception) {
                Logger.error(logTag, "Unable to normalize stored storage URI, keeping original", e)
            }

            // If a broader persisted grant covers the stored URI, use the URI resolved through
            // that grant instead.
            try {
                // This runs before the permission check. The rewritten URI then carries the
                // granted ancestor's tree id, which is what covers() compares for tree URIs.
                findCoveringGrant(result)?.let { result = it }
            } catch (e: Exception) {
                Logger.error(logTag, "Unable to check storage URI grant coverage", e)
            }

            // Persist the canonical form so future reads skip the migration.
            if (result.toString() != stored) {
                try {
                    setString(STORAGE_URI_KEY, result.toString())
                    Logger.debug(logTag, "Migrated stored storage URI to grant-covered canonical form")
                } catch (e: Exception) {
                    Logger.error(logTag, "Unable to re-persist migrated storage URI, will retry", e)
                }
            }

            // Unless skipped, require a persisted read/write permission covering the URI.
            val hasPermission = skipPermissionCheck || context.contentResolver.persistedUriPermissions.any {
                it.isReadPermission && it.isWritePermission && it.uri.covers(result)
            }

            if (!hasPermission) null else result
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Stores [uri] as the storage URI, canonicalized via [normalize] when possible.
     */
    fun setStorageUri(uri: Uri) {
        val canonical = try {
            normalize(uri) ?: uri
        } catch (e: Exception) {
            Logger.error(logTag, "Unable to normalize storage URI on write, storing original", e)
            uri
        }
        setString(STORAGE_URI_KEY, canonical.toString())
    }

    /**
     * Returns `true` when this persisted grant URI covers [candidate]: same authority and,
     * for two tree URIs, the same tree id; otherwise a case-insensitive prefix match.
     */
    private fun Uri.covers(candidate: Uri): Boolean {
        if (authority != candidate.authority) return false
        // When both are tree URIs, only the tree ids are compared, so any document under the
        // granted tree counts as covered.
        if (DocumentsContract.isTreeUri(this) && DocumentsContract.isTreeUri(candidate)) {
            return DocumentsContract.getTreeDocumentId(candidate) ==
                   DocumentsContract.getTreeDocumentId(this)
        }
        // Fallback: the grant URI is a prefix of the candidate (same authority).
        return candidate.toString().lowercase(Locale.ROOT).startsWith(toString().lowercase(Locale.ROOT))
    }

    /**
     * Finds the longest persisted tree grant that is an ancestor of the tree of [uri] and returns
     * [uri]'s document resolved under that grant; `null` when the tree of [uri] is itself granted
     * or no ancestor grant exists.
     */
    private fun findCoveringGrant(uri: Uri): Uri? {
        if (!DocumentsContract.isTreeUri(uri)) return null
        val treeDocId = DocumentsContract.getTreeDocumentId(uri)
        val existingTreeIds = context.contentResolver.persistedUriPermissions
            .asSequence()
            .filter { it.isReadPermission && it.isWritePermission }
            .map { it.uri }
            .filter { DocumentsContract.isTreeUri(it) && it.authority == uri.authority }
            .map { DocumentsContract.getTreeDocumentId(it) }
            .toList()
        // An exact grant on this tree already applies, so no rewrite is needed.
        if (existingTreeIds.any { it == treeDocId }) {
            return null
        }
        // A grant matches only at a path boundary: tree id "primary:" covers "primary:Docs", but
        // "primary:Docs" covers "primary:Docs/A" and not "primary:Docs2". The longest match wins,
        // so "primary:Docs" beats "primary:".
        return existingTreeIds
            .filter { treeId ->
                val prefix = if (treeId.endsWith(":")) treeId else "$treeId/"
                treeDocId.startsWith(prefix)
            }
            .maxByOrNull { it.length }
            ?.let { treeId ->
                val childDocId = try {
                    DocumentsContract.getDocumentId(uri)
                } catch (e: IllegalArgumentException) {
                    treeDocId
                }
                DocumentsContract.buildDocumentUriUsingTree(
                    DocumentsContract.buildTreeDocumentUri(uri.authority, treeId),
                    childDocId,
                )
            }
    }

    fun getMigratedMarkerFile(): File {
        return File(
            File(Environment.getExternalStorageDirectory(), "Kustom"),
            ".${BuildEnv.current().presetVariant.fileExtension}.migrated"
        )
    }

    /**
     * Null uses the folder itself; true adds "editor" and false adds "service". The folder is
     * created when missing.
     */
    fun getCacheFolder(folder: String, serviceOrEditor: Boolean? = null): File {
        return File(context.cacheDir, folder).run {
            if (serviceOrEditor != null) {
                File(this, if (serviceOrEditor) "editor" else "service")
            } else this
        }.apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    /**
     * The app's own folder for [folder] data, one per process (editor or service) so the two never
     * write the same files; created when missing.
     */
    fun getStorageDir(folder: String, editor: Boolean): File {
        return File(File(context.filesDir, folder), if (editor) "editor" else "service").apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    /**
     * Creates the editor's data folders ahead of their first use.
     */
    fun ensureDirectories() {
        for (folder in listOf("generic", "web", "kfiles")) {
            getStorageDir(folder, true)
        }
    }

    fun getMaxBitmapSize(displayContext: Context): Int {
        // Longest side, at least 1080, squared and doubled: 2400 gives 11,520,000, and 800 is
        // raised to 1080, giving 2,332,800.
        val size = DisplayUtils.getLongestSide(displayContext).coerceAtLeast(1080)
        return size * size * 2
    }

    /**
     * Unlike getMaxBitmapSize, no minimum side is applied here.
     */
    fun getDisplayScale(displayContext: Context): Int = DisplayUtils.getLongestSide(displayContext) * 2


    // Get Calendar IDs with caching
    val calendarIds: Array<String>
        get() {
            if (calendarIdsCache == null) {
                // Sorted, so the order does not depend on how the ids were stored.
                calendarIdsCache =
                    getString(CALENDARS_KEY, "").parseStringArray().sortedArray()
            }
            return calendarIdsCache ?: emptyArray()
        }

    fun getLayoutScale(displayContext: Context): Float {
        val screenWidth = DisplayUtils.getScreenWidthDp(displayContext)
        // Width in dp: above 960 gives 4, above 480 gives 3, otherwise 2. Exactly 960 gives 3.
        return if (screenWidth > 960) {
            4.0f
        } else if (screenWidth > 480) {
            3.0f
        } else {
            2.0f
        }
    }

    /**
     * Comma-separated, trimmed, and blanks dropped: " a, ,b" gives {a, b}.
     */
    val playerPackages: HashSet<String>
        get() = getString(PLAYER_KEY, "")
            .split(",")
            .mapNotNull { it.trim().nullIfEmpty() }
            .toHashSet()

    val tapFeedback: TapFeedback
        get() = try {
            // An unknown stored name falls back to VIBRATE; valueOf is case-sensitive.
            TapFeedback.valueOf(getString(TAPFEEDBACK_KEY, "VIBRATE"))
        } catch (e: IllegalArgumentException) {
            TapFeedback.VIBRATE
        }

    /**
     * Synchronized so that concurrent first calls on this instance do not each store a different
     * id.
     */
    @Synchronized
    fun getOrCreateGuid(): String {
        var guid = getString(GUID_KEY, "")
        if (guid.isEmpty()) {
            guid = UUID.randomUUID().toString()
            setString(GUID_KEY, guid)
        }
        return guid
    }

    fun isPackageAllowed(pkgName: String?): Boolean {
        pkgName?.run {
            if (isNotBlank()) {
                val pkgs = playerPackages
                // A non-empty player list is the only source: remote config and receiver mapping
                // are consulted only when it is empty. Null or blank names are never allowed.
                if (pkgs.isNotEmpty()) {
                    return pkgs.contains(pkgName)
                }
                if (RemoteConfigHolder2.getInstance(context).isPackageAllowed(pkgName)) {
                    return true
                }
                val receiverClass = ReceiverMapper.getReceiverClass(context, pkgName)
                if (!receiverClass.isNullOrBlank()) {
                    return true
                }
            }
        }
        return false
    }
}
