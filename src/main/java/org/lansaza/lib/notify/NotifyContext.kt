/*
 * Renders a loaded preset into a notification for one notification id, and also serves as the
 * render context that modules query for time, location, files and brokers. Until loadPreset runs,
 * updateNotification returns the courtesy notification built in init, which carries remove,
 * customize and info actions. After that, updateNotification merges incoming content flags into
 * the pending set. updateViews then redraws only when needed: it lays the root layout out into a
 * bitmap, wraps the bitmap in RemoteViews and redraws the small icon. One Notification.Builder is
 * reused by both paths, so each build overwrites the settings of the one before.
 */
package org.lansaza.lib.notify

import android.app.Notification
import android.app.NotificationChannel
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import java.io.IOException
import org.joda.time.DateTime
import kotlin.math.max
import org.lansaza.lib.AppSettings
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.FileResourceLoader
import org.lansaza.lib.KContext
import org.lansaza.lib.KEnv
import org.lansaza.lib.KFile
import org.lansaza.lib.KLog
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.BaseBroker
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.LocationBroker
import org.lansaza.lib.caching.KFileCache
import org.lansaza.lib.extensions.argbColor
import org.lansaza.lib.extensions.dpToPx
import org.lansaza.lib.extensions.isSameSize
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.setActionsCompat
import org.lansaza.lib.extensions.setColorizedCompat
import org.lansaza.lib.extensions.setContentViewCompat
import org.lansaza.lib.extensions.toPendingIntent
import org.lansaza.lib.inject.AppContext
import org.lansaza.lib.location.LocationData
import org.lansaza.lib.options.NotifyIcon
import org.lansaza.lib.options.NotifyStyle
import org.lansaza.lib.render.GlobalsContext
import org.lansaza.lib.render.Preset
import org.lansaza.lib.render.PresetStyle
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.RootLayerModule
import org.lansaza.lib.utils.ScreenUtils
import org.lansaza.lib.widget.RemoteViewsContext
import org.lansaza.notification.engine.R

/**
 * iconSize is in dp. On Android O and later, channel must be non-null, because the builder is
 * created from its id.
 */
