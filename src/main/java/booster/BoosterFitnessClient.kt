package booster

import android.content.Context
import android.net.Uri
import android.os.Bundle
import app.fitness.FitnessRequest
import app.fitness.FitnessStatusResolver
import org.lansaza.feature.fitness.FitnessProvider
import org.lansaza.feature.fitness.model.FitnessClientStatus
import org.lansaza.feature.fitness.model.FitnessJson
import org.lansaza.feature.fitness.model.FitnessResult
import org.lansaza.lib.AppLogger

/**
 * The companion app's fitness client: the device's fitness data the booster app
 * (org.lansaza.booster) collects, read through its provider at [BoosterChecker.AUTHORITY]:
 * "fitness_status" answers the status ordinal under "status", "fitness_sync" takes the
 * FitnessRequest as JSON and answers the FitnessResult JSON under "result" (none: no data).
 * The companion is an outside app; its side is a plain stand-in,
 * stubs/org/lansaza/booster/provider/BoosterProvider.kt.
 */
class BoosterFitnessClient(private val context: Context) : FitnessProvider() {

    @Volatile
    private var status = FitnessClientStatus.INVALID

    override fun getProviderName(): String = "Booster"

    override fun getProviderId(): String = BoosterChecker.PACKAGE_BOOSTER

    override fun getStatus(): FitnessClientStatus = status

    override suspend fun fetchStatus(): FitnessClientStatus {
        status = call(context, "fitness_status", null)
            ?.let { FitnessStatusResolver.statusForOrdinal(it.getInt("status", -1)) }
            ?: FitnessClientStatus.INVALID
        return status
    }

    override suspend fun syncData(request: FitnessRequest): FitnessResult? {
        val json = FitnessJson.jsonFormat.encodeToString(FitnessRequest.serializer(), request)
        return call(context, "fitness_sync", json)?.getString("result")?.let { FitnessResult.fromJson(it) }
    }

    companion object {
        private val TAG = AppLogger.tagFor(BoosterFitnessClient::class.java)

        /**
         * True when the companion's provider answers on this device.
         */
        @JvmStatic
        fun isAvailable(ctx: Context): Boolean =
            ctx.contentResolver.acquireUnstableContentProviderClient(BoosterChecker.AUTHORITY)
                ?.let { it.close(); true } ?: false

        private fun call(context: Context, method: String, arg: String?): Bundle? = try {
            context.contentResolver.call(Uri.parse("content://${BoosterChecker.AUTHORITY}"), method, arg, null)
        } catch (e: Exception) {
            AppLogger.warn(TAG, "Companion call $method failed: " + e.message)
            null
        }
    }
}
