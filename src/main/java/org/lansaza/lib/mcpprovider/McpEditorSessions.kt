package org.lansaza.lib.mcpprovider

import android.content.Context
import com.google.gson.JsonElement
import org.lansaza.config.PresetSpace
import org.lansaza.config.BuildEnv
import org.lansaza.feature.icons.IconPack
import org.lansaza.feature.icons.iconify.IconifyRepository
import org.lansaza.http.HttpClientFactory
import org.lansaza.lib.Logger
import org.lansaza.lib.editorsdk.Editor
import org.lansaza.lib.editorsdk.EditorSdkImpl
import org.lansaza.lib.editorsdk.services.Downloader
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.fontpicker.data.FontDataSource
import org.lansaza.lib.fontpicker.data.impl.FontRepositoryImpl
import org.lansaza.lib.presetmanager.PresetManager
import org.lansaza.lib.presetmanager.PresetManager2
import org.lansaza.lib.remoteconfig.ConfigCache
import org.lansaza.lib.remoteconfig.RemoteConfig
import org.lansaza.lib.render.Preset
import app.remoteconfig.ConfigFeatured
import app.presetmanager.request.PresetManagerIOMode
import app.presetmanager.request.PresetManagerLoadRequest

/**
 * Manages the editor session and PresetManager instance used by MCP content provider calls.
 *
 * Also provides accessors for preview rendering:
 * - [getPresetManager] with cached key - returns the instance that manages the active preset
 * - [getCachedKey] - exposes the cached tag so callers can operate on the same instance
 * - [loadJsonPreset] - loads raw preset data via PresetManager load request pipeline
 */
object McpEditorSessions {

    /**
     * These fields are volatile so that a write on one thread is visible on the others.
     */
    @Volatile
    private var presetProvider: ((Context) -> org.lansaza.lib.render.Preset?)? = null

    @Volatile
    private var cachedKey: PresetManager.Companion.PresetManagerTag? = null

    @Volatile
    private var cachedEditor: Editor? = null

    /**
     * This config is shared by the fonts repository and by every JSON preset load request.
     */
    private val defaultConfig = PresetSpace(
        BuildEnv.getVariant(),
        9999
    )

    private fun createDataFetcher(context: Context): Downloader {
        val okHttpClient = HttpClientFactory.getOkHttpClient(context)
        return OkHttpDataFetcher(okHttpClient)
    }

    /**
     * The repository is cached only after a successful creation. A failure returns null and is
     * retried on the next call.
     */
    private var fontsRepository: FontDataSource? = null

    private fun createFontsRepository(): FontDataSource? {
        fontsRepository?.let { return it }

        return try {
            FontRepositoryImpl(defaultConfig, null).also { fontsRepository = it }
        } catch (e: Exception) {
            Logger.error(logTag(), "Failed to create FontsRepository", e)
            null
        }
    }

    private var iconServices: List<IconPack>? = null

    /**
     * The context is used only on first creation, to get the HTTP client. Later calls return the
     * cached list and ignore the context.
     */
    private fun createIconServices(context: Context): List<IconPack>? {
        iconServices?.let { return it }

        return try {
            val okHttpClient = HttpClientFactory.getOkHttpClient(context)
            val remoteConfig = McpRemoteConfig()
            listOf(IconifyRepository(okHttpClient, remoteConfig)).also { iconServices = it }
        } catch (e: Exception) {
            Logger.error(logTag(), "Failed to create icon services", e)
            null
        }
    }

    /**
     * Set a [Preset] provider that customizes how presets are loaded in [obtainEditor].
     * When set, presets are taken from the provider; if it returns null, the default
     * [PresetManager2.createPresetSource] is used.
     */
    fun setPresetProvider(provider: ((Context) -> org.lansaza.lib.render.Preset?)?) {
        presetProvider = provider
    }

    /** Get the current preset provider. */
    fun getPresetProvider(): ((Context) -> org.lansaza.lib.render.Preset?)? = presetProvider

    /** Clear the preset provider so the default PresetManager2 source is used. */
    fun clearPresetProvider() {
        presetProvider = null
    }

    private fun resolvePreset(context: Context): org.lansaza.lib.render.Preset? {
        // Use custom preset provider if set
        presetProvider?.let { provider ->
            val preset = provider(context)
            // If the provider returns null, the default source is used.
            if (preset != null) return preset
        }

        // Fallback to real preset loading via default PresetManager2
        return PresetManager2.createPresetSource(context).preset
    }

