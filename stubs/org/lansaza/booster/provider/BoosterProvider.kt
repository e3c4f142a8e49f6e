package org.lansaza.booster.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import androidx.core.os.bundleOf
import app.fitness.FitnessRequest
import java.time.Instant
import kotlinx.serialization.json.Json
import org.lansaza.booster.lib.model.BoosterStatus
import org.lansaza.feature.fitness.model.FitnessClientStatus
import org.lansaza.feature.fitness.model.FitnessExercise
import org.lansaza.feature.fitness.model.FitnessJson
import org.lansaza.feature.fitness.model.FitnessResult

/**
 * Stand-in for the companion app (booster, org.lansaza.booster, an outside app): its provider at
 * booster.BoosterChecker.AUTHORITY, answering the calls BoosterChecker and BoosterFitnessClient
 * make from the device data put into it ([samples], [exercises]). No real device data is read;
 * nothing in this app declares it (a run without the companion has no provider there).
 */
class BoosterProvider : ContentProvider() {

    /** One reading of the device's fitness data at [time]. */
    data class Sample(
        val time: Instant,
        val steps: Int = 0,
        val distance: Float = 0f,
        val activeCalories: Float = 0f,
        val totalCalories: Float = 0f,
        val heartRate: Int = 0,
        val floors: Int = 0,
        val elevation: Float = 0f,
        val sleepSeconds: Long = 0,
    )

    val samples = mutableListOf<Sample>()
    val exercises = mutableListOf<FitnessExercise>()
    var capabilities = setOf("fitness")

    override fun onCreate() = true

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? = when (method) {
        "status" -> bundleOf("status" to Json.encodeToString(BoosterStatus.serializer(), BoosterStatus(1, capabilities)))
        "fitness_status" -> bundleOf("status" to FitnessClientStatus.OK.ordinal)
        "fitness_sync" -> sync(FitnessJson.jsonFormat.decodeFromString(FitnessRequest.serializer(), arg!!))
            ?.let { bundleOf("result" to it.toJson()) }
        else -> null
    }

    /** The readings or exercises inside the request's window; none there: no data. */
    private fun sync(request: FitnessRequest): FitnessResult? {
        val inWindow = { t: Instant -> !t.isBefore(request.start) && t.isBefore(request.end) }
        if (request.type == FitnessRequest.Type.EXERCISES) {
            val list = exercises.filter { it.start.isBefore(request.end) && it.end.isAfter(request.start) }
            return if (list.isEmpty()) null else FitnessResult.ExerciseList(list.sortedBy { it.start })
        }
        val window = samples.filter { inWindow(it.time) }
        if (window.isEmpty()) return null
        val rates = window.map { it.heartRate }.filter { it > 0 }
        return FitnessResult.Aggregate(
            start = request.start,
            end = request.end,
            minHr = rates.minOrNull() ?: 0,
            maxHr = rates.maxOrNull() ?: 0,
            avgHr = if (rates.isEmpty()) 0 else rates.average().toInt(),
            distance = window.sumOf { it.distance.toDouble() }.toFloat(),
            floors = window.sumOf { it.floors },
            elevation = window.sumOf { it.elevation.toDouble() }.toFloat(),
            sleepDuration = window.sumOf { it.sleepSeconds },
            activeCalories = window.sumOf { it.activeCalories.toDouble() }.toFloat(),
            totalCalories = window.sumOf { it.totalCalories.toDouble() }.toFloat(),
            stepsCount = window.sumOf { it.steps },
        )
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
