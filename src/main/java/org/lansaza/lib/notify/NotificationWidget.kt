/*
 * Builds and keeps up to date one Android notification whose picture is drawn from a loaded
 * preset. The constructor first builds a placeholder notification with setup, editor and info
 * actions. loadPreset then attaches the resource loader and preset and sizes the render area. Each
 * updateNotification call adds its flags to the pending set and asks renderNotification to redraw
 * the bitmap, remote views and small icon. The same Notification.Builder is then used to rebuild
 * the notification, so loadPreset must run before anything is drawn.
 */
package org.lansaza.lib.notify

import android.app.Notification
import android.app.NotificationChannel
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.widget.RemoteViews

import androidx.annotation.p1_2

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import res.R

import org.joda.time.DateTime
import org.lansaza.config.BuildEnv
import org.lansaza.config.Config
import org.lansaza.lib.AppSettings
import org.lansaza.lib.ApiUtils
import org.lansaza.lib.KContext
import org.lansaza.lib.KFile
import org.lansaza.lib.Logger
import org.lansaza.lib.ResourceLoader
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.brokers.Broker
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.LocationBroker
import org.lansaza.lib.caching.FileCache
import org.lansaza.lib.extensions.DimensionUtils
import org.lansaza.lib.extensions.addActions
import org.lansaza.lib.extensions.isNotNullOrBlank
import org.lansaza.lib.extensions.isSizeMatching
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.parseColor
import org.lansaza.lib.extensions.setBaseFlags
import org.lansaza.lib.extensions.setRemoteContent
import org.lansaza.lib.extensions.toPendingIntent
import org.lansaza.lib.location.LocationData
import org.lansaza.lib.options.NotifyIcon
import org.lansaza.lib.options.NotifyStyle
import org.lansaza.lib.render.GlobalsContext
import org.lansaza.lib.render.Preset
import org.lansaza.lib.render.PresetStyle
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.RootLayerModule
import org.lansaza.lib.utils.DiagnosticsInfoProvider
import org.lansaza.lib.utils.DisplayUtils
import org.lansaza.lib.widget.BaseWidget

import rendering.RenderHelper
import rendering.RenderSurface

/**
 * The application context is kept rather than the caller's, and size sets the side of the square
 * small-icon bitmap after conversion through DimensionUtils.dpToPx.
 */
class NotificationWidget(context: Context, private val notificationId: Int, private val channel: NotificationChannel?, size: Int = 24) : BaseWidget(context.applicationContext) {

    private val context: Context = context.applicationContext
    private val iconSize: Int = DimensionUtils.dpToPx(size).toInt()

    private var enabled: Boolean = false
    /**
     * Pending update flags, starting with ALL_FLAGS merged in. updateNotification and setEnabled
     * add to them, and renderNotification removes exactly the set it handed to the root layer.
     */
    private val updateFlags = UpdateFlags().merge(UpdateFlags.ALL_FLAGS)
    private var updateTime = DateTime()
    /**
     * Passed with updateTime to markTimeChanges so that time-based flags can be set before the
     * redraw check.
     */
    private var lastRender = DateTime()
    private var renderSurface: RenderSurface? = null
    /**
     * Shared render info: it carries the notification id, and loadPreset writes width and height
     * into it, which set the rendered bitmap size and key the pending-change count.
     */
    private val kContext = KContext.RenderInfo().apply { setNotificationId(notificationId) }
    private val iconBuilder = NotifyIconBuilder(this)
    /**
     * One builder serves the placeholder and every later update, so fields set once, such as the
     * content intent and actions, stay on later builds unless overwritten. On API 26 and above,
     * channel must be non-null or construction throws.
     */
    private val notificationBuilder: Notification.Builder =
            if (ApiUtils.isAtLeast(26)) Notification.Builder(this.context, channel!!.id) else Notification.Builder(this.context)