class NotifyContext(
    @AppContext context: Context,
    private val notificationId: Int,
    private val channel: NotificationChannel?,
    iconSize: Int = 24
) : RemoteViewsContext(context) {

    /**
     * Holds width, height, scale and variant for rendering. Its variant id is set to
     * notificationId in init.
     */
    private val renderInfo = KContext.RenderState()
    /**
     * On O and later, channel!! throws when no channel was passed.
     */
    private val notificationBuilder = if (KEnv.at(Build.VERSION_CODES.O)) {
        Notification.Builder(appContext, channel!!.id)
    } else {
        Notification.Builder(appContext)
    }
    private val iconBuilder = NotifyIconBuilder(this)

    /**
     * Converted from dp to pixels once. The icon bitmap is square at this size.
     */
    private val iconSizePx = iconSize.dpToPx().toInt()

    /**
     * pendingState is replaced by a new DateTime at the start of each updateNotification and is
     * what getTime reports. markTimeChanges receives both values to derive time-based flags.
     */
    private var pendingState = DateTime()
    private var cachedState = DateTime()

    private var notification: Notification
    private var enabled: Boolean = false
    /**
     * Starts with all flags, so the first pass draws everything. Flags build up here until
     * updateViews consumes them.
     */
    private var updateFlags: ContentFlags = ContentFlags().addAll(ContentFlags.ALL)
    private var renderedBitmap: Bitmap? = null
    private var remoteViews: RemoteViews? = null
    private var iconBitmap: Bitmap? = null
    private var icon: Icon? = null
    private var preset: Preset? = null
    private var fileManager: FileResourceLoader? = null
    /** The root module's last change drawn into [remoteViews]. */
    private var drawnModified = 0L

    /**
     * The property initializers above run first, so notificationBuilder already exists when the
     * courtesy notification is built.
     */
    init {
        notification = buildCourtesyNotification()
        renderInfo.setVariantId(notificationId)
    }

    /**
     * A custom expression reads notify_icon_text from the root module. Without a preset this gives
     * an empty string.
     */
    private val resolveIconText: String
        get() = if (resolveNotifyIcon().hasCustomExpression) {
            rootModule?.getString("notify_icon_text").orEmpty()
        } else {
            resolveNotifyIcon().getDefaultText()
        }

    private val resolveIconLineSpacing: Float
        get() = rootModule?.getFloat("notify_icon_line_spacing") ?: 0f

    private val resolveIconPadding: Float
        get() = rootModule?.getFloat("notify_icon_pad") ?: 0f

    /**
     * Only kfile URLs are loaded through the file manager. Any other value, a missing loader or a
     * null load result falls back to Typeface.DEFAULT.
     */
    private val resolveIconTypeface: Typeface
        get() = if (resolveNotifyIcon().hasCustomTypeface) {
            rootModule?.getString("notify_icon_font").orEmpty().let {
                if (KFile.isKfileUrl(it)) {
                    getFileManager()?.loadTypeface(KFile.Builder(it).build()) ?: Typeface.DEFAULT
                } else {
                    Typeface.DEFAULT
                }
            }
        } else {
            resolveNotifyIcon().getDefaultTypeface(appContext)
        }

    /**
     * Falls back to FULL_NORMAL when there is no preset or the value is absent.
     */
    private val resolveNotifyStyle: NotifyStyle
        get() = rootModule?.getEnum(NotifyStyle::class.java, "notify_style")
            ?: NotifyStyle.FULL_NORMAL

    private val rootModule: RootLayerModule?
        get() = preset?.getRootModule()

    /**
     * The content intent opens the editor. setContentViewCompat(null) keeps the standard layout,
     * so the text shows instead of a render.
     */
    private fun buildCourtesyNotification(): Notification {
        val description = appContext.getString(R.string.notification_courtesy_description)
        val builder = notificationBuilder
            .setVisibility(Notification.VISIBILITY_SECRET)
            .setContentTitle(appContext.getString(R.string.notification_courtesy_title))
            .setContentText(description)
            .setContentIntent(
                createEditorIntent()
                    .toPendingIntent(appContext)
            )
            .setStyle(
                Notification.BigTextStyle()
                    .bigText(description)
            )
            .setSmallIcon(Icon.createWithResource(appContext, R.drawable.ic_logo))
            .setCategory(Notification.CATEGORY_SERVICE)

        builder.setContentViewCompat(null)
        builder.setActionsCompat(createActions())
        return builder.build()
    }

    /**
     * Bitmap.createBitmap rejects zero sizes, so each side is at least 1. For example, a 0x0
     * render state gives a 1x1 bitmap.
     */
    private fun createEmptyBitmap(): Bitmap {
        return Bitmap.createBitmap(
            max(1, renderInfo.getWidth()),
            max(1, renderInfo.getHeight()),
            Bitmap.Config.ARGB_8888
        )
    }

    /** Updates the [RemoteViews].
     * @return Boolean true if an update was performed
     */
    private fun updateViews(): Boolean {
        // Callers must check hasPreset first; updateNotification does this.
        val preset = preset!!
        // Adds time-based flags to the pending set before the redraw check reads it.
        updateFlags.markTimeChanges(appContext, preset.getUpdateFlags(), pendingState, cachedState)
        // When the size still matches, the previous bitmap is reused and erased instead of
        // allocated again.
        val sizeChanged = !renderedBitmap.isSameSize(renderInfo.getWidth(), renderInfo.getHeight())
        // Redraws when nothing has been rendered yet, when the size changed, or when the pending
        // flags overlap the flags the preset listens to.
        // Also redraws when a module changed since the last pass (a global it uses was set)
        if (remoteViews == null || icon == null || sizeChanged || preset.getUpdateFlags().intersects(updateFlags)
            || preset.getRootModule().lastModified() != drawnModified) {
            // Start time for the elapsed value logged below.
            val start = System.currentTimeMillis()
            val bitmap = if (sizeChanged) createEmptyBitmap() else renderedBitmap!!
            val rootModule = preset.getRootModule()
            // The copy goes to update, and then exactly those flags are removed from the pending
            // set. The copy stays intact for updateIcon and the log line.
            val updateFlags = ContentFlags().addAll(this.updateFlags)
            rootModule.update(updateFlags)
            this.updateFlags.removeAll(updateFlags)
            // The reused bitmap still holds the last frame, so it is cleared to the background
            // first.
            bitmap.eraseColor(resolveBackgroundColor())
            // A View must be measured, then laid out, then drawn. EXACTLY specs force the layout
            // to the bitmap's size before it is drawn onto a canvas backed by that bitmap.
            rootModule.rootLayout.apply { measure(View.MeasureSpec.makeMeasureSpec(bitmap.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(bitmap.height, View.MeasureSpec.EXACTLY)); layout(0, 0, bitmap.width, bitmap.height) }.draw(Canvas(bitmap))

            val remoteViews = createRemoteViews(bitmap, resolveRootValue())
            applyTouchAreas(rootModule, remoteViews)

            // The icon sees the same consumed flags as the root module.
            updateIcon(updateFlags)

            renderedBitmap = bitmap
            this.remoteViews = remoteViews
            // Stored so the next pass can skip the redraw while lastModified stays the same.
            drawnModified = rootModule.lastModified()

            val elapsed = System.currentTimeMillis() - start
            KLog.v(
                logTag,
                "Updated notification $notificationId in ${elapsed}ms $updateFlags"
            )
            return true
        }
        return false
    }

    private fun resolveRootValue(): Int = resolveBackgroundColor()

    /**
     * The id extra tells the editor which notification to open.
     */
    private fun createEditorIntent(): Intent {
        return Intent("org.lansaza.NOTIFICATION_EDITOR")
            .setPackage(appContext.packageName)
            .putExtra("org.lansaza.extra.notificationId", notificationId)
    }

    /**
     * Styles without a custom view get null, so the system layout is used and the render goes to
     * the large icon instead.
     */
    private val currentRemoteViews: RemoteViews?
        get() = if (resolveNotifyStyle.hasCustomView()) remoteViews else null

    /**
     * Remove opens settings, customize opens the editor, and info opens the info intent.
     */
    private fun createActions(): Array<Notification.Action> {
        return arrayOf(
            Notification.Action.Builder(
                Icon.createWithResource(appContext, R.drawable.ic_launcher),
                appContext.getString(R.string.action_setup_remove),
                createSettingsIntent().toPendingIntent(appContext)
            ).build(),
            Notification.Action.Builder(
                Icon.createWithResource(appContext, R.drawable.ic_launcher),
                appContext.getString(R.string.action_setup_customize),
                createEditorIntent().toPendingIntent(appContext)
            ).build(),
            Notification.Action.Builder(
                Icon.createWithResource(appContext, R.drawable.ic_launcher),
                appContext.getString(R.string.action_setup_info),
                createInfoIntent().toPendingIntent(appContext)
            ).build()
        )
    }

    private fun createSettingsIntent(): Intent {
        return Intent("org.lansaza.APP_SETTINGS")
            .putExtra("org.lansaza.extra.settings.NOTIFICATION", true)
            .setPackage(appContext.packageName)
    }

    /**
     * ACTION_QUICK_VIEW exists from Android N on; older versions use ACTION_VIEW.
     */
    private fun createInfoIntent(): Intent {
        return Intent(
            if (KEnv.at(Build.VERSION_CODES.N)) Intent.ACTION_QUICK_VIEW else Intent.ACTION_VIEW
        ).apply {
            data = Uri.parse("https://app.example/notification")
        }
    }

    /**
     * The mirror of currentRemoteViews: the rendered bitmap is used here only when no custom view
     * carries it.
     */
    private val resolveLargeIcon: Bitmap?
        get() = if (resolveNotifyStyle.hasCustomView()) null else renderedBitmap

    /**
     * Read as a string from the root module and converted by argbColor.
     */
    private fun resolveBackgroundColor(): Int {
        val bgColor = rootModule?.getString("background_color").orEmpty()
        return bgColor.argbColor()
    }

    /**
     * Falls back to KUSTOM_ICON without a preset or value.
     */
    private fun resolveNotifyIcon(): NotifyIcon {
        return rootModule?.getEnum(NotifyIcon::class.java, "notify_icon") ?: NotifyIcon.KUSTOM_ICON
    }

    /**
     * A null id means the root module. Otherwise the tree is searched. Both give null when no
     * preset is loaded.
     */
    override fun getModule(moduleId: String?): RenderModule? = if (moduleId == null) {
        rootModule
    } else {
        rootModule?.findModuleById(moduleId)
    }

    override fun invalidate() {
        rootModule?.invalidate()
    }

    override fun getRenderState(): KContext.RenderState = renderInfo

    /**
     * Every module in one pass reads the same instant, set at the start of updateNotification.
     */
    override fun getTime(): DateTime = pendingState

    override fun getFileManager(): FileResourceLoader? = fileManager

    /**
     * The cast throws ClassCastException if the broker is not a LocationBroker.
     */
    override fun getLocation(): LocationData {
        val broker = getBroker(BrokerType.LOCATION) as LocationBroker
        return broker.getLocation(0)
    }

    fun getNotification(): Notification = notification

    /** The cached archive file of the loaded preset, null without one. */
    fun getArchiveFile(): java.io.File? = fileManager?.let { m -> m.defaultFile?.let { m.getCachedFile(it) } }

    /** Drops the rendered views, so the next update draws them again. */
    fun clear() {
        // With remoteViews null, the first redraw condition holds on the next pass.
        remoteViews = null
        renderedBitmap = null
    }

    /**
     * True only for a timestamp above zero; for example, 0 gives false.
     */
    fun hasConfigChanges(): Boolean {
        val configModified = AppSettings.getInstance(appContext).getConfigTimestamp(renderInfo)
        return configModified > 0
    }

    /** Sets a global of the preset; modules using it take the new value. */
    fun setGlobalValue(name: String, value: Any) {
        // Does nothing without a preset. The change is drawn on the next updateViews through the
        // lastModified check.
        rootModule?.setGlobalValue(name, value)
    }

    fun isEnabled(): Boolean = enabled

    fun hasPreset(): Boolean = preset != null

    /**
     * Gives NONE before a preset is loaded.
     */
    fun getUpdateFlags(): ContentFlags = preset?.getUpdateFlags() ?: ContentFlags.NONE

    /**
     * The bitmap is reallocated only when its size differs from iconSizePx. A new Icon is created
     * only when draw reports that it drew.
     */
    private fun updateIcon(updateFlags: ContentFlags) {
        if (!iconBitmap.isSameSize(iconSizePx, iconSizePx)) {
            iconBitmap = Bitmap.createBitmap(iconSizePx, iconSizePx, Bitmap.Config.ARGB_8888)
        }
        if (iconBuilder
                .setIcon(resolveNotifyIcon())
                .setUpdateFlags(updateFlags)
                .setTypeface(resolveIconTypeface)
                .setText(resolveIconText)
                .setPadding(resolveIconPadding)
                .setLineSpacing(resolveIconLineSpacing)
                .draw(iconBitmap!!)
        ) {
            icon = Icon.createWithBitmap(iconBitmap)
        }
    }

    override fun getBroker(type: BrokerType?): BaseBroker {
        return BrokerManager.getInstance(appContext).getBroker(type)
    }

    /**
     * Builds the file loader, opens the config stream, preloads the archive and then parses the
     * preset. fileManager is assigned before the Preset is constructed, so getFileManager already
     * returns the new loader then.
     */
    fun loadPreset(presetName: String?) {
        KLog.i(logTag, "Loading preset: $presetName")
        val manager = FileResourceLoader.Builder(appContext, renderInfo.variant).withPath(presetName).build()
        val inputStream = AppSettings.getInstance(appContext).openConfigStream(getRenderState())
        KLog.d(logTag, "Checking archives")
        val archive = manager.defaultFile
        archive?.archive?.let {
            // Empty archive names are skipped. A failed preload is logged and loading continues.
            if (it.isNotEmpty()) {
                try {
                    KFileCache.getInstance(appContext).preload(appContext, archive)
                } catch (ex: IOException) {
                    KLog.w(logTag, "Unable to preload archive: $archive", ex)
                }
            }
        }
        fileManager = manager

        preset = Preset(this, inputStream)
        preset?.getRootModule()?.setPresetStyle(PresetStyle.NOTIFICATION)

        // Width depends on the real screen width through the style. Height comes from the style
        // alone.
        val screenWidth = ScreenUtils.getRealScreenSize(appContext, true).x
        renderInfo.updateWidth(resolveNotifyStyle.getWidth(screenWidth))
        renderInfo.updateHeight(resolveNotifyStyle.getHeight())

        setRootModule(rootModule)
        // Forces a full redraw on the next update.
        updateFlags.addFlags(ContentFlags.FLAG_ALL)
    }

    /**
     * Scales against a 720 px reference. For example, a smallest side of 1080, a value of 10 and a
     * scale of 1 give 1080 / 720 * 10 = 15.
     */
    override fun scaleDimension(value: Double): Double {
        val smallestScreenSize = ScreenUtils.getSmallestScreenSize(appContext)
        return smallestScreenSize.toDouble() / 720 * value * renderInfo.getScale()
    }

    /**
     * Setting the same value again is a no-op. A real change logs and queues VISIBILITY flags for
     * the next update.
     */
    fun setEnabled(enabled: Boolean) {
        if (this.enabled != enabled) {
            KLog.i(logTag, "Notification $notificationId enabled -> $enabled")
            this.enabled = enabled
            updateFlags.addAll(ContentFlags.VISIBILITY)
        }
    }

    /** Returns null when a preset is loaded but nothing had to be redrawn. */
    fun updateNotification(updatedFlags: ContentFlags): Notification? {
        // Reset the pending state
        pendingState = DateTime()
        // The caller's flags join whatever is still pending from earlier passes.
        updateFlags.addAll(updatedFlags)

        // Without a preset, the stored notification is returned unchanged.
        if (hasPreset()) {
            if (updateViews()) {
                val builder = notificationBuilder
                    .setVisibility(Notification.VISIBILITY_SECRET)
                    .setContentTitle(System.currentTimeMillis().toString())
                    .setContentText(System.currentTimeMillis().toString())
                    .setColor(0)
                builder.setColorizedCompat(false)
                builder.setSmallIcon(icon!!)
                    .setLargeIcon(resolveLargeIcon)
                builder.setContentViewCompat(currentRemoteViews)
                builder.setCategory(Notification.CATEGORY_SERVICE)
                    .setStyle(null)
                notification = builder.build()
                return notification
            }
        } else {
            return notification
        }
        // Reached only when a preset exists but updateViews skipped the redraw.
        return null
    }

    /**
     * NEW_TASK is needed to start an activity from a non-activity context. The module id and
     * notification id tell the click activity what was touched.
     */
    override fun buildIntent(moduleId: String, fullTouch: Boolean): Intent {
        return Intent(appContext, NotifyClickActivity::class.java).apply {
            putExtra("org.lansaza.notify.extra.module_id", moduleId)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("org.lansaza.extra.notificationId", notificationId)
        }
    }

    override fun getGlobals(): GlobalsContext? = null

    override fun isPreview(): Boolean = false

    override fun getDensity(): Float = 1f
}
