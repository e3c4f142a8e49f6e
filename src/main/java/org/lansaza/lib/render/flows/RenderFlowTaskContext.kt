/*
 * Holds the runtime for one render flow task. It resolves task parameters, running formula text
 * through a shared expression parser. It stores local variables in the expression context and
 * writes globals asynchronously on a dedicated scheduler. Each formula evaluation folds the flags,
 * feature flags, fetched global names and requirements it reports into private accumulators, which
 * mergeInto later copies into caller-owned collections. Temp files and global-bound files live
 * under flowStorageDir. Test contexts skip global writes, and both test and preview contexts skip
 * broadcasts.
 */
package org.lansaza.lib.render.flows

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import java.io.File
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import org.apache.commons.lang3.RandomStringUtils
import org.lansaza.lib.AppLogger
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.FeatureFlags
import org.lansaza.lib.KContext
import org.lansaza.lib.content.request.ContentRequestQueue
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.parser.ExpressionContext
import org.lansaza.lib.parser.ExpressionTemplate
import org.lansaza.lib.parser.ParsedExpression
import org.lansaza.lib.preset.validation.PresetRequirements
import org.lansaza.lib.preset.validation.RequirementValidator
import org.lansaza.lib.preset.validation.ValidationRequirementSet
import org.lansaza.lib.render.GlobalsContext
import org.lansaza.lib.render.flows.actions.ActionValue
import org.lansaza.lib.render.flows.actions.ParamValue
import org.lansaza.lib.render.flows.actions.defs.RenderFlowActionSetLocalVar
import flow.params.BaseParam
import flow.params.ParamSpec