    /**
     * Obtain an Editor for the given config.
     */
    fun obtainEditor(context: Context, configId: String?): Editor {
        // A null or empty configId maps to the default service tag.
        val tag = if (configId.isNullOrEmpty()) {
            PresetManager.getDefaultServiceTag()
        } else {
            PresetManager.Companion.PresetManagerTag(configId, true)
        }

        val presetManager = PresetManager.getInstance(context, tag)

        // For the default editor tag, set the preset resolved from the provider or default source
        if (tag.id == PresetManager.getDefaultEditorTag().id) {
            resolvePreset(context)?.let { presetManager.preset = it }
        }

        // Return the cached editor if the tags match.
        val current = cachedEditor
        // Only one editor is cached, keyed by tag id. A different tag replaces it.
        if (current != null && cachedKey?.id == tag.id) {
            return current
        }

        // A null fonts repository or null icon services are passed to the editor as they are.
        val fontsRepo = createFontsRepository()
        val services = createIconServices(context)
        val dataFetcher = createDataFetcher(context)
        val editor = EditorSdkImpl(presetManager, fontsRepo, services, dataFetcher)

        cachedKey = tag
        cachedEditor = editor
        return editor
    }

    /**
     * Reloads the preset of the cached default editor session, then returns the cached
     * editor or null if there is none.
     */
    fun ensureEditor(context: Context): Editor? {
        // This never creates an editor. It returns null until obtainEditor has run, and it reloads
        // the preset only for the default editor tag.
        refreshPreset(context)
        return cachedEditor
    }

    /** Release the editor session. */
    fun releaseEditor() {
        val key = cachedKey ?: return
        // The default tags' PresetManager instances are shared, so only custom-tag instances are
        // cleared.
        if (key.id != PresetManager.getDefaultServiceTag().id &&
            key.id != PresetManager.getDefaultEditorTag().id) {
            PresetManager.clearInstances(key.id)
        }
        cachedKey = null
        cachedEditor = null
    }

    /** Returns the currently active editor for MCP use, if one is set. */
    fun getCurrentEditor(): Editor? {
        return cachedEditor
    }

    /**
     * Returns the PresetManager instance that manages the active preset.
     * This is the instance that backs [getCurrentEditor].
     */
    fun getPresetManager(context: Context): PresetManager? {
        val key = cachedKey ?: return null
        return PresetManager.getInstance(context, key)
    }

    /** Returns the cached tag so callers can operate on the same PresetManager instance. */
    fun getCachedKey(): PresetManager.Companion.PresetManagerTag? {
        return cachedKey
    }

    /**
     * Load a preset from raw JSON data via the PresetManager load request pipeline.
     */
    fun loadJsonPreset(context: Context, jsonData: String) {
        // Does nothing when no session is cached.
        val key = cachedKey ?: return
        val pm = PresetManager.getInstance(context, key)
        // The request always uses defaultConfig, and its render size is forced to 720x360 (a 2:1
        // ratio).
        pm.submitRequest(
            PresetManagerLoadRequest(
                defaultConfig,
                PresetManagerIOMode.JsonDataMode(jsonData),
                { configurePreviewSize(it) }
            )
        )
    }

    /**
     * Configure preview rendering dimensions for JSON preset loads.
     */
    private fun configurePreviewSize(step: org.lansaza.lib.KContext.RenderState.RenderStateBuilder) {
        step.updateSize(PREVIEW_WIDTH, PREVIEW_HEIGHT)
    }

    /**
     * Re-load the current preset when the cached key is the default editor tag.
     */
    fun refreshPreset(context: Context) {
        val key = cachedKey ?: return
        if (key.id == PresetManager.getDefaultEditorTag().id) {
            val pm = PresetManager.getInstance(context, key)
            resolvePreset(context)?.let { pm.preset = it }
        }
    }

    private const val PREVIEW_WIDTH = 720
    private const val PREVIEW_HEIGHT = 360

    /**
     * Minimal RemoteConfig implementation for MCP context.
     */
    private class McpRemoteConfig : RemoteConfig {
        override fun getProcessName(): String = "mcp"
        fun getCache(): ConfigCache {
            // Any caller that needs a config cache fails here.
            throw UnsupportedOperationException("Not available in MCP context")
        }
        override fun getSeed(): String = ""
        /**
         * Every lookup comes back empty, null or disabled, so remote-configured behaviour stays
         * off.
         */
        override fun getJsonElement(key: String): JsonElement? = null
        override fun getConstant(key: String): String? = null
        fun isKeyEnabled(context: Context, key: String): Boolean = false
        override fun isPackageAllowed(pkg: String): Boolean = true
        suspend fun sync() {}
        override fun getConstantList(key: String): Array<String>? = null
        override fun getDecodedList(key: String): Array<String> = arrayOf()
        override fun getFeature(featuredName: String): ConfigFeatured? = null
        override fun getLastUpdated(): Long = 0
    }

    private class OkHttpDataFetcher(private val client: okhttp3.OkHttpClient) : Downloader {
        override suspend fun download(url: String): ByteArray? {
            val request = okhttp3.Request.Builder().url(url).build()
            // execute() blocks the current thread even inside a suspend call. Network errors
            // propagate as exceptions.
            val response = client.newCall(request).execute()
            // A non-2xx status yields null, and so does a missing body.
            return response.use {
                if (response.isSuccessful) {
                    response.body?.bytes()
                } else {
                    null
                }
            }
        }
    }

}
