/*
 * Exposes the editor to outside clients through a ContentProvider, where a single call() switches
 * on a verb string and answers with Bundles built by ResponseBundler. Session verbs (connect,
 * disconnect, getStatus) go through McpEditorSessions. Editor work (batch, renderToFile and any
 * unlisted verb) first gets an editor from ensureEditor and then runs it on the main looper
 * through runOnMainThread, which blocks the binder thread until the work finishes or 10 seconds
 * pass. renderToFile writes one fixed JPEG file into the cache directory and returns a content URI
 * for it. openFile serves that URI read-only after resolveRenderFile confines it to that
 * directory.
 */
package org.lansaza.lib.mcpprovider

import android.appwidget.AppWidgetManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import app.editor.model.EditorResult
import com.google.gson.Gson
import com.google.gson.JsonParser
import session.SessionStatus
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.lansaza.config.BuildEnv
import org.lansaza.lib.editorsdk.Editor
import org.lansaza.lib.mcpcore.ActionBatchExecutor
import org.lansaza.lib.mcpcore.ActionBatchResponse
import org.lansaza.lib.mcpcore.ActionOp
import org.lansaza.lib.mcpcore.ActivityLog
import org.lansaza.lib.mcpcore.AgentPromptBuilder
import org.lansaza.lib.mcpcore.ApiContext
import org.lansaza.lib.mcpcore.AppMetadata
import org.lansaza.lib.mcpcore.ClockTemplates

/**
 * ContentProvider used by external MCP clients to drive the editor via a single
 * generic `call()` entry point.
 *
 * Calling convention:
 * - `call(method, arg, extras)`: `method` is a short verb (connect, batch, renderToFile, …).
 *   `arg` carries the primary string param when the verb needs one (e.g. a JSON payload).
 *   `extras` may carry any additional typed params.
 *
 * Render round-trip:
 * - `call("renderToFile", ...)` writes JPEG bytes to a per-cache-dir file under
 *   `cacheDir/mcp_render/render.jpg` and returns its `content://` URI in the data trailer.
 * - A client `ContentResolver.openInputStream(uri)` call routes to [openFile] which serves
 *   only files directly inside that directory — no free-form path construction.
 *
 * Batch operations:
 * - `call("batch", arg=operationsJson)` (or `extras["operations"]` when `arg` is null) parses
 *   a JSON array of [ActionOp] objects and executes them via [ActionBatchExecutor].
 *
 * Activity logging:
 * - Most dispatched methods are logged via [ActivityLog].
 */
class McpProvider : ContentProvider() {

    companion object {
        private const val RENDER_PATH_SEGMENT = "render"
        private const val CACHE_DIR_NAME = "mcp_render"
        private const val RENDER_FILE_NAME = "render.jpg"

        /**
         * The authority is the package name plus a fixed suffix, so every app embedding this
         * provider gets a distinct authority; renderToFile builds its returned URI from this
         * value.
         */
        fun getEditorAuthority(context: Context): String =
            context.packageName + ".mcpeditor"

        /**
         * Volatile so that a replacement assigned from another thread is seen by the binder
         * threads that read it in getDocs.
         */
        @Volatile
        var appMetadata: AppMetadata = AppMetadata.Presets.provide()
    }

    /**
     * Bound to the main looper; runOnMainThread posts editor work here whenever call() runs on any
     * other thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val gson = Gson()

    /** The editor session of [tag] (McpEditorSessions holds one at a time). */
    private fun connectSession(context: Context, tag: String?): SessionStatus {
        // The editor returned here is discarded; the status is then read back from the session
        // cache, so it reflects whatever McpEditorSessions kept.
        McpEditorSessions.obtainEditor(context, tag)
        return sessionStatus(context)
    }
    private fun sessionStatus(context: Context): SessionStatus {
        // connected is true exactly when a cached key exists, and an empty preset title is
        // reported as null, so callers only need to check for null.
        val tag = McpEditorSessions.getCachedKey()
        val presetName = McpEditorSessions.getPresetManager(context)?.preset?.getPresetInfo()?.title
        return SessionStatus(tag != null, tag?.id, presetName?.ifEmpty { null })
    }
    /**
     * Called from call() only inside runOnMainThread.
     */
    private fun disconnectSession() = McpEditorSessions.releaseEditor()
    /**
     * runBlocking suspends nothing outward; it blocks the current thread, which is the main looper
     * when called from call(), until the batch completes.
     */
    private fun runBatch(editor: Editor, ops: List<ActionOp>, apiContext: ApiContext): ActionBatchResponse =
        runBlocking { ActionBatchExecutor.executeBatch(editor, ops, policy = apiContext) }

