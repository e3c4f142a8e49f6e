/*
 * Trampoline activity that acts on each intent it receives and then finishes. An intent whose data
 * uri uses the app's data scheme is read as a global-variable change and broadcast to the
 * variant-specific switch action. Any other intent is checked for a stored intent uri extra, which
 * is parsed, stripped of its selector and uri grant flags, and broadcast. onCreate and onNewIntent
 * both route through handleIntent, so a reused instance handles later intents the same way.
 */
package org.lansaza.lib

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.util.Locale
import kotlin.jvm.JvmStatic
import org.lansaza.config.BuildEnv
import org.lansaza.lib.extensions.logTag
import resources.R

/**
 * Proxy shortcut that either handles kustom data uris or broadcasts the intent
 * stored as uri in its extras
 *
 *
 * Provided intent sample:
 *
 *
 *  intent:#Intent;action=android.intent.action.MAIN;launchFlags=0x10000000;component=foo/foo.bar.Activity;end
 */
class KProxyShortcut : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        handleIntent(intent)
        super.onCreate(savedInstanceState)
    }

    override fun onNewIntent(intent: Intent) {
        handleIntent(intent)
    }

    /**
     * Handles the given intent
     */
    private fun handleIntent(srcIntent: Intent) {
        // Only the scheme picks the route; an intent with no data always falls to the stored-uri
        // path, which does nothing when the extra is absent.
        val data = srcIntent.data
        if (data != null && data.scheme == getString(R.string.data_uri_scheme)) {
            handleKustomIntent(srcIntent)
        } else {
            broadcastIntentUri(this, srcIntent)
        }
        finish()
    }

    private fun handleKustomIntent(srcIntent: Intent) {
        Logger.d(logTag(this), "Handling kustom intent ${srcIntent.data}")
        val appVariant = BuildEnv.getInstance().getAppVariant()
        val data = srcIntent.data
        // The host is matched case-insensitively after trimming, so both "GLOBAL" and "g" select
        // the global path; any other host is only logged.
        val host = data?.host?.lowercase(Locale.ROOT)?.trim()
        if ("global" == host || "g" == host) {
            // Path holds the global name followed by its new value
            val globalName =
                data?.pathSegments?.getOrNull(0)?.lowercase(Locale.ROOT)?.trim()
            val globalValue =
                data?.pathSegments?.getOrNull(1)?.lowercase(Locale.ROOT)?.trim()
            // Both segments are lowercased, so a path /Mode/Dark sends name "mode" and value
            // "dark"; a path with a single segment sends nothing.
            if (globalName != null && globalValue != null) {
                Logger.d(logTag(this), "Setting global $globalName to $globalValue")
                val intent = Intent(UpdateReceiver.switchGlobalAction(appVariant))
                intent.putExtra("org.lansaza.extra.GLOBAL_NAME", globalName)
                intent.putExtra("org.lansaza.extra.GLOBAL_VALUE", globalValue)
                sendBroadcast(intent)
            }
        }
    }

    companion object {
        private val TAG: String = Logger.getTag(KProxyShortcut::class.java)
        private const val EXTRA_INTENT_URI = "org.lansaza.lib.extra.INTENT_URI"

        @JvmStatic
        fun broadcastIntentUri(context: Context, intent: Intent) {
            if (intent.hasExtra(EXTRA_INTENT_URI)) {
                val data = intent.getStringExtra(EXTRA_INTENT_URI)
                try {
                    // Parse failures and broadcast errors are caught and logged, so a malformed
                    // stored uri does not propagate out of this method.
                    val targetIntent = Intent.parseUri(data, Intent.URI_INTENT_SCHEME)
                    targetIntent.selector = null
                    targetIntent.flags = targetIntent.flags and (
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                            Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
                        ).inv()
                    context.sendBroadcast(targetIntent)
                } catch (e: Exception) {
                    Logger.e(TAG, "Unable to start intent", e)
                }
            }
        }
    }
}
