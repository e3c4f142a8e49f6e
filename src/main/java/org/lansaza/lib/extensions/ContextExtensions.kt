/*
 * Helpers on Context for install location, styled attributes, network state, launching activities
 * and showing toasts. Every launch helper goes through startActivitySafely, which adds
 * FLAG_ACTIVITY_NEW_TASK when the intent's package differs from this app's package, and turns
 * ActivityNotFoundException into a log entry plus a long toast. showToast picks the text, then
 * posts showToastNow to the main looper. For a non-Activity context, showToastNow builds the toast
 * on getDisplayContext. The network checks read NetworkCapabilities first and fall back to the
 * deprecated NetworkInfo only when capabilities are null.
 */
@file:JvmName("ContextExtensionsKt")
@file:JvmMultifileClass

package org.lansaza.lib.extensions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.TypedValue
import android.view.Display
import android.view.WindowManager
import android.widget.Toast
import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import androidx.annotation.AnyRes
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import org.lansaza.lib.AppLogger

/**
 * Computed on first use only, and used by startActivitySafely when logging launch failures.
 */
private val logTag: String by lazy { createLogTag() }

private fun createLogTag() = AppLogger.tagFor(Context::class.java)

fun Context.isInstalledOnSdCard() : Boolean {
    try {
        // Masks the flags with FLAG_EXTERNAL_STORAGE. A null applicationInfo or any exception
        // falls through to false.
        packageManager.getPackageInfo(packageName, 0).applicationInfo?.let { ai ->
            return ai.flags and ApplicationInfo.FLAG_EXTERNAL_STORAGE == ApplicationInfo.FLAG_EXTERNAL_STORAGE
        }
    } catch (ex: Exception) {
        AppLogger.warn(typeName, "Unable to determine if app is installed on SD card")
    }
    return false
}

/**
 * Retrieve a style float value for the Context.
 *
 * @param attr - Resource id
 * @return float value associated with the attribute attr.
 */
fun Context.getStyleFloat(attr: Int) : Float {
    // The attribute array has one entry, so index 0 is the requested attr, and 0f is returned when
    // it is unset. The TypedArray is recycled before returning because it must not be reused after
    // recycle.
    obtainStyledAttributes(intArrayOf(attr)).run {
        val res = getFloat(0, 0f)
        recycle()
        return res
    }
}

/**
 * Always starts from the application context. On API 30 and up it returns a window context of
 * overlay type on the default display; below that it returns the application context as is. The !!
 * throws if DisplayManager is unavailable.
 */
private fun getDisplayContext(context: Context): Context = context.applicationContext.let { ctx ->
    val display = ctx.getSystemService(DisplayManager::class.java)!!.getDisplay(Display.DEFAULT_DISPLAY)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        ctx.createDisplayContext(display).createWindowContext(
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            null
        )
    } else {
        ctx
    }
}

/**
 * Returns the package of whichever activity resolves the HOME intent, or null when nothing
 * resolves or the lookup throws.
 */
fun Context.getLauncherPackageName() : String? {
    return try {
            Intent(Intent.ACTION_MAIN).run {
                addCategory(Intent.CATEGORY_HOME)
                resolveActivity(packageManager)?.packageName
            }
        } catch (ignored: Exception) {
            AppLogger.warn(typeName, "Unable to get launcher package")
            null
        }
}

fun Context.getStringOrDefault(@StringRes resId: Int?, default: CharSequence? = null) : CharSequence {
    // A null or zero resId falls back to default, then to an empty string. For example, (0, "x")
    // gives "x", and (null, null) gives "".
    return resId?.takeIf { it != 0 }?.let { getString(it) } ?: default ?: ""
}

fun Context.hasPermission(permission: String) : Boolean =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

