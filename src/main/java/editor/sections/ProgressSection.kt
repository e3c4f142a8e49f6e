/*
 * Declares the progress editor section, which is enabled for ProgressModule instances and always
 * weighted HIGH. Its settings are added in a fixed order: source, min, max, level, mode and count,
 * followed by three rotation settings. Min, max, level and count are shown only while the Progress
 * value stored under "progress_progress" reports isCustom(). Each of these four settings therefore
 * reads that shared key instead of its own value.
 */
package editor.sections

import app.res.R
import org.lansaza.lib.options.Progress
import org.lansaza.lib.options.ProgressMode
import org.lansaza.lib.render.ProgressModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

object ProgressSection {

    @JvmStatic
    val section = ModuleSection.Builder.create("progress") {
        prefix = "progress"
        titleResId = R.string.editor_settings_progress
        description = "ProgressPrefFragment"
        iconResId = R.drawable.ic_progress
        enabledCheck = { it is ProgressModule }
        // The weight ignores the module, unlike GlobalsSection, which picks it per module.
        weightResolver = { ModuleSectionWeight.HIGH }
        settings = buildList {
            add(progressSetting())
            add(minSetting())
            add(maxSetting())
            add(levelSetting())
            add(modeSetting())
            add(countSetting())
            // The same "progress_rotate_mode" key goes to all three rotation helpers, and each key
            // uses the progress_ prefix; ShapeSection calls the same helpers with shape_ keys.
            add(rotateModeSetting("progress_rotate_mode"))
            add(rotateOffsetSetting("progress_rotate_mode", "progress_rotate_offset"))
            add(rotateRadiusSetting("progress_rotate_mode", "progress_rotate_radius"))
        }
    }

    private fun progressSetting() = ModuleSetting.Builder.create("progress_progress") {
        titleResId = R.string.editor_settings_progress_progress
        type = ModuleSettingType.OPTION
        // BATTERY is the default source, so the four settings gated on isCustom() stay hidden
        // until another source that reports isCustom() is chosen.
        defaultValue = Progress.BATTERY
        iconResId = R.drawable.ic_progress
    }

    private fun minSetting() = ModuleSetting.Builder.create("progress_min") {
        titleResId = R.string.editor_settings_progress_min
        type = ModuleSettingType.NUMBER
        // Defaults 0 and 100 bracket the level default of 50, which sits halfway between them; no
        // validator here relates min, max and level to each other.
        defaultValue = 0
        step = 10
        iconResId = R.drawable.ic_progress_min
        // The lambda reads the source option by key and type, not this setting's own value; the
        // identical check is repeated in max, level and count.
        visibilityCheck = {
            it.getValue(Progress::class.java, "progress_progress").isCustom()
        }
    }

    private fun maxSetting() = ModuleSetting.Builder.create("progress_max") {
        titleResId = R.string.editor_settings_progress_max
        type = ModuleSettingType.NUMBER
        defaultValue = 100
        step = 10
        iconResId = R.drawable.ic_progress_max
        visibilityCheck = {
            it.getValue(Progress::class.java, "progress_progress").isCustom()
        }
    }

    private fun levelSetting() = ModuleSetting.Builder.create("progress_level") {
        titleResId = R.string.editor_settings_progress_level
        defaultValue = 50
        type = ModuleSettingType.NUMBER
        step = 10
        iconResId = R.drawable.ic_progress_level
        visibilityCheck = {
            it.getValue(Progress::class.java, "progress_progress").isCustom()
        }
    }

    private fun modeSetting() = ModuleSetting.Builder.create("progress_mode") {
        titleResId = R.string.editor_settings_progress_mode
        type = ModuleSettingType.OPTION
        // Mode has no visibilityCheck, so it stays shown whatever source is selected.
        defaultValue = ProgressMode.FLAT
        iconResId = R.drawable.ic_progress_mode
    }

    private fun countSetting() = ModuleSetting.Builder.create("progress_count") {
        titleResId = R.string.editor_settings_progress_count
        type = ModuleSettingType.NUMBER
        defaultValue = 10
        // The range is inclusive, and the first lambda parameter is ignored. The default 10
        // passes, as do 5 and 100, while 4 or 101 are rejected.
        validator = { _, value -> value in 5..100 }
        step = 10
        iconResId = R.drawable.ic_count
        visibilityCheck = {
            it.getValue(Progress::class.java, "progress_progress").isCustom()
        }
    }
}