    private var preset: Preset? = null
    private var presetData: ResourceLoader? = null
    private var remoteViews: RemoteViews? = null
    private var renderedBitmap: Bitmap? = null
    private var iconBitmap: Bitmap? = null
    private var smallIcon: Icon? = null
    /**
     * Always the most recently built notification, and getNotification returns it.
     */
    private var notification: Notification

    init {
        // Runs after the property initializers above, so notificationBuilder and context already
        // exist here.
        notification = buildCourtesyNotification()
    }

    /**
     * In Pro builds the text and the tap target lead to the preset editor, otherwise to app
     * settings. VISIBILITY_SECRET keeps the notification off the lock screen.
     */
    private fun buildCourtesyNotification(): Notification {
        val description = context.getString(
                if (BuildEnv.isPro()) R.string.notification_courtesy_description else R.string.notification_courtesy_remove)
        val intentAction = if (BuildEnv.isPro()) buildEditorIntent().toPendingIntent(context) else buildSettingsIntent().toPendingIntent(context)

        return notificationBuilder
                .setVisibility(Notification.VISIBILITY_SECRET)
                .setContentTitle(context.getString(R.string.notification_courtesy_title))
                .setContentText(description)
                .setContentIntent(intentAction)
                .setStyle(Notification.BigTextStyle().bigText(description))
                .setSmallIcon(Icon.createWithResource(context, R.drawable.ic_logo))
                .setCategory(Notification.CATEGORY_SERVICE)
                .setRemoteContent(null)
                .addActions(buildActions())
                .build()
    }

    /**
     * Explicit to this package and tagged with notificationId, so the editor opens for this
     * notification.
     */
    private fun buildEditorIntent(): Intent {
        return Intent("org.lansaza.NOTIFICATION_EDITOR")
                .setPackage(context.packageName)
                .putExtra("org.lansaza.extra.notificationId", notificationId)
    }

    private fun buildSettingsIntent(): Intent {
        return Intent("org.lansaza.APP_SETTINGS")
                .putExtra("org.lansaza.extra.settings.NOTIFICATION", true)
                .setPackage(context.packageName)
    }

    private fun buildInfoIntent(): Intent {
        // API 24 and above use ACTION_QUICK_VIEW, and older releases fall back to ACTION_VIEW on
        // the same page.
        val intentAction = if (ApiUtils.isAtLeast(24)) Intent.ACTION_QUICK_VIEW else Intent.ACTION_VIEW
        return Intent(intentAction).apply {
            data = Uri.parse("https://vendor.example/notification")
        }
    }

    /**
     * Actions are added in a fixed order: remove or setup, customize (Pro only), then info. That
     * gives three actions in Pro builds and two otherwise.
     */
    private fun buildActions(): Array<Notification.Action> {
        val actions = mutableListOf<Notification.Action>()

        // App settings
        actions.add(Notification.Action.Builder(
                Icon.createWithResource(context, R.drawable.ic_logo),
                context.getString(R.string.action_setup_remove),
                buildSettingsIntent().toPendingIntent(context)
        ).build())

        // Editor
        if (BuildEnv.isPro()) {
            actions.add(Notification.Action.Builder(
                    Icon.createWithResource(context, R.drawable.ic_logo),
                    context.getString(R.string.action_setup_customize),
                    buildEditorIntent().toPendingIntent(context)
            ).build())
        }

        // Info
        actions.add(Notification.Action.Builder(
                Icon.createWithResource(context, R.drawable.ic_logo),
                context.getString(R.string.action_setup_info),
                buildInfoIntent().toPendingIntent(context)
        ).build())

        return actions.toTypedArray()
    }


    /**
     * Remote content and the large icon are complementary: content-view styles show the rendered
     * views and no large icon, and other styles show the bitmap as the large icon.
     */
    private fun getRemoteViews(): RemoteViews? {
        return if (notifyStyle.hasContentView) remoteViews else null
    }

    private fun getLargeIcon(): Bitmap? {
        return when {
            notifyStyle.hasContentView -> null
            else -> renderedBitmap
        }
    }

