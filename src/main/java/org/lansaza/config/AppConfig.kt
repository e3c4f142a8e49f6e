/*
 * Collects compile-time constants the program shares: web addresses, settings file and folder
 * names, cache sizes, delays and timeouts, request header names, content provider authorities, and
 * string keys for intents, extras, actions and dialogs, grouped into nested objects. Almost every
 * value is a const val, so the compiler copies it into each place that uses it, and changing one
 * means recompiling that code. Nothing here changes after initialisation and no call order is
 * needed. The one sealed class, ImagePickAction, pairs each image action with the string that
 * represents it.
 */
package org.lansaza.config

import org.lansaza.lib.options.Theme

/**
 * A Kotlin object, so one instance exists per class loader; reading a const member compiles to the
 * literal and does not touch the instance, while reading theme does.
 */
object AppConfig {
    // Reddit
    const val REDDIT_URL = "https://reddit.com/r/appmaker"

    // Forum
    const val FORUM_URL = "https://forum.appmaker.example"

    // Home
    const val HOME_URL = "https://appmaker.example"

    // 5 seconds guide
    const val FIVE_SECS_URL = "https://appmaker.example/5secs"

    // Remote msg
    const val REMOTE_MSG_URL = "https://appmaker.example/remotemsg"

    const val SUPPORT_URL = "https://appmaker.example/support"

    const val TRANSLATE_URL = "https://appmaker.example/translate"
    const val DEBUG_URL = "https://appmaker.example/debug"

    /**
     * Held as a plain val because const only allows primitives and String; unlike the other
     * members it is read through the object at run time, so callers see a change here without
     * being recompiled.
     */
    val theme: Theme = Theme.DARK

    const val PRIVACY_URL = "https://appmaker.example/privacy"
    const val DOWNLOADS_URL = "https://appmaker.example/downloads"
    const val APP_NAME = "Kustom"
    const val GRID_COLUMNS = 4
    const val CONTENT_URI_FORMAT = "content://%s.content/%s/%d/%s/%d"

    const val INFO_FOLDER = "info"
    const val PNG_EXTENSION = "png"
    /**
     * Spelled out in full rather than built from PNG_EXTENSION, so changing that extension leaves
     * this name as preview.png.
     */
    const val PREVIEW_FILE_NAME = "preview.png"

    /**
     * The two literals are joined at compile time; the first ends in a space, so the result is one
     * value with a space before the parenthesised part.
     */
    const val USER_AGENT =
        "Mozilla/5.0 (Linux; Android 10; SM-A205U) AppleWebKit/537.36 " +
                "(KHTML, like Gecko) Chrome/107.0.5304.141 Mobile Safari/537.36."

    /**
     * A fixed count of 8 that does not depend on the device's processor count.
     */
    const val THREAD_POOL_SIZE = 8

    // Max width/height for bitmaps
    const val MAX_BITMAP_SIZE = 720

    // 50 MB image cache
    const val IMAGE_CACHE_SIZE = 50L * 1024L * 1024L
    const val IMAGE_CACHE_DIR = "image_cache"

    // 5 MB, 100 MB
    const val SMALL_CACHE_SIZE = 5L * 1024L * 1024L
    /**
     * SMALL_CACHE_SIZE is 5 × 1024 × 1024 = 5,242,880 bytes and this one is 100 × 1024 × 1024 =
     * 104,857,600 bytes; the L suffixes make each product a Long. DEFAULT_CACHE_SIZE and
     * IMAGE_CACHE_SIZE both come to 52,428,800 bytes but are separate constants, so editing one
     * leaves the other as is.
     */
    const val LARGE_CACHE_SIZE = 100L * 1024L * 1024L

    // 50 MB
    const val DEFAULT_CACHE_SIZE = 50L * 1024L * 1024L

    // File names
    const val METADATA_FILE_NAME = "loader_metadata"
    const val SETTINGS_FILE_NAME = "loader_settings"
    const val PRESET_SETTINGS_FILE_NAME = "loader_preset_settings"
    const val EDITOR_SETTINGS_FILE_NAME = "editor_settings"
    const val FONT_PICKER_SETTINGS_NAME = "font_picker_settings"
    const val ICON_PICKER_SETTINGS_NAME = "icon_picker_settings"
    const val ICON_PACK_PICKER_SETTINGS_NAME = "icon_pack_picker_settings"
    const val VALIDATION_SETTINGS_NAME = "validation_settings"

    // Cached content folder names
    const val EDITOR_DIR = "editor"

