/*
 * Shows a settings screen that starts or stops a local HTTP server for the remote editor. While
 * the server runs, the screen also lists entries to copy connection instructions or open help.
 * loadSettingEntries builds the list from McpServerManager's running state. The switch's click
 * calls toggleWebserver, or opens the paywall for non-Pro users. toggleWebserver starts or stops
 * the server and the relay service, then calls reloadSettings to rebuild the list. The LAN address
 * comes from getLocalIpAddress, and the token comes from ApiTokenStore in the PREFS_NAME
 * preferences.
 */
package org.lansaza.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import org.lansaza.app.R as AppResources
import org.lansaza.config.BuildEnv
import org.lansaza.config.BillingConfig
import org.lansaza.config.DebugSettings
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.appsettings.data.AppSettingsEntryType
import org.lansaza.lib.extensions.showToast
import org.lansaza.lib.utils.setupToolbar
import org.lansaza.lib.mcpcore.ApiContext
import org.lansaza.lib.mcpcore.ApiTokenStore
import org.lansaza.lib.mcpcore.AppMetadata
import org.lansaza.lib.mcphttp.McpHttpServer
import org.lansaza.lib.mcphttp.relay.RelaySessionStore
import org.lansaza.lib.mcphttp.relay.RemoteEditorService
import org.lansaza.lib.mcpprovider.McpEditorSessions
import session.RelayMcpSession

class RemoteEditorSettingsActivity : BaseSettingsActivity() {