    /**
     * Blocks the same way as runBatch; the quality value is passed through unchanged, and its
     * default comes from call().
     */
    private fun renderImage(editor: Editor, quality: Int): EditorResult<ByteArray> =
        runBlocking { editor.renderJpeg(quality) }

    private fun invokeEditorMethod(editor: Editor, method: String, extras: Bundle?): Bundle =
        McpRequestHandler.dispatch(editor, method, extras)

    /**
     * Dispatches a launcher pin request for this package's widget provider whose minimum
     * size is closest to 240x120 dp. Debug-only; caller is expected to gate on
     * `BuildEnv.isDebug()`. Returns a `(success, message)` pair.
     */
    private fun requestPinWidget(context: Context): Pair<Boolean, String> {
        // Each early return yields false plus a reason, which call() turns into a PIN_FAILED error
        // without throwing.
        val manager = AppWidgetManager.getInstance(context)
            ?: return false to "AppWidgetManager unavailable"
        if (!manager.isRequestPinAppWidgetSupported) {
            return false to "Launcher does not support requestPinAppWidget"
        }
        // minWidth and minHeight are in pixels, so dividing by density converts them to dp before
        // comparing with the 240x120 target.
        val density = context.resources.displayMetrics.density
        val targetW = 240
        val targetH = 120
        val pkg = context.packageName
        val candidates = manager.getInstalledProvidersForPackage(pkg, null)
        // The score is the Manhattan distance in dp, and the lowest score wins, with ties going to
        // the first provider listed. Example: at density 2.0, minWidth 500 px and minHeight 220 px
        // give 250x110 dp and a score of 10 + 10 = 20.
        val chosen = candidates.minByOrNull { info ->
            val w = (info.minWidth / density).toInt()
            val h = (info.minHeight / density).toInt()
            kotlin.math.abs(w - targetW) + kotlin.math.abs(h - targetH)
        } ?: return false to "No widget provider found for $pkg"
        val provider = chosen.provider
            ?: return false to "No widget provider found for $pkg"
        return try {
            // A true result only means the launcher accepted the request; the user may still
            // decline the pin.
            val accepted = manager.requestPinAppWidget(provider, null, null)
            if (accepted) true to "Pin request dispatched for ${provider.flattenToShortString()}"
            else false to "Launcher rejected pin request"
        } catch (e: Exception) {
            false to "requestPinAppWidget threw: ${e.message}"
        }
    }

    /**
     * Resolves an incoming [Uri] to a [File] under `cacheDir/mcp_render/`. Only accepts
     * `/render/<name>` shapes with `<name>` free of path separators, to rule out any
     * path-traversal attempts.
     */
    private fun resolveRenderFile(uri: Uri): File? {
        val ctx = context ?: return null
        val segments = uri.pathSegments
        if (segments.size != 2 || segments[0] != RENDER_PATH_SEGMENT) return null
        val name = segments[1]
        if (name.isEmpty() || name.contains('/') || name.contains('\\')) return null

        // canonicalFile resolves "..", "." and symbolic links on both sides, so the parent
        // comparison below checks real locations. A name such as ".." resolves to the cache
        // directory itself, whose parent is not baseDir, and is rejected.
        val baseDir = File(ctx.cacheDir, CACHE_DIR_NAME).canonicalFile
        val candidate = File(baseDir, name).canonicalFile
        // Requires a direct child of baseDir, so nested files are never served even if they exist.
        if (candidate.parentFile != baseDir) return null
        return candidate
    }