public data class RenderFlowTaskContext(
    private val flow: RenderFlow,
    private val globalsContext: GlobalsContext,
    private val kContext: KContext,
    private val task: RenderFlowTask,
    private val expressionContext: ExpressionContext = ExpressionContext(
        kContext,
        ContentFlags(),
        FeatureFlags(),
        null,
        true
    ),
    private val globalsWriteScheduler: Scheduler,
    public val state: FlowState = FlowState(),
    public val flowStorageDir: File,
    public val logger: TaskErrorReporter,
    public val isTestContext: Boolean = false,
    public val isPreviewContext: Boolean = kContext.isPreview
) {

    public val appContext: Context = kContext.context

    /**
     * Cache of raw parsed spec values keyed by spec id, filled by resolveSpec. It is public
     * because the public inline resolveSpec must reach it.
     */
    public val parsedValues: ConcurrentHashMap<String, Any> = ConcurrentHashMap<String, Any>()

    /**
     * Created on first use and shared by evaluate and parseForEditing, each of which calls setText
     * first, so every call replaces the text left by the one before.
     */
    private val parser by lazy {
        ExpressionTemplate(kContext)
    }

    /**
     * These four accumulators are filled by applyFlags and copied out by mergeInto; nothing in
     * this class removes from them.
     */
    private val updateFlags = ContentFlags()
    private val featureFlags = FeatureFlags()
    private val globalNames = mutableSetOf<String>()
    private val validationRequirements = RequirementValidator()
    private val createdFiles = ArrayList<File>()
    /**
     * Set by any applyFlags call, even one whose arguments are all null.
     */
    private var flagsUpdated = false

    /**
     * Returns a copy, so callers cannot change the tracked list and do not see later additions.
     */
    public val createdFileList: List<File>
        get() = createdFiles.toList()

    // Null until flags have been applied at least once
    public val collectedUpdateFlags: ContentFlags?
        get() = if (flagsUpdated) updateFlags else null

    public inline fun <reified T : Any> resolveSpec(spec: ParamSpec<T>, preload: Boolean = false): T {
        // Reuses a cached value when it is a T; otherwise it parses the task's raw param data and
        // caches the result. A cached value of another type is parsed again and overwritten.
        val value = parsedValues[spec.id] as? T ?: spec.parseValue(getParamValue(spec.id)).also {
            parsedValues[spec.id] = it
        }
        // The cache holds the unevaluated text, so formula text is evaluated again on every call.
        if (spec is BaseParam.Text && spec.allowFormula && value is String) {
            logger.debug("Parsing '$value'")
            return evaluate(value, preload).also {
                logger.info("Parsed '$value' => '$it'")
            } as T
        }
        return value
    }

    public fun getParamValue(id: String): String? {
        // Null when the task has no param with this id.
        return task.params[id]?.data
    }

    public fun setGlobal(global: String, value: String) {
        // Logs even in test contexts, where the write itself is skipped.
        setGlobalAsync(global, value)
        logger.debug("Global var $global => ${value.trim()}")
    }

    @SuppressLint("CheckResult")
    private fun setGlobalAsync(global: String, value: String) {
        getTypeName()
        if (isTestContext) return
        // This method returns without waiting for the write on globalsWriteScheduler, so a read
        // straight after setGlobal may still see the old value; failures are only logged.
        Single
            .fromCallable {
                // Names are lowercased on write, e.g. "MyVar" is stored as "myvar".
                globalsContext.setGlobalValue(global.lowercase(), value)
                true
            }
            .subscribeOn(globalsWriteScheduler)
            .observeOn(globalsWriteScheduler)
            .subscribe({ }, {
                AppLogger.warnWithException(
                    getTypeName(),
                    "Unable to set global",
                    it
                )
            })
    }

    public fun hasGlobal(global: String): Boolean {
        return globalsContext.hasGlobal(global)
    }

    /**
     * Reports only names gathered through applyFlags, not names written with setGlobal.
     */
    public fun isGlobalTracked(global: String): Boolean = globalNames.contains(global)

    public fun setGlobalFile(global: String, value: File) {
        setGlobalAsync(global, "file://${value.absolutePath}")
        createdFiles += value
        logger.debug("Global var $global => $value")
    }

    public fun storeLocalVar(
        key: String,
        data: ParamValue<*>,
        storeMode: RenderFlowActionSetLocalVar.StoreMode = RenderFlowActionSetLocalVar.StoreMode.AUTO
    ): String? {
        // Empty stores nothing and returns null; the other cases store and return the same string.
        return when (data) {
            is ActionValue.Empty -> null
            is ActionValue.Text -> {
                // FILE mode writes the text into a new temp file and stores that file's URI
                // instead of the text.
                val value = if (storeMode == RenderFlowActionSetLocalVar.StoreMode.FILE) {
                    val file = createTempFile()
                    file.writeText(data.value)
                    "file://${file.absolutePath}"
                } else {
                    data.value
                }
                setLocalVar(key, value)
                value
            }
            is ActionValue.FilePath -> {
                // TEXT mode replaces the path with the file's contents, so data.value must be an
                // absolute file: URI or the URI or File constructor throws. AUTO and FILE keep the
                // path.
                val value = if (storeMode == RenderFlowActionSetLocalVar.StoreMode.TEXT) {
                    val uri = URI(data.value)
                    File(uri).readText()
                } else {
                    data.value
                }
                setLocalVar(key, value)
                value
            }
        }
    }

    private fun setLocalVar(name: String, value: String) {
        // Stored on the same expression context that evaluate uses.
        expressionContext.setObjectVariable(name, value)
        logger.debug("Local var $name => ${value.trim()}")
    }

    public fun applyFlags(
        updateFlags: ContentFlags?,
        featureFlags: FeatureFlags? = FeatureFlags(),
        globals: Collection<String>? = emptySet(),
        requirements: ValidationRequirementSet? = null
    ) {
        flagsUpdated = true
        // Each non-null argument is merged in; a null argument leaves its accumulator unchanged.
        if (updateFlags != null) {
            this.updateFlags.addAll(updateFlags)
        }
        if (featureFlags != null) {
            this.featureFlags.addAll(featureFlags)
        }
        if (globals != null) {
            globalNames.addAll(globals)
        }
        if (requirements != null) {
            validationRequirements.addRequirements(requirements)
        }
    }

    @PublishedApi
    internal fun evaluate(formula: String, preload: Boolean = false): String {
        parser.setText(formula, expressionContext)
        var result = parser.evaluate(expressionContext, true)
        val updateFlags = expressionContext.flags
        // After evaluation, the formula's flags, listener feature flags, fetched keys and
        // requirements are read back from the expression context and merged into this task's
        // accumulators.
        applyFlags(
            updateFlags,
            expressionContext.listener,
            expressionContext.fetchedKeys?.let { HashSet(it) },
            expressionContext.requirements
        )
        // With preload, a second evaluation runs when the formula touched content text and the
        // request queue already holds URLs for this expression context's id.
        if (preload && updateFlags != null && updateFlags.intersects(ContentFlags.CONTENT_TEXT) &&
            ContentRequestQueue.getUrlsForKey(
                appContext,
                expressionContext.id,
                false
            ).isNotEmpty()
        ) {
            result = parser.evaluate(expressionContext, true)
        }
        // Errors are only logged; the result is returned either way.
        expressionContext.errors?.forEach {
            logger.error(it.toString())
        }
        return result
    }

    public fun parseForEditing(formula: String): ParsedExpression {
        parser.setText(formula, expressionContext)
        return parser.parse(expressionContext)
    }

    /**
     * The name is the task id plus four random letters or digits with a ".task" suffix; these files are not added to
     * createdFiles.
     */
    public fun createTempFile(): File {
        // Creates the storage directory on demand.
        if (!flowStorageDir.exists()) {
            flowStorageDir.mkdirs()
        }
        return File(flowStorageDir, "${task.id}-${RandomStringUtils.randomAlphanumeric(4)}.task").also {
            it.createNewFile()
        }
    }

    public fun clearCreatedFiles() {
        // Only forgets the list; the files stay on disk.
        createdFiles.clear()
    }

    public fun sendIntent(intent: Intent) {
        val extras = intent.extras
        // Bundle.getString returns null for extras that are not Strings, so those show as
        // key=null.
        val extrasDesc = extras?.keySet()?.joinToString(",") {
            "$it=" + extras.getString(it)
        }
        // Variable-send intents log the extension, name and value instead of the full extras list.
        if (intent.action == "org.lansaza.action.SEND_VAR") {
            val ext = intent.getStringExtra("org.lansaza.action.EXT_NAME")
            val name = intent.getStringExtra("org.lansaza.action.VAR_NAME")
            val value = intent.getStringExtra("org.lansaza.action.VAR_VALUE")
            logger.debug("Sending $ext var $name = $value")
        } else {
            logger.debug("Sending broadcast '${intent.action}', extras: $extrasDesc, pkg: ${intent.`package`}")
        }
        // Logging happens in every context, but the broadcast is sent only outside tests and
        // previews.
        if (!isTestContext && !isPreviewContext) {
            appContext.sendBroadcast(intent)
        }
    }

    public fun mergeInto(
        updateFlags: ContentFlags,
        featureFlags: FeatureFlags,
        globals: MutableSet<String>,
        requirements: PresetRequirements
    ) {
        // Copies in the direction from this context to the caller's collections, adding only and
        // never clearing them.
        updateFlags.addAll(this.updateFlags)
        featureFlags.addAll(this.featureFlags)
        globals.addAll(this.globalNames)
        requirements.addRequirements(this.validationRequirements.requirements)
    }

    public fun getZoneId(): String {
        return kContext.time.zone.id
    }

    /**
     * Lists only the constructor properties; parsedValues and the accumulators are left out.
     */
    override fun toString(): String {
        return "RenderFlowTaskContext(flow=$flow, globalsContext=$globalsContext, kContext=$kContext, task=$task, expressionContext=$expressionContext, globalsWriteScheduler=$globalsWriteScheduler, state=$state, flowStorageDir=$flowStorageDir, logger=$logger, isTestContext=$isTestContext, isPreviewContext=$isPreviewContext)"
    }
}
