/*
 * Fallback FitnessProvider that reports an OK status, offers no permission intent and returns no
 * sync data.
 */
package org.lansaza.feature.fitness

import android.content.Context
import android.content.Intent
import app.fitness.FitnessRequest
import org.lansaza.feature.fitness.model.FitnessClientStatus
import org.lansaza.feature.fitness.model.FitnessResult
import dagger.hilt.android.qualifiers.ApplicationContext

class EmptyFitnessProvider(
    @ApplicationContext private val context: Context,
) : FitnessProvider() {

    private val providerId = "unsupported.device.provider"

    /**
     * Status is fixed at OK, so neither getStatus nor fetchStatus shows that this provider does
     * nothing; syncData returning null is the only sign.
     */
    private val status = FitnessClientStatus.OK

    override fun getProviderName(): String {
        return "EmptyFitnessProvider"
    }

    override fun getProviderId(): String = providerId

    override fun getPermissionIntent(permissions: Set<String>): Intent? = null

    override fun getStatus(): FitnessClientStatus = status

    override suspend fun fetchStatus(): FitnessClientStatus = status

    override suspend fun syncData(request: FitnessRequest): FitnessResult? = null

}