    /**
     * Both sides are raised to at least 1 because createBitmap rejects zero sizes. Before
     * loadPreset sets a size, a 0x0 context gives a 1x1 bitmap.
     */
    private fun createBlankBitmap(): Bitmap {
        return Bitmap.createBitmap(
                kContext.width.coerceAtLeast(1),
                kContext.height.coerceAtLeast(1),
                Bitmap.Config.ARGB_8888
        )
    }

    private val backgroundColor: Int
        get() = (rootModule?.getString("background_color") ?: "").parseColor()

    /**
     * Returns true only when it redrew. It returns false when the bitmap still matches the context
     * size, views and small icon exist, and none of the preset's flags are pending. Requires a
     * loaded preset.
     */
    private fun renderNotification(): Boolean {
        val preset = this.preset!!
        updateFlags.markTimeChanges(context, preset.updateFlags, updateTime, lastRender)
        val isBitmapOk = isSizeMatching(renderedBitmap, kContext.width, kContext.height) && remoteViews != null && smallIcon != null
        // Nothing to redraw when the cached output is still valid
        if (isBitmapOk && !preset.updateFlags.intersects(updateFlags)) return false

        // The previous bitmap is reused when its size still fits, and a new one is allocated only
        // after a size change.
        val bitmap = if (!isSizeMatching(renderedBitmap, kContext.width, kContext.height)) {
            createBlankBitmap()
        } else {
            renderedBitmap!!
        }

        val rootLayer = preset.rootLayer
        // A snapshot of the pending flags is what the root layer processes. Removing only that
        // snapshot afterwards keeps its handled flags from triggering another redraw.
        val requestedUpdate = UpdateFlags()
                .merge(updateFlags)
        rootLayer.update(requestedUpdate)

        // Reset our flags
        updateFlags.removeAll(requestedUpdate)

        // The render surface is created lazily and only on API 33 and above, so older releases
        // pass null to RenderHelper. releaseRenderSurface drops it, and the next render recreates
        // it.
        if (renderSurface == null && Build.VERSION.SDK_INT >= 33) {
            renderSurface = RenderSurface()
        }
        // The bitmap is cleared first because a reused bitmap still holds the previous frame.
        bitmap.eraseColor(backgroundColor)
        val c = Canvas(bitmap)
        RenderHelper.draw(c, rootLayer, renderSurface, backgroundColor)
        // Views are built from the finished bitmap and bound before the icon update. The new
        // bitmap and views are stored only after every step has succeeded.
        val views = buildRemoteViews(bitmap, refreshRate)

        bindViews(rootModule, views)
        updateIcon(requestedUpdate)
        renderedBitmap = bitmap
        remoteViews = views
        return true
    }