@Suppress("DEPRECATION")
fun Context.isNetworkConnected(): Boolean {
    // Without a ConnectivityManager the device is reported as offline.
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    return try {
        val nw = cm.activeNetwork
        val actNw = cm.getNetworkCapabilities(nw)
        if (actNw != null) {
            // Any of Wi-Fi, cellular, Ethernet or VPN transport counts as connected.
            actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
        } else {
            val nwInfo = cm.activeNetworkInfo
            nwInfo != null && nwInfo.isConnectedOrConnecting
        }
    } catch (e: NoSuchMethodError) {
        // A NoSuchMethodError is treated as connected here, whereas isMobileConnected treats the
        // same error as not mobile.
        true
    }
}

@Suppress("DEPRECATION")
fun Context.isMobileConnected(): Boolean {
    var isConnected = false
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    return try {
        val nw = cm.activeNetwork
        val actNw = cm.getNetworkCapabilities(nw)
        if (actNw != null) {
            actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
        } else {
            val nwInfo = cm.activeNetworkInfo
            if (nwInfo != null) {
                // Mobile, WiMAX and DUN network types all count as mobile in the legacy fallback.
                isConnected = (nwInfo.type == ConnectivityManager.TYPE_MOBILE
                        || nwInfo.type == ConnectivityManager.TYPE_WIMAX
                        || nwInfo.type == ConnectivityManager.TYPE_MOBILE_DUN)
            }

            isConnected
        }
    } catch (e: NoSuchMethodError) {
        false
    }
}

fun Context?.openUri(uri: String) {
    // A null receiver makes this a no-op.
    if (this != null) {
        startActivitySafely(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
    }
}

@AnyRes
fun Context.resolveAttributeResourceId(@AttrRes attr: Int): Int = try {
    TypedValue()
        .also {
            theme.resolveAttribute(attr, it, true)
        }.resourceId
} catch (e: Exception) {
    e.printStackTrace()
    0
}

fun Context?.startActivitySafely(intent: Intent) {
    try {
        // The intent's package is compared with this app's package name. An intent with no package
        // sent from a non-null context differs (null vs. a name), so it gets NEW_TASK. With a null
        // receiver both sides are null, no flag is added, and nothing starts.
        if (intent.getPackage() != this?.packageName) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        this?.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        AppLogger.errorWithException(logTag, "Unable to start activity", e)
        // If the exception has no localized message, showToast only logs a warning.
        showToast(this, e.localizedMessage, duration = Toast.LENGTH_LONG)
    }
}

fun Context.openAppSettings(pkgName: String? = null) {
    (pkgName ?: packageName)?.let {
        val appIntent =
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = "package:$it".toUri()
            }
        startActivitySafely(appIntent)
    }
}

fun Activity.startActivityWithAction(
    action: String,
    requestCode: Int? = null,
    f: (Intent.() -> Unit)? = null
) {
    // The intent is restricted to this app's package before f customises it. A non-null
    // requestCode launches through startActivityForResult; otherwise the intent goes through
    // startActivitySafely.
    Intent(action).apply {
        setPackage(packageName)
    }.let {
        f?.invoke(it)
        requestCode?.run {
            startActivityForResult(it, requestCode)
        } ?: startActivitySafely(it)
    }
}

fun Context.startAction(action: String, f: (Intent.() -> Unit)? = null) {
    // Same flow as startActivityWithAction, without a result request.
    Intent(action).apply {
        setPackage(packageName)
    }.let {
        f?.invoke(it)
        startActivitySafely(it)
    }
}

fun showToast(
    context: Context?,
    text: String? = null,
    @StringRes messageRes: Int = 0,
    duration: Int = Toast.LENGTH_SHORT
) {
    context?.run {
        try {
            (text.takeIf { it?.isNotEmpty() == true } ?: takeIf { messageRes != 0 }?.getString(messageRes))?.run {
                // Posting to the main looper lets callers on any thread request a toast.
                Handler(Looper.getMainLooper()).post { showToastNow(context, this, duration) }
            } ?: AppLogger.warn(typeName, "Toast message is empty or null, not showing toast")
        } catch (e: Exception) {
            AppLogger.warnWithException(typeName, "Unable to show Toast", e)
        }
    }

}

private fun showToastNow(context: Context, text: String?, duration: Int) {
    Toast
        .makeText(
            if (context !is Activity) getDisplayContext(context) else context,
            text,
            duration
        ).show()

}