    // Cached content folder names
    const val PERMISSIONS_DIR = "permissions"

    // Size and preview of presets
    const val THUMBNAIL_SIZE = 100
    /**
     * Equal to THUMBNAIL_SIZE at 100, yet independent: changing one does not change the other.
     */
    const val PREVIEW_SIZE = 100

    // App folder in default storage
    private const val EXTERNAL_STORAGE_ROOT =
        "content://com.android.externalstorage.documents/tree/primary"
    /**
     * %3A is the percent-encoded colon, so the document id after /tree/ is primary:Kustom under
     * the Android external storage documents provider. Both parts are const, so the join happens
     * at compile time. Because the value contains %3A, it cannot serve as a String.format pattern,
     * where %3A would be read as a conversion and throw.
     */
    const val EXTERNAL_KUSTOM_TREE_URI = EXTERNAL_STORAGE_ROOT + "%3AKustom"

    // Delays in millis
    const val SHORT_DELAY_MS = 5000L
    const val MEDIUM_DELAY_MS = 30000L
    /**
     * SHORT_DELAY_MS is 5 seconds, MEDIUM_DELAY_MS 30 seconds and this one 600,000 ms, which is 10
     * minutes; all three are Long literals.
     */
    const val LONG_DELAY_MS = 600000L

    // Max number of times to retry automatically a failed operation
    const val MAX_RETRY_COUNT = 5

    // Timeout in milliseconds
    const val REQUEST_TIMEOUT_MS = 120000L

    // URLs
    const val BATTERY_URL = "https://appmaker.example/battery"
    const val API_HOST_URL = "https://api.appmaker.example"
    /**
     * A string template over a const is itself a compile-time constant, so API_URL holds exactly
     * the same text as API_HOST_URL.
     */
    const val API_URL = "${API_HOST_URL}"
    const val APPS_URL = "https://apps.appmaker.example"

    // HTTP headers
    object ApiHeaders {
        const val KEY_HEADER = "x-kustom-key"
        const val VERSION_CODE_HEADER = "x-kustom-version-code"
        const val VERSION_NAME_HEADER = "x-kustom-version-name"
    }

    object ProviderAuthorities {
        const val SDCARD_AUTHORITY = "org.lansaza.sdcard"
        const val PROVIDER_AUTHORITY = "org.lansaza.provider"
        const val SPACE_AUTHORITY = "org.lansaza.space"
    }

    object WidgetExtras {
        @Deprecated("Use appSpaceId")
        const val WIDGET_ID_EXTRA = "org.lansaza.extra.widgetId"

        // Video help URL
        const val VIDEO_HELP_URL = "https://appmaker.example/widget/video"
    }

    object NotificationExtras {
        @Deprecated("Use appSpaceId")
        const val NOTIFICATION_ID_EXTRA = "org.lansaza.extra.notificationId"
    }

    object KfileExtension {
        /**
         * Like PNG_EXTENSION, stored without a leading dot.
         */
        const val KFILE_EXTENSION = "kfile"
    }

    object WeatherAppInfo {
        const val WEATHER_PACKAGE = "org.lansaza.weather"
        const val SUBSCRIPTION_SETTINGS_ACTIVITY = "org.lansaza.weather.SubscriptionSettingsActivity"
        const val WEATHER_APP_VERSION_CODE = 120019705
    }

    object IntentActions {
        object VarActions {
            const val SEND_VAR_ACTION = "org.lansaza.action.SEND_VAR"
            const val EXT_NAME_EXTRA = "org.lansaza.action.EXT_NAME"
            const val VAR_NAME_EXTRA = "org.lansaza.action.VAR_NAME"
            const val VAR_VALUE_EXTRA = "org.lansaza.action.VAR_VALUE"
            const val VAR_NAME_ARRAY_EXTRA = "org.lansaza.action.VAR_NAME_ARRAY"
            const val VAR_VALUE_ARRAY_EXTRA = "org.lansaza.action.VAR_VALUE_ARRAY"
        }

        object RemoteDataActions {
            const val REMOTE_DATA_ACTION = "org.lansaza.action.REMOTE_DATA"
            const val REMOTE_DATA_TYPE_EXTRA = "org.lansaza.action.REMOTE_DATA_TYPE"
            const val REMOTE_DATA_DATA_EXTRA = "org.lansaza.action.REMOTE_DATA_DATA"
            const val REMOTE_DATA_INDEX_EXTRA = "org.lansaza.action.REMOTE_DATA_INDEX"
            /**
             * The only key in this group without the org.lansaza.action. prefix; extras match on
             * the exact string, so this one is the bare word location.
             */
            const val LOCATION_EXTRA = "location"
        }
    }