    /**
     * The square icon bitmap is reused at iconSize. smallIcon is replaced only when the builder
     * reports it rendered, otherwise the previous icon stays.
     */
    private fun updateIcon(flags: UpdateFlags) {
        if (!isSizeMatching(iconBitmap, iconSize, iconSize)) {
            iconBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888)
        }
        val builder = iconBuilder
                .withIcon(notifyIcon)
                .withFlags(flags)
                .withTypeface(iconTypeface)
                .withText(iconText)
                .withPadding(iconPadding)
                .withLineSpacing(lineSpacing)
        if (builder.render(iconBitmap!!)) {
            smallIcon = Icon.createWithBitmap(iconBitmap)
        }
    }

    /**
     * This and the getters below read the current root module on every access and fall back to
     * defaults while no preset is loaded.
     */
    private val notifyStyle: NotifyStyle
        get() = rootModule?.getEnum(NotifyStyle::class.java, "notify_style")
                ?: NotifyStyle.FULL_NORMAL

    private val notifyIcon: NotifyIcon
        get() = rootModule?.getEnum(NotifyIcon::class.java, "notify_icon")
                ?: NotifyIcon.KUSTOM_ICON

    /**
     * Icons with a custom typeface load the font named in notify_icon_font through the preset's
     * loader. A blank name, a missing loader or a null result gives Typeface.DEFAULT.
     */
    private val iconTypeface: Typeface
        get() = if (notifyIcon.hasCustomTypeface) {
            val fontFace = rootModule?.getString("notify_icon_font") ?: ""
            when {
                !fontFace.isNotNullOrBlank() -> Typeface.DEFAULT
                else -> presetData?.loadTypeface(KFile.Builder(fontFace).build()) ?: Typeface.DEFAULT
            }
        } else notifyIcon.getTypeface(context)

    /**
     * Custom-expression icons take their text from the module, an empty string when absent. Other
     * icons use their own expression.
     */
    private val iconText: String
        get() = if (notifyIcon.hasCustomExpression) rootModule?.getString("notify_icon_text")
                ?: "" else notifyIcon.expression

    private val iconPadding: Float
        get() = rootModule?.getFloat("notify_icon_pad") ?: 0f

    private val lineSpacing: Float
        get() = rootModule?.getFloat("notify_icon_line_spacing") ?: 0f

    private val rootModule: RootLayerModule?
        get() = preset?.rootLayer

    private val refreshRate: Int
        get() = rootModule?.refreshRate ?: 0

    /**
     * True when settings report at least one pending change for this render context.
     */
    fun hasPendingChanges(): Boolean {
        return AppSettings.get(context).countPending(kContext) > 0
    }

    override fun getPresetData(): ResourceLoader? {
        return presetData
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    fun hasPreset(): Boolean {
        return preset != null
    }

    fun getUpdateFlags(): UpdateFlags {
        // Without a preset this reports FLAG_UPDATE_NONE, so callers see no flags of interest.
        return preset?.updateFlags ?: UpdateFlags.FLAG_UPDATE_NONE
    }

    @p1_2
    fun loadPreset(presetId: String?) {
        Logger.info(logTag, "Loading preset: $presetId")

        // The loader is built for the given preset path. A non-empty archive is preloaded into the
        // file cache, and an IOException there is only logged, so loading continues.
        val resLoader = ResourceLoader.Builder(context, kContext.onScreenSpaceId)
                .withFilePath(presetId)
                .build()
        val presetInput = AppSettings.get(context).getPresetStream(kContext)
        val presetFile = resLoader.file
        if (presetFile != null && presetFile.archive.isNotEmpty()) {
            try {
                FileCache.get(context).preload(context, presetFile)
            } catch (e: IOException) {
                Logger.error(logTag, "Unable to preload archive: $presetFile", e)
            }

        }
        presetData = resLoader
        // The preset is built from the settings stream, not from the loader.
        preset = Preset(this, presetInput)
        rootModule?.presetStyle = PresetStyle.NOTIFICATION

        val screenWidth = DisplayUtils.fetchScreenSize(context, true).x
        // Width and height come from the notify style of the newly assigned preset, so they must
        // be computed after preset is set. Width is derived from the screen size's x value.
        kContext.width = notifyStyle.getWidth(screenWidth)
        kContext.height = notifyStyle.height

        // The module is prepared only after the render size is known, then a flag is added so that
        // the next update redraws.
        prepareModule(rootModule)
        updateFlags.addFlags(Long.MIN_VALUE)
    }

    fun releaseRenderSurface() {
        renderSurface?.close()
        renderSurface = null
    }

    /**
     * Only a real change merges VISIBILITY_FLAGS, so repeated calls with the same value cause no
     * redraw.
     */
    fun setEnabled(enabled: Boolean) {
        if (this.enabled != enabled) {
            Logger.info(logTag, "Notification $notificationId enabled -> ${this.enabled}")
            this.enabled = enabled
            updateFlags.merge(UpdateFlags.VISIBILITY_FLAGS)
        }
    }

    @p1_2
    fun updateNotification(updatedFlags: UpdateFlags): Notification? {
        updateTime = DateTime()
        updateFlags.merge(updatedFlags)
        if (!hasPreset()) return this.notification

        if (renderNotification()) {
            // Title and text are both set to the current time in milliseconds. setStyle(null)
            // below clears the BigTextStyle left on the shared builder by the placeholder.
            val builder = notificationBuilder
                    .setVisibility(Notification.VISIBILITY_SECRET)
                    .setContentTitle(System.currentTimeMillis().toString())
                    .setContentText(System.currentTimeMillis().toString())
                    .setColor(Color.TRANSPARENT)
                    .setBaseFlags(false)
                    .setSmallIcon(smallIcon!!)
                    .setLargeIcon(getLargeIcon())

            notification = builder
                    .setRemoteContent(getRemoteViews())
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setStyle(null)
                    .build()
            return notification
        }
        return null
    }

    /**
     * Builds an explicit intent to NotifyClickActivity carrying the module id and notification id.
     * FLAG_ACTIVITY_NEW_TASK is needed when starting an activity from a non-activity context like
     * the application context held here.
     */
    override fun createModuleIntent(moduleId: String, isContent: Boolean): Intent {
        val intent = Intent(context, NotifyClickActivity::class.java)
        intent.putExtra("org.lansaza.notify.extra.module_id", moduleId)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("org.lansaza.extra.notificationId", notificationId)
        return intent
    }

    override fun getKContext(): KContext.RenderInfo {
        return kContext
    }

    override fun findModule(moduleId: String?): RenderModule? {
        // A null id selects the root module itself. Any other id is searched under it.
        if (moduleId == null) return rootModule
        return rootModule?.findModule(moduleId)
    }

    override fun getGlobals(): GlobalsContext? {
        return null
    }

    override fun getLocation(): LocationData {
        // The LOCATION broker is cast to LocationBroker and asked for entry 0. A broker of another
        // type makes the cast throw.
        return (getBroker2(BrokerType.LOCATION) as LocationBroker).getLocationData(0)
    }

    override fun getDefaultScale(): Float {
        return 1.0f
    }

    override fun scaleValue(value: Double): Double {
        // The result is the product of three factors, for example a multiplier of 1.5, value 10
        // and scale 2 give 30.
        return Config.NORMALIZER.get(context).kpiMultiplier * value * kContext.scale
    }

    override fun isInteractive(): Boolean {
        return false
    }

    override fun getUpdateTime(): DateTime {
        return this.updateTime
    }

    override fun getBroker2(type: BrokerType?): Broker {
        return BrokerManager.get(context).getBroker(type)
    }

    fun getNotification(): Notification {
        return this.notification
    }

    override fun refreshModule() {
        rootModule?.let {
            it.refresh()
        }
    }

    /**
     * Writes a PNG preview into the cache directory under a name built from notificationId,
     * replacing any earlier file. Render failures are recorded and return null.
     */
    fun exportPreview(): File? {
        val file = File(context.cacheDir, String.format("preview_kntf_%10d", notificationId))
        if (preset != null) {
            try {
                renderNotification()
            } catch (e: Exception) {
                Logger.warn(logTag, "Unable to draw notification")
                DiagnosticsInfoProvider.recordException(context, e)
                return null
            }
        }
        // With no usable rendered bitmap, either never drawn or recycled, the app logo is decoded
        // instead.
        val saveBitmap = if (renderedBitmap != null && !renderedBitmap!!.isRecycled) {
            renderedBitmap
        } else {
            BitmapFactory.decodeResource(context.resources, R.drawable.ic_logo)
        }
        try {
            // For PNG the quality argument is ignored, since PNG compression is lossless.
            FileOutputStream(file).use { out -> saveBitmap!!.compress(Bitmap.CompressFormat.PNG, 70, out) }
        } catch (e: Exception) {
            Logger.warn(logTag, "Unable to compress bitmap")
            return null
        }

        return file
    }
}
