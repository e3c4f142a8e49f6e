/*
 * Each binder query runs one or more blocking provider syncs and uses noData's answer whenever the
 * chain of results ends in null. Step, distance, heart-rate, sleep, elevation and calorie queries
 * go through aggregate. Duration, start, count and activity queries go through exercises. An index
 * of Int.MIN_VALUE means no exercise is picked.
 */
package org.lansaza.lib.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.fitness.FitnessRequest
import dagger.hilt.android.AndroidEntryPoint
import java.time.Instant
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import org.lansaza.feature.fitness.FitnessProvider
import org.lansaza.feature.fitness.model.FitnessResult
import org.lansaza.lib.services.model.FitnessCalories
import org.lansaza.lib.services.model.FitnessElevation
import org.lansaza.lib.services.model.FitnessHeartRate
import org.lansaza.lib.services.model.FitnessSleep

/**
 * The service FitnessServiceBroker binds: answers the fitness formula's queries (FitnessService2)
 * from the FitnessProvider Hilt hands it (FitnessModule: the companion app's client, or
 * EmptyFitnessProvider when the companion is not installed). Where the provider has no data the
 * answer is NullFitnessService's (0, or null). A source (the formula's filter) or an activity
 * index picks exercises of the window; values are then those of the picked exercises' times.
 */
@AndroidEntryPoint(Service::class)
class FitnessService : Hilt_FitnessService() {

    /**
     * Set by Hilt injection, not in the constructor. The binder below only reads it inside its
     * methods, so building the binder before injection does not touch it.
     */
    @Inject
    lateinit var fitnessClient: FitnessProvider

    /**
     * Supplies the answer for any query whose provider result, filtering or picking yields null.
     */
    private val noData = FitnessService2.NullFitnessService()

    private val binder = object : FitnessService2.Stub() {
        // With a source or index, the steps are the picked exercises' aggregates summed by
        // aggregate's reduce. Without them, they are one aggregate of the whole window.
        override fun getSteps(from: Long, to: Long, source: String?, activity: Int): Long =
            aggregate(from, to, source, activity)?.stepsCount?.toLong()
                ?: noData.getSteps(from, to, source, activity)

        override fun getDistance(from: Long, to: Long, source: String?, activity: Int): Long =
            aggregate(from, to, source, activity)?.distance?.toLong()
                ?: noData.getDistance(from, to, source, activity)

        // getTotalDuration runs on the picked list, so with an index only that exercise's time
        // counts.
        override fun getDuration(from: Long, to: Long, source: String?, activity: Int): Long =
            exercises(from, to, source, activity)?.getTotalDuration()
                ?: noData.getDuration(from, to, source, activity)

        // Returns the start, in epoch milliseconds, of the first exercise in the picked list. An
        // empty list gives null and so noData's answer.
        override fun getStart(from: Long, to: Long, source: String?, activity: Int): Long =
            exercises(from, to, source, activity)?.exercises?.firstOrNull()?.start?.toEpochMilli()
                ?: noData.getStart(from, to, source, activity)

        // Int.MIN_VALUE keeps every exercise that matches source. An empty list gives 0 from its
        // size, not the fallback.
        override fun getCount(from: Long, to: Long, source: String?): Long =
            exercises(from, to, source, Int.MIN_VALUE)?.exercises?.size?.toLong()
                ?: noData.getCount(from, to, source)

        override fun getHeartRate(from: Long, to: Long, source: String?, activity: Int): FitnessHeartRate? =
            aggregate(from, to, source, activity)?.let { FitnessHeartRate(it.minHr, it.maxHr, it.avgHr) }
                ?: noData.getHeartRate(from, to, source, activity)

        // A null source with Int.MIN_VALUE sends this straight to one AGGREGATE sync of the whole
        // window.
        override fun getSleep(from: Long, to: Long): FitnessSleep? =
            aggregate(from, to, null, Int.MIN_VALUE)?.let { FitnessSleep(it.sleepDuration) }
                ?: noData.getSleep(from, to)

        override fun getElevation(from: Long, to: Long, source: String?, activity: Int): FitnessElevation? =
            aggregate(from, to, source, activity)?.let { FitnessElevation(it.elevation, it.floors) }
                ?: noData.getElevation(from, to, source, activity)

        // extra serves as the exercise index, with no source filter. The type of the last picked
        // exercise is returned.
        override fun getActivity(from: Long, to: Long, extra: Int): String? =
            exercises(from, to, null, extra)?.exercises?.lastOrNull()?.type
                ?: noData.getActivity(from, to, extra)

        override fun getCalories(from: Long, to: Long, source: String?, activity: Int): FitnessCalories? =
            aggregate(from, to, source, activity)?.let { FitnessCalories(it.activeCalories, it.totalCalories) }
                ?: noData.getCalories(from, to, source, activity)

        // Blocks the calling binder thread until fetchStatus finishes, and its result is dropped.
        override fun reconnect() {
            runBlocking { fitnessClient.fetchStatus() }
        }
    }

    /**
     * runBlocking makes every query synchronous on the caller's thread. from and to are epoch
     * milliseconds, turned into Instants for the request.
     */
    private fun sync(from: Long, to: Long, type: FitnessRequest.Type): FitnessResult? = runBlocking {
        fitnessClient.syncData(FitnessRequest(Instant.ofEpochMilli(from), Instant.ofEpochMilli(to), type))
    }

    /** The window's exercises, filtered by source and picked by index (Int.MIN_VALUE: all). */
    private fun exercises(from: Long, to: Long, source: String?, index: Int): FitnessResult.ExerciseList? =
        (sync(from, to, FitnessRequest.Type.EXERCISES) as? FitnessResult.ExerciseList)
            ?.filter(source)?.selectAt(index)

    /** The window's totals, or the picked exercises' totals summed when a source or index is given. */
    private fun aggregate(from: Long, to: Long, source: String?, index: Int): FitnessResult.Aggregate? {
        // With no filter and no pick, one sync covers the whole window.
        if (source == null && index == Int.MIN_VALUE) {
            return sync(from, to, FitnessRequest.Type.AGGREGATE) as? FitnessResult.Aggregate
        }
        // Otherwise one more AGGREGATE sync runs for each picked exercise over its own start and
        // end. For example, three picked exercises cost one EXERCISES sync plus three AGGREGATE
        // syncs, summed pairwise with plus. An empty pick makes reduceOrNull return null, so the
        // caller falls back to noData.
        return exercises(from, to, source, index)?.exercises
            ?.mapNotNull {
                // mapNotNull drops any exercise whose sync returns null or a result that is not an
                // Aggregate, so it adds nothing to the sum.
                sync(it.start.toEpochMilli(), it.end.toEpochMilli(), FitnessRequest.Type.AGGREGATE)
                    as? FitnessResult.Aggregate
            }
            ?.reduceOrNull { sum, next -> sum + next }
    }

    /**
     * Every bind gets the same binder object, so all clients share it.
     */
    override fun onBind(intent: Intent): IBinder = binder
}