    object ActivityActions {

        /**
         * Keys use three prefixes ("kustom.extra.", "kustom.loader.extra.", "org.lansaza.extra.").
         * Extras match on the exact string, so keep each as written; making them uniform would
         * stop code holding the old value from finding the extra.
         */
        object ExtraKeys {
            const val VALIDATION_REQUIREMENTS_EXTRA = "kustom.extra.VALIDATION_REQUIREMENTS"
            const val VALIDATION_RESET_IGNORED_EXTRA = "kustom.extra.VALIDATION_RESET_IGNORED"
            const val VALIDATION_RESULT_EXTRA = "kustom.extra.VALIDATION_RESULT"
            const val PRESET_ARCHIVE_EXTRA = "kustom.extra.PRESET_ARCHIVE"
            const val PRESET_URI_EXTRA = "kustom.extra.PRESET_URI"
            const val ACTIVITY_TITLE_EXTRA = "kustom.extra.ACTIVITY_TITLE"
            const val PRESET_EXTENSION_EXTRA = "kustom.loader.extra.PRESET_EXTENSION"
            const val ACTIVITY_STANDALONE_EXTRA = "kustom.loader.extra.ACTIVITY_STANDALONE"
            const val CALLING_ACTION_EXTRA = "kustom.editor.CALLING_ACTION"
            const val SLIDES_EXTRA = "kustom.onboarding.extra.SLIDES"
            const val SPACE_ID_EXTRA = "kustom.extra.SPACE_ID"
            const val ASSET_FILE_NAME_EXTRA = "kustom.extra.ASSET_FILE_NAME"
            const val APP_PRESET_SPACES_FORCE_SHOW_EXTRA = "kustom.extra.APP_PRESET_SPACES_FORCE_SHOW"
            const val FONT_PICKER_SAMPLE_TEXT_EXTRA = "kustom.extra.FONT_PICKER_SAMPLE_TEXT"
            const val COLOR_PICKER_COLOR_EXTRA = "org.lansaza.extra.COLOR_PICKER_COLOR"
            const val FLOW_EDITOR_FLOW_EXTRA = "org.lansaza.extra.FLOW_EDITOR_FLOW"
            const val ICON_PICKER_PACK_ID_EXTRA = "org.lansaza.extra.ICON_PICKER_PACK_ID"
            const val ICON_PICKER_PACK_FILE_EXTRA = "org.lansaza.extra.ICON_PICKER_PACK_FILE"
            const val GLOBALS_EXTRA = "org.lansaza.extra.GLOBALS"
            const val COLOR_PICKER_ENABLE_ALPHA_EXTRA = "org.lansaza.extra.COLOR_PICKER_ENABLE_ALPHA"
            const val VALUE_PICKER_RESULT_EXTRA = "org.lansaza.extra.VALUE_PICKER_RESULT"
            const val DIALOG_USER_CAN_CANCEL_EXTRA = "org.lansaza.extra.DIALOG_USER_CAN_CANCEL"
            const val STORAGE_PICKER_SKIP_INTRO_EXTRA = "org.lansaza.extra.STORAGE_PICKER_SKIP_INTRO"
            const val BITMAP_PICKER_MODE_EXTRA = "org.lansaza.extra.BITMAP_PICKER_MODE"
            const val BITMAP_PICKER_FILE_PATH_EXTRA = "org.lansaza.extra.BITMAP_PICKER_FILE_PATH"
            const val MODULE_ID_EXTRA = "org.lansaza.extra.MODULE_ID"
            const val TEXT_EXPRESSION_EXTRA = "org.lansaza.extra.TEXT_EXPRESSION"

            // Onboarding slides
            const val BATTERY_SLIDE = "kustom.slide.BATTERY"

            object TouchActionKeys {
                const val TOUCH_ACTION_KEY = "TOUCH_ACTION"