    override val analyticsName = "settings_remote_editor"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(getString(AppResources.string.settings_remote_editor))
    }

    /**
     * Reads the running state once. The URL and help entries appear only when the server runs and
     * an address is found; otherwise only the switch is shown.
     */
    override suspend fun loadSettingEntries(): List<AppSettingsEntry> {
        val entries = mutableListOf<AppSettingsEntry>()
        val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val isRunning = McpServerManager.isRunning

        entries += AppSettingsEntry.create("local_webserver", AppSettingsEntryType.SETTINGS_SWITCH) {
            val entry = this
            entry.titleRes = AppResources.string.settings_local_webserver
            entry.textPrefixRes = AppResources.string.settings_local_webserver_desc
            entry.iconDrawableRes = AppResources.drawable.ic_global
            entry.value = isRunning
            entry.textSuffix = ""
            // Non-Pro users are sent to the paywall, and the server is left as it is.
            entry.clickCallback = {
                if (!BillingConfig[applicationContext].isPro) {
                    openPayWall()
                } else {
                    toggleWebserver()
                }
            }
        }

        if (isRunning) {
            val ip = getLocalIpAddress()
            if (ip != null) {
                // The token is read from the same preference file that toggleWebserver passes to
                // McpHttpServer.
                val token = ApiTokenStore.getToken(prefs)
                val baseUrl = "http://$ip:$DEFAULT_PORT"
                // Built by plain string templating with DEFAULT_PORT, so the token appears in the
                // text exactly as it is stored.
                val instructions = "Follow instructions at $baseUrl/llm.txt?t=$token"
                entries += AppSettingsEntry.create("local_webserver_url", AppSettingsEntryType.SETTINGS_OPTION) {
            val entry = this
                    entry.titleRes = AppResources.string.settings_local_webserver_url
                    entry.value = instructions
                    entry.iconDrawableRes = AppResources.drawable.ic_action_copy
                    // Copies the same instructions string that is shown as the entry's value. If
                    // no clipboard manager is available, only the copy is skipped; the toast still
                    // shows.
                    entry.clickCallback = {
                        val clipboard = applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                        clipboard?.setPrimaryClip(ClipData.newPlainText("Widgetry LLM instructions", instructions))
                        showToast(applicationContext, getString(AppResources.string.settings_local_webserver_url_copied))
                    }
                }
                entries += AppSettingsEntry.create("local_webserver_help", AppSettingsEntryType.SETTINGS_OPTION) {
            val entry = this
                    entry.titleRes = AppResources.string.settings_remote_editor_connect
                    entry.textPrefixRes = AppResources.string.settings_remote_editor_connect_desc
                    entry.iconDrawableRes = AppResources.drawable.ic_help
                    // Here the token and ip go in as query parameters through Uri.Builder, which
                    // encodes them, unlike in the instructions text.
                    entry.clickCallback = {
                        val uri = Uri.parse(DOCS_URL).buildUpon()
                            .appendQueryParameter("token", token)
                            .appendQueryParameter("ip", ip)
                            .build()
                        startActivity(Intent(Intent.ACTION_VIEW, uri))
                    }
                }
            }
        }
        return entries
    }

    private fun getLocalIpAddress(): String? {
        // A set address (loopback for runs) is used as it is.
        DebugSettings.get(this).remoteEditorAddress.ifEmpty { null }?.let { return it }
        // Any exception while enumerating interfaces yields null, the same result as finding no
        // usable address.
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            if(interfaces!= null) {
                // Takes the first IPv4, non-loopback address across all interfaces that are up and
                // not loopback, in the order the system lists them.
                return interfaces.asSequence()
                    .filter { isUsableInterface(it) }
                    .flatMap { getInterfaceAddresses(it) }
                    .find { it is Inet4Address && !it.isLoopbackAddress }
                    ?.hostAddress
            }
        } catch (_: Exception) {
            // Ignore
        }
        return null
    }

    private fun isUsableInterface(networkInterface: NetworkInterface) =
        networkInterface.isUp && !networkInterface.isLoopback

    private fun getInterfaceAddresses(networkInterface: NetworkInterface): Sequence<InetAddress> =
        networkInterface.inetAddresses.asSequence()

    /**
     * Stopping needs no address. Starting needs one; without it, only the no-Wi-Fi toast is shown
     * and nothing starts. In both cases the list is then reloaded, so the switch and URL entries
     * follow the new state.
     */
    private fun toggleWebserver() {
        if (McpServerManager.isRunning) {
            McpServerManager.stop()
            RemoteEditorService.stop(this)
            showToast(applicationContext, getString(AppResources.string.settings_local_webserver_stopped))
        } else {
            val ip = getLocalIpAddress()
            if (ip != null) {
                val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                // The app's metadata (widgets, wallpaper or lock screen) comes from the build.
                val server =
                    McpHttpServer(
                        DEFAULT_PORT,
                        prefs,
                        { resolveEditor() },
                        AppMetadata.provide(),
                        ApiContext(BuildEnv.isDebug(), BuildEnv.isExperimental()),
                        RelayMcpSession(),
                    )
                // resolveEditor is passed as a lambda, so the editor is looked up when the server
                // invokes it rather than when the server is built.
                McpServerManager.start(server, ip)
                // With the relay on, its service also serves the editor through the backend.
                if (DebugSettings.get(this).isRelayEnabled) {
                    // The relay's enabled flag is stored in RemoteEditorService's own preference
                    // file and is set before the service starts.
                    RelaySessionStore.setEnabled(getSharedPreferences(RemoteEditorService.PREFS_NAME, Context.MODE_PRIVATE), true)
                    RemoteEditorService.startSafely(this)
                }
                showToast(applicationContext, getString(AppResources.string.settings_local_webserver_started))
            } else {
                showToast(applicationContext, getString(AppResources.string.settings_ai_editor_no_wifi))
            }
        }
        reloadSettings()
    }

    /**
     * Uses the editor from ensureEditor when there is one, and otherwise obtains one named
     * default_editor.
     */
    private fun resolveEditor() =
        McpEditorSessions.ensureEditor(applicationContext)
            ?: McpEditorSessions.obtainEditor(applicationContext, "default_editor")

    companion object {
        // Used both to start the server and in the instructions URL, so the two always match.
        private const val DEFAULT_PORT = 8080
        private const val PREFS_NAME = "mcp_api_prefs"
        private const val DOCS_URL = "https://docs.widgetry.example/docs/developers/connect/"
    }
}
