/*
 * Holds a flow made of triggers and actions, with JSON encoding and decoding and a builder for
 * editing it. JSON uses short keys ("t", "a", "d"). A missing "d" decodes to ALL. To edit a flow,
 * wrap it in RenderFlowBuilder, change copies of its lists, then call build() to get a new
 * immutable RenderFlow. decode() returns null instead of throwing on bad input.
 */
package org.lansaza.lib.render.flows

import java.util.Collections
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.RandomStrings
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.render.flows.actions.RenderFlowAction
import org.lansaza.lib.render.flows.triggers.RenderFlowTrigger

/**
 * Class representing a generic flow, composed by a list of [RenderFlowTrigger]s and actions
 */
@Serializable
data class RenderFlow (
    @SerialName("id") val id: String,
    @SerialName("name") val name: String,
    @SerialName("t") val triggers: List<RenderFlowTrigger>,
    @SerialName("a") val actions: List<RenderFlowAction>,
    @SerialName("d") val target: RenderFlowTargetDevice = RenderFlowTargetDevice.ALL
) {

    /**
     * A name of only whitespace fails. The flow also needs at least one trigger and one action.
     * The target is not checked.
     */
    fun isValid(): Boolean {
        return name.isNotBlank() && triggers.isNotEmpty() && actions.isNotEmpty()
    }

    fun toJson(): String {
        // With the default Json settings, a target equal to its default ALL is left out of the
        // output.
        return Json.encodeToString(serializer(), this)
    }

    /**
     * Triggers are searched before actions, so if an id occurs in both, the trigger is returned.
     * Returns null when nothing matches.
     */
    fun findTaskById(id: String?): RenderFlowTask? {
        return triggers.find { it.id == id }
            ?: actions.find { it.id == id }
    }

    /**
     * Returns a new list with all triggers first, then all actions.
     */
    fun getAllTasks(): List<RenderFlowTask> {
        return triggers + actions
    }

    class RenderFlowBuilder(
        private var name: String,
        private var id: String = createDefaultId(),
        private var triggers: MutableList<RenderFlowTrigger> = mutableListOf(),
        private var actions: MutableList<RenderFlowAction> = mutableListOf(),
        private var target: RenderFlowTargetDevice = RenderFlowTargetDevice.ALL
    ) {

        /**
         * The lists are copied, so editing the builder never changes the source flow's lists.
         */
        constructor(flow: RenderFlow) : this(
            flow.name,
            flow.id,
            flow.triggers.toMutableList(),
            flow.actions.toMutableList(),
            flow.target
        )

        /**
         * Passing null, or no argument, generates a fresh random id.
         */
        fun setId(id: String? = null) = apply {
            this.id = id ?: createDefaultId()
        }

        fun setName(name: String) = apply {
            this.name = name
        }

        fun addTask(task: RenderFlowTask) = apply {
            // A task that is neither a trigger nor an action throws IllegalStateException.
            when (task) {
                is RenderFlowTrigger -> addTrigger(task)
                is RenderFlowAction -> addAction(task)
                else -> error("Invalid task type: $task")
            }
        }

        fun addAction(action: RenderFlowAction) = apply {
            actions.add(action)
        }

        /**
         * Every element with the same id is replaced in place, keeping its position. If no id
         * matches, nothing is added.
         */
        fun replaceTask(task: RenderFlowTask) = apply {
            if (task is RenderFlowTrigger) {
                triggers = triggers.map {
                    if (it.id == task.id) {
                        task
                    } else {
                        it
                    }
                }.toMutableList()
            }
            if (task is RenderFlowAction) {
                actions = actions.map {
                    if (it.id == task.id) {
                        task
                    } else {
                        it
                    }
                }.toMutableList()
            }
        }

        /**
         * Removes every task with this id from both lists.
         */
        fun removeTask(taskId: String) = apply {
            triggers.removeAll { it.id == taskId }
            actions.removeAll { it.id == taskId }
        }

        fun addTrigger(trigger: RenderFlowTrigger) = apply {
            triggers.add(trigger)
        }

        fun setTarget(target: RenderFlowTargetDevice) = apply {
            this.target = target
        }

        /**
         * Only the first action matching each id is used. If either id is absent, the order is
         * left unchanged.
         */
        fun swapActions(fromId: String, toId: String) = apply {
            val fromIndex = actions.indexOfFirst { it.id == fromId }
            val toIndex = actions.indexOfFirst { it.id == toId }
            if (fromIndex >= 0 && toIndex >= 0) {
                Collections.swap(actions, fromIndex, toIndex)
            }
        }

        /**
         * The lists are copied again, so later builder edits do not reach the built flow.
         */
        fun build(): RenderFlow {
            return RenderFlow(
                id = id,
                name = name,
                triggers = triggers.toList(),
                actions = actions.toList(),
                target = target
            )
        }
    }

    companion object {
        /**
         * Only SerializationException and IllegalStateException are caught. Both are logged with
         * the input and turned into null. Other exceptions propagate.
         */
        fun decode(json: String): RenderFlow? {
            try {
                return Json.decodeFromString(serializer(), json)
            } catch (e: SerializationException) {
                Logger.e(logTag, "Unable to decode from $json", e)
            } catch (e: IllegalStateException) {
                Logger.e(logTag, "Unable to decode from $json", e)
            }
            return null
        }

        private fun createDefaultId(): String {
            // A new random value is produced on each call, both for the builder's default id and
            // for setId(null).
            return RandomStrings.randomString(7, "F")
        }
    }
}
