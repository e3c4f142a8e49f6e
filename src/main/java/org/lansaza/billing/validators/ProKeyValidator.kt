/*
 * Decides the pro license from a companion package named after this app's package plus ".pro".
 * checkLicense confirms that the package exists. verifyProKey then tests two version codes and may
 * start a background query of the package's content provider. Most paths end in checkInstaller,
 * which weighs the installing store and the signing certificates. State reaches the listener
 * through setState, and errors reach it through onError along with an upsell PendingIntent.
 * lastResult and licenseCheck persist between checks, so later calls can act on an earlier
 * provider answer.
 */
package org.lansaza.billing.validators

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.lansaza.billing.LicenseState
import org.lansaza.billing.R
import org.lansaza.config.BuildEnv
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.toPendingIntent
import org.lansaza.lib.utils.PackageUtils

class ProKeyValidator(
    private val listener: LicenseValidatorListener,
    cachedState: LicenseState,
    private val minReleaseVersion: Int
) : LicenseValidator(listener, cachedState) {

    /**
     * Last mapped provider answer; it stays RESULT_NONE until a query completes and is written
     * only by the main-thread subscribe callback.
     */
    private var lastResult = RESULT_NONE
    private var licenseCheck: Disposable? = null

    override val key: String = GOOGLE_KEY

    override fun startPurchase(activity: Activity) {
        activity.startActivity(buildUpsellIntent(activity))
    }

    override fun checkLicense(activity: Activity) {
        try {
            // NameNotFoundException means the pro package is absent, which gives NOT_LICENSED. Any
            // other exception is only logged and leaves the state unchanged.
            activity.packageManager.getPackageInfo(
                activity.getProPackageName(),
                PackageManager.GET_META_DATA
            )

            verifyProKey(activity.application)

        } catch (e: PackageManager.NameNotFoundException) {
            // Pro package not available
            setState(LicenseState.NOT_LICENSED)
        } catch (e: Exception) {
            Logger.error(TAG, "Unable to check if pro package is installed", e)
        }
    }


    private fun verifyProKey(context: Context) {
        Logger.debug(TAG, "Detected PRO Key")

        // Check version
        if (PackageUtils.getVersionCodeFor(context, context.getProPackageName(), true) < minReleaseVersion
        ) {
            // A version code below minReleaseVersion rejects the package with NOT_LICENSED and a
            // KEY_RELEASE_TOO_OLD error.
            Logger.info(TAG, "Invalid release for pro package")
            setState(LicenseState.NOT_LICENSED)
            showLicenseError(context, LicenseValidatorError.KEY_RELEASE_TOO_OLD)
            return
        }

        // For example, a version code of 2 is below MIN_SIGNATURE_COUNT, so it skips the provider
        // and goes straight to checkInstaller.
        if (PackageUtils.getVersionCodeFor(context, context.getProPackageName()) >= MIN_SIGNATURE_COUNT) {
            // This is a valid pro app, we can set status to valid
            setState(LicenseState.LICENSED)

            // A query starts only while no RESULT_OK is stored and no earlier query is still held
            // undisposed. Once RESULT_OK is stored, this instance never queries again.
            if ((lastResult == RESULT_NONE || lastResult == RESULT_FAILED || lastResult == RESULT_INVALID) &&
                (licenseCheck == null || licenseCheck!!.isDisposed)
            ) {

                // The query runs on the io scheduler and delivers on the main thread. An INVALID
                // answer runs checkInstaller right there, while OK and FAILED are only stored for
                // the next check.
                licenseCheck = Single.fromCallable { queryKeyProvider(context) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ integer ->
                        lastResult = integer!!
                        if (lastResult == RESULT_INVALID) {
                            Logger.info(TAG, "PRO License is not valid")
                            checkInstaller(context)
                        }
                    }, { e -> Logger.warn(TAG, "Unable to check license", e) })
            }

            // The query above delivers later through the main-thread scheduler, so this normally
            // sees the previous lastResult. On the first call that value is RESULT_NONE, which
            // matches no branch, so the LICENSED state set above stands.
            when (lastResult) {
                RESULT_OK -> setState(LicenseState.LICENSED)
                RESULT_FAILED -> {
                    Logger.info(TAG, "License check failed")
                    checkInstaller(context)
                }
                RESULT_INVALID -> {
                    Logger.info(TAG, "PRO license is not valid")
                    checkInstaller(context)
                }
            }

        } else {
            checkInstaller(context)
        }
    }

    private fun queryKeyProvider(context: Context): Int {
        val uriBuilder = Uri.Builder()
        uriBuilder.scheme("content")
        uriBuilder.authority(context.getLicenseAuthority())
        uriBuilder.appendPath("update")

        val resolver = context.contentResolver

        try {
            resolver.query(uriBuilder.build(), null, null, null, null).use { cursor ->
                if ((cursor?.count ?: 0) <= 0) {
                    return RESULT_FAILED
                } else {

                    cursor!!.moveToFirst()

                    val result = cursor.getInt(0)

                    // A failed result reported by the provider counts as OK
                    when (result) {
                        RESULT_OK, RESULT_FAILED -> return RESULT_OK
                        RESULT_INVALID -> return RESULT_INVALID
                        else -> return RESULT_FAILED
                    }
                }
            }
        } catch (e: Exception) {
            Logger.info(TAG, "Unable to verify key: " + e.message)
            return RESULT_FAILED
        }

    }

    /**
     * Uses a market link when the Play Store package is installed and the web store page
     * otherwise. Either way, BuildEnv.appendCampaign tags the link with this app's package and
     * "pro_upsell".
     */
    private fun buildUpsellIntent(context: Context): Intent {
        val pkgName = context.getProPackageName()
        var uri: String
        if (isPlayStoreAvailable(context)) {
            uri = "market://details?id=$pkgName"
        } else {
            uri = "https://play.google.com/store/apps/details?id=$pkgName"
        }
        val campaign = BuildEnv.appendCampaign(uri, context.packageName, "pro_upsell")
        return Intent(Intent.ACTION_VIEW, Uri.parse(campaign))
    }

    /**
     * For a package a.b, the authority is a.b.pro.license and the pro package is a.b.pro.
     */
    private fun Context.getLicenseAuthority(): String {
        return "$packageName.pro.license"
    }

    private fun Context.getProPackageName(): String {
        return "$packageName.pro"
    }

    /**
     * KEY_RELEASE_TOO_OLD gets its own string, and every other error gets the generic failure
     * text.
     */
    private fun showLicenseError(context: Context, error: LicenseValidatorError) {
        val msg: Int
        when (error) {
            LicenseValidatorError.KEY_RELEASE_TOO_OLD -> msg = R.string.dialog_gopro_version
            else -> msg = R.string.dialog_gopro_failed
        }
        val intent = context.getString(msg)
        listener.onError(error, intent, buildUpsellIntent(context).toPendingIntent(context))
    }

    /**
     * With the Play Store present, the check fails only when both the installer check and the
     * signature check fail, giving NOT_LICENSED plus KEY_INSTALLER_INVALID; otherwise it gives
     * LICENSED. Without the Play Store, only the signature decides, and a mismatch gives
     * NOT_CHECKED with no error shown.
     */
    private fun checkInstaller(context: Context) {
        val pkgName = context.getProPackageName()
        if (isPlayStoreAvailable(context)) {
            Logger.debug(TAG, "Vending available, checking PRO installer")

            if (!isInstalledFromTrustedStore(context, pkgName) &&
                !isSignatureValid(context, pkgName)
            ) {
                Logger.info(TAG, "Pro KEY Installer check FAILED")
                showLicenseError(context, LicenseValidatorError.KEY_INSTALLER_INVALID)
                setState(LicenseState.NOT_LICENSED)
                return
            }
        } else {
            Logger.debug(TAG, "No play services or vending app")
            if (isSignatureValid(context, pkgName)) {
                setState(LicenseState.LICENSED)
                return
            } else {
                setState(LicenseState.NOT_CHECKED)
                return
            }
        }
        // Installer is valid
        setState(LicenseState.LICENSED)
    }

    companion object InstallerHelper {
        const val GOOGLE_KEY = "googlekey"

        private val TAG = Logger.tagOf(LicenseValidator::class.java)

        private const val RESULT_NONE = 0
        private const val RESULT_OK = 256
        private const val RESULT_FAILED = 291
        private const val RESULT_INVALID = 561

        /**
         * Threshold compared with the pro package's version code in verifyProKey.
         */
        private const val MIN_SIGNATURE_COUNT = 3

        private const val VENDING_PACKAGE = "com.android.vending"
        private const val AMAZON_PACKAGE = "com.amazon.venezia"
        private const val SAMSUNG_PACKAGE = "com.sec.android.app.samsungapps"

        /**
         * Logs both sets of signing hashes when PackageUtils reports a signature that differs from
         * this app's.
         */
        private fun isSignatureValid(context: Context, pkgName: String): Boolean {
            if (!PackageUtils.hasSameSignature(context, pkgName)) {
                Logger.info(
                    TAG,
                    "Invalid signature for pro package: " + PackageUtils.getSigningHashes(context, pkgName).joinToString(",") +
                            " != " + PackageUtils.getSigningHashes(context).joinToString(",")
                )
                return false
            }
            return true
        }

        // Checks if the vending app is available
        @JvmStatic
        private fun isPlayStoreAvailable(context: Context): Boolean {
            return PackageUtils.isPackageInstalled(context, VENDING_PACKAGE)
        }

        @JvmStatic
        fun isInstalledFromTrustedStore(context: Context, packageName: String): Boolean {
            // With no PackageManager available, the check passes.
            val pm = context.packageManager ?: return true
            try {

                val installerPackageName = pm.getInstallerPackageName(packageName)
                val thisInstaller = pm.getInstallerPackageName(context.packageName)

                // Passes when the pro package has the same non-blank installer as this app.
                if (!installerPackageName.isNullOrBlank() && installerPackageName == thisInstaller) {
                    // installed from same app
                    return true
                }

                if (installerPackageName != null) {
                    // Otherwise, the lowercased installer name must contain one of the three store
                    // package names; a null installer fails.
                    for (prefix in listOf(VENDING_PACKAGE, AMAZON_PACKAGE, SAMSUNG_PACKAGE)) {
                        if (installerPackageName.lowercase().contains(prefix)) {
                            return true
                        }
                    }
                }
                return false
            } catch (ex: IllegalArgumentException) {
                Logger.error(TAG, "Package not installed so no installer present", ex)
                return false
            } catch (ex: Exception) {
                Logger.error(TAG, "Unable to verify installer", ex)
                return true
            }

        }
    }

}
