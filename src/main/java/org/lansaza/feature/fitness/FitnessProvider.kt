/*
 * Base contract for fitness data sources: subclasses name themselves, report status directly or
 * through a suspending fetch, and sync data for a request. Permission and timestamp lookups
 * default to empty, null or zero.
 */
package org.lansaza.feature.fitness

import android.content.Intent
import app.fitness.FitnessRequest
import org.lansaza.feature.fitness.model.FitnessClientStatus
import org.lansaza.feature.fitness.model.FitnessResult

abstract class FitnessProvider {

    abstract fun getProviderName(): String

    abstract fun getProviderId(): String

    open suspend fun getGrantedPermissions(): Set<String> = emptySet()

    open fun getPermissionIntent(permissions: Set<String>): Intent? = null

    abstract fun getStatus(): FitnessClientStatus

    abstract suspend fun fetchStatus(): FitnessClientStatus

    abstract suspend fun syncData(request: FitnessRequest): FitnessResult?

    open suspend fun getSyncTimestamp(): Long? = 0

    companion object {
        /**
         * True only when providerId is null and the version code is null or either Int extreme;
         * for example, null with 5 gives false.
         */
        fun isUnavailable(providerId: String?, supportVersionCode: Int?): Boolean =
            providerId == null &&
                    (supportVersionCode == null ||
                            supportVersionCode == Int.MAX_VALUE ||
                            supportVersionCode == Int.MIN_VALUE)
    }
}