    private fun <T> runOnMainThread(block: () -> T): T {
        // Running inline when already on the main thread avoids posting to the same looper and
        // then waiting on it, which would never finish.
        if (Looper.myLooper() === Looper.getMainLooper()) {
            return block()
        }
        val latch = CountDownLatch(1)
        // These locals are written on the main thread and read here after await; the latch
        // countdown orders those writes before the reads.
        var result: T? = null
        var error: Throwable? = null
        mainHandler.post {
            try {
                result = block()
            } catch (t: Throwable) {
                error = t
            } finally {
                latch.countDown()
            }
        }
        // On timeout the posted block is not cancelled and may still run later, but its result is
        // dropped; the caller gets an IllegalStateException instead.
        if (!latch.await(10, TimeUnit.SECONDS)) {
            throw IllegalStateException("Main thread work did not finish within 10 seconds")
        }
        // Rethrows the original throwable from the block on the calling thread, so call() sees the
        // same exception the editor work raised.
        error?.let { throw it }
        // The cast is unchecked because result is nullable; a block that legitimately returns null
        // yields null here.
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /**
     * No setup happens at creation; sessions are created lazily by connect or ensureEditor.
     */
    override fun onCreate(): Boolean = true

    /**
     * The MIME type depends only on the URI shape, so a well-formed render URI reports image/jpeg
     * even before any render file exists.
     */
    override fun getType(uri: Uri): String? {
        val segments = uri.pathSegments
        return if (segments.size == 2 && segments[0] == RENDER_PATH_SEGMENT) "image/jpeg" else null
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    /**
     * Besides exact "r", every mode, including "rw" or "w", returns null rather than throwing.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        // Only read-only access is served.
        if (mode != "r") return null
        val file = resolveRenderFile(uri) ?: return null
        // A URI that passes resolution but has no file yet, because nothing was rendered, throws
        // so that the client's openInputStream fails with a clear message.
        if (!file.exists()) throw FileNotFoundException("No render available: $uri")
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        // Computed once per call and passed to ActivityLog by most branches as the set of
        // parameter names received.
        val extraKeys = ResponseBundler.joinKeys(extras)

        return when (method) {
            "connect" -> {
                val ctx = context
                    ?: return ResponseBundler.errorBundle("NO_CONTEXT", "Provider context unavailable")
                // The extras value takes precedence, and arg is parsed as a JSON object only when
                // extras has no "tag". Malformed JSON, or JSON that is not an object, gives a null
                // tag rather than an error.
                val tag = extras?.getString("tag")
                    ?: arg?.let {
                        try {
                            JsonParser.parseString(it).asJsonObject["tag"]?.asString
                        } catch (e: Exception) {
                            null
                        }
                    }
                val status = runOnMainThread { connectSession(ctx, tag) }
                // The fallback text "Connected" appears when the session cache holds no key after
                // obtainEditor.
                val msg = if (status.connected) {
                    if (status.presetName != null) "Connected to ${status.tag}, preset: ${status.presetName}"
                    else "Connected to ${status.tag}, no preset loaded"
                } else "Connected"
                ActivityLog.record("connect", extraKeys, true, "tag=${status.tag}")
                ResponseBundler.dataBundle(msg)
            }

            "disconnect" -> {
                runOnMainThread { disconnectSession() }
                // Disconnect always reports success, even if no session was open.
                ActivityLog.record("disconnect", "", true, "")
                ResponseBundler.dataBundle("Disconnected")
            }

            "getStatus" -> {
                val ctx = context
                    ?: return ResponseBundler.errorBundle("NO_CONTEXT", "Provider context unavailable")
                // The status is read on the calling thread, without switching to the main thread.
                val status = sessionStatus(ctx)
                ResponseBundler.dataBundle(gson.toJson(status))
            }

            "getDocs" -> {
                val lang = extras?.getString("lang")
                // A missing "lang" is passed as null to the prompt builder.
                ResponseBundler.dataBundle(AgentPromptBuilder.buildSystemPrompt(appMetadata, lang))
            }

            "pinWidget" -> {
                // Outside debug builds, the request is refused before any context or widget lookup
                // and is not written to the activity log.
                if (!BuildEnv.isDebug()) {
                    ResponseBundler.errorBundle(
                        "NOT_AVAILABLE",
                        "pinWidget is debug-only",
                    )
                } else {
                    val ctx = context
                    if (ctx == null) {
                        ResponseBundler.errorBundle("NO_CONTEXT", "Provider context unavailable")
                    } else {
                        val (ok, msg) = requestPinWidget(ctx)
                        ActivityLog.record("pinWidget", extraKeys, ok, msg)
                        if (ok) ResponseBundler.dataBundle(msg)
                        else ResponseBundler.errorBundle("PIN_FAILED", msg)
                    }
                }
            }

            "getOpenApi" -> {
                // Always uses the default ApiContext, unlike batch, which derives its flags from
                // BuildEnv.
                val apiCtx = ApiContext.default()
                ResponseBundler.dataBundle(AgentPromptBuilder.buildOpenApiJson("", apiCtx))
            }

            "getExamples" -> {
                val all = ClockTemplates.INSTANCE.getTemplates()
                ResponseBundler.dataBundle(gson.toJson(mapOf("data" to all)))
            }

            "batch" -> {
                // A null context and a failed ensureEditor both end up as NO_SESSION.
                val editor = context?.let { McpEditorSessions.ensureEditor(it) }
                if (editor == null) {
                    return ResponseBundler.errorBundle("NO_SESSION", "Not connected")
                }
                // arg wins over extras["operations"]; when both are absent, MISSING_PARAM is
                // returned.
                val opsJson = arg ?: extras?.getString("operations")
                    ?: return ResponseBundler.errorBundle("MISSING_PARAM", "operations required")
                val operations = try {
                    // Gson returns null for empty input and throws on anything that is not a JSON
                    // array of ActionOp; both cases are reported as INVALID_PARAM.
                    gson.fromJson(opsJson, Array<ActionOp>::class.java)?.toList()
                } catch (e: Exception) {
                    null
                } ?: return ResponseBundler.errorBundle("INVALID_PARAM", "operations must be a JSON array")
                // The flags come from the build, so debug-only or experimental operations are
                // allowed only in matching builds.
                val apiCtx = ApiContext(
                    debugEnabled = BuildEnv.isDebug(),
                    experimentalEnabled = BuildEnv.isExperimental(),
                )
                // The batch result is serialized whole as the data payload, and this branch writes
                // no ActivityLog entry.
                val batchResponse = runOnMainThread { runBatch(editor, operations, apiCtx) }
                ResponseBundler.dataBundle(gson.toJson(batchResponse))
            }

            "renderToFile" -> {
                val editor = context?.let { McpEditorSessions.ensureEditor(it) }
                if (editor == null) {
                    return ResponseBundler.errorBundle(
                        "NO_SESSION",
                        "Not connected. Call 'connect' first.",
                    )
                }
                // Accept quality from extras (as a string or an int), or from arg as a
                // JSON object carrying a "quality" field
                val qualityStr = extras?.getString("quality")
                    ?: if (extras?.containsKey("quality") == true) extras.getInt("quality").toString()
                    else null
                    ?: if (arg != null) {
                        // Only reached when extras supplies no quality. A JSON number field also
                        // reads through asString, so {"quality": 75} yields "75".
                        arg.let {
                            try {
                                JsonParser.parseString(it)
                                    .asJsonObject["quality"]?.asString
                            } catch (e: Exception) {
                                null
                            }
                        }
                    } else null
                // Parsing as double first accepts fractional input. Example: "85.7" becomes 85.7,
                // then 85. A missing or unparseable value falls back to 90.
                val quality = qualityStr?.toDoubleOrNull()?.toInt() ?: 90
                when (val result = runOnMainThread { renderImage(editor, quality) }) {
                    is EditorResult.Error -> {
                        ActivityLog.record("renderToFile", extraKeys, false, result.code.name)
                        ResponseBundler.errorBundle(result.code.name, result.message)
                    }
                    is EditorResult.Success -> {
                        val bytes = result.data
                        val cacheDir = context!!.cacheDir
                        val renderDir = File(cacheDir, CACHE_DIR_NAME)
                        // mkdirs is harmless if the directory already exists. Each render
                        // overwrites the same file name, so only the latest render can be served.
                        renderDir.mkdirs()
                        val target = File(renderDir, RENDER_FILE_NAME)
                        // Locking on the provider instance keeps two concurrent renders from
                        // writing the same temp file at once.
                        synchronized(this) {
                            val tmp = File(renderDir, "$RENDER_FILE_NAME.tmp")
                            FileOutputStream(tmp).use { out ->
                                out.write(bytes)
                                out.flush()
                            }
                            // Writing to a temp file and then renaming keeps openFile from serving
                            // a half-written JPEG while the rename succeeds.
                            if (!tmp.renameTo(target)) {
                                // Fall back to copying when the rename fails.
                                tmp.copyTo(target, overwrite = true)
                                tmp.delete()
                            }
                        }
                        // This URI has exactly the /render/<name> shape that resolveRenderFile and
                        // getType accept.
                        val uri = "content://${getEditorAuthority(context!!)}/$RENDER_PATH_SEGMENT/$RENDER_FILE_NAME"
                        ActivityLog.record("renderToFile", extraKeys, true, "bytes=${bytes.size}")
                        ResponseBundler.dataBundle(gson.toJson(mapOf("uri" to uri, "bytes" to bytes.size)))
                    }
                }
            }

            else -> {
                // Any other method is forwarded to McpRequestHandler together with extras.
                // A positional `arg` (if any) is copied into extras under "_arg".
                val editor = context?.let { McpEditorSessions.ensureEditor(it) }
                if (editor == null) {
                    ActivityLog.record(method, extraKeys, false, "NO_SESSION")
                    return ResponseBundler.errorBundle("NO_SESSION", "Not connected. Call 'connect' first.")
                }

                // When extras is non-null, "_arg" is put into the caller's Bundle itself;
                // otherwise a fresh Bundle carries it.
                val forwarded = if (arg != null) (extras ?: Bundle()).apply { putString("_arg", arg) } else extras
                val response = runOnMainThread { invokeEditorMethod(editor, method, forwarded) }

                val success = response.getBoolean("success", false)
                // Logs the data on success and the error code on failure, truncated to 100
                // characters; the response Bundle itself is returned unchanged.
                val message = (if (success) response.getString("data", "") else response.getString("error_code", "")) ?: ""
                ActivityLog.record(method, extraKeys, success, message.take(100))
                response
            }
        }
    }
}