                /**
                 * Sealed, so a when over an ImagePickAction can be exhaustive without an else
                 * branch. Each case is a data object whose value holds its string form and whose
                 * toString prints the object's name, for example PickImage rather than pick_image.
                 */
                sealed class ImagePickAction(val value: String) {
                    data object PickImage : ImagePickAction("pick_image")
                    data object PickVideo : ImagePickAction("pick_video")
                    data object PickVector : ImagePickAction("pick_vector")
                    data object CropImage : ImagePickAction("crop")
                    data object EditImage : ImagePickAction("edit")
                }
            }
        }
        const val WATCH_CLIENT_DIALOG = "org.lansaza.DIALOG_WATCH_CLIENT"
        const val STORAGE_PICKER_DIALOG = "org.lansaza.DIALOG_STORAGE_PICKER"
        const val FORMULA_EDITOR_DIALOG = "org.lansaza.DIALOG_FORMULA_EDITOR"
        const val VALIDATION_DIALOG = "org.lansaza.DIALOG_VALIDATION"
        const val INSTALL_COMPANION_ACTION = "org.lansaza.wear.INSTALL_COMPANION"
        const val VALIDATE_PRESET_ACTION = "org.lansaza.wear.VALIDATE_PRESET"
        const val APP_SETTINGS_ACTION = "org.lansaza.APP_SETTINGS"
        const val APP_SETTINGS_LOCATION_ACTION = "org.lansaza.APP_SETTINGS_LOCATION"
        const val APP_SETTINGS_SUPPORT_ACTION = "org.lansaza.APP_SETTINGS_SUPPORT"
        const val APP_SETTINGS_WEATHER_PROVIDER_ACTION = "org.lansaza.APP_SETTINGS_WEATHER_PROVIDER"
        const val WATCH_SYNC_COMPLETED_ACTION = "org.lansaza.WATCH_SYNC_COMPLETED"
        const val PRESET_EDITOR_ACTION = "org.lansaza.PRESET_EDITOR"
        const val NOTIFICATION_EDITOR_ACTION = "org.lansaza.NOTIFICATION_EDITOR"
        const val PAY_WALL_ACTION = "org.lansaza.APP_PAY_WALL"
        const val APP_LOADER_ACTION = "org.lansaza.APP_LOADER"
        const val APP_DEBUG_ACTION = "org.lansaza.APP_DEBUG"
        const val APP_LOADER_SEARCH_ACTION = "org.lansaza.APP_LOADER_SEARCH"
        const val APP_LOADER_SPACES_ACTION = "org.lansaza.APP_LOADER_SPACES"
        const val ADD_WIDGET_ACTION = "org.lansaza.ADD_WIDGET"
        const val CHANGELOG_ACTION = "org.lansaza.APP_CHANGELOG"
        const val HTML_ACTIVITY_ACTION = "org.lansaza.APP_HTML_ACTIVITY"
        const val ONBOARDING_ACTION = "org.lansaza.APP_ONBOARDING"
        const val BATTERY_OPTIMIZATION_DIALOG = "org.lansaza.DIALOG_BATTERY_OPTIMIZATION"
        const val COLOR_PICKER_DIALOG = "org.lansaza.DIALOG_COLOR_PICKER"
        const val BITMAP_PICKER_DIALOG = "org.lansaza.DIALOG_BITMAP_PICKER"
        const val BITMAP_CROP_DIALOG = "org.lansaza.DIALOG_BITMAP_CROP"
        /**
         * The explicit String type here and on the next four constants matches what would be
         * inferred, so it changes nothing.
         */
        const val FONT_PICKER_DIALOG: String = "org.lansaza.DIALOG_FONT_PICKER"
        const val ICON_PICKER_DIALOG: String = "org.lansaza.DIALOG_ICON_PICKER"
        const val ICON_PACK_PICKER_DIALOG: String = "org.lansaza.DIALOG_ICON_PACK_PICKER"
        const val FLOW_EDITOR_DIALOG: String = "org.lansaza.DIALOG_FLOW_EDITOR"
        const val PRESET_EXPORT_DIALOG: String = "org.lansaza.DIALOG_PRESET_EXPORT"
    }

    object FontIconsHelp {
        const val FONT_ICONS_HELP_URL = "https://appmaker.example/help/fonticons"
    }

    object AppFolders {
        const val FONTS_FOLDER = "fonts"
        const val ICONS_FOLDER = "icons"
        const val BITMAPS_FOLDER = "bitmaps"
        const val FLOWS_FOLDER = "flows"
        const val AUTOSAVE_FOLDER = "autosave"
    }

    /**
     * FONTS_FOLDER and FLOWS_FOLDER hold the same strings as their AppFolders namesakes; only the
     * enclosing object name tells them apart, so write them qualified or take care when importing
     * both.
     */
    object StorageFolders {
        const val STORAGE_FOLDER = "storage"
        const val FONTS_FOLDER = "fonts"
        const val FLOWS_FOLDER = "flows"
        const val HTTP_FOLDER = "http"
        const val WEB_FOLDER = "web"
    }
}
