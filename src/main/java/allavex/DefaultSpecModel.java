/*
 * Builds one shared RenderSpec from a fixed list of twenty-three editor sections, each fetched
 * through its static getter. The sections reach the superclass as constructor arguments, so all of
 * them are gathered once, when the class initializes and the single instance is made.
 */
package allavex;

import org.jetbrains.annotations.NotNull;
import org.lansaza.lib.render.spec.model.RenderSpec;

import sections.AdvancedSection;
import editor.sections.AnimationsSectionKt;
import editor.sections.BackgroundSectionKt;
import editor.sections.BitmapSection;
import editor.sections.CoreSection;
import editor.sections.CurvedTextSection;
import editor.sections.FlowsSectionKt;
import editor.sections.FontIconSection;
import editor.sections.FxSectionKt;
import editor.sections.GlobalsSection;
import editor.sections.ItemsSectionKt;
import editor.sections.LayerSettingsKt;
import editor.sections.NotifySection;
import editor.sections.PaintSectionKt;
import editor.sections.PositionSection;
import editor.sections.ProgressColorSection;
import editor.sections.ProgressSection;
import editor.sections.ProgressStyleSection;
import editor.sections.SeriesSection;
import editor.sections.SeriesStyleSection;
import editor.sections.ShapeSection;
import editor.sections.ShortcutsModuleSectionKt;
import editor.sections.TextModuleSection;

/**
 * Default model for {@link RenderSpec} built from the sections passed below.
 */
public final class DefaultSpecModel extends RenderSpec {

    /**
     * Created eagerly during class initialization, so every section getter below runs at that
     * moment, before any caller reads this field. The private constructor makes this the only
     * instance.
     */
    @NotNull
    public static final DefaultSpecModel INSTANCE = new DefaultSpecModel();

    private DefaultSpecModel() {
        // Arguments are matched by position, so inserting, removing or reordering a section
        // changes which superclass parameter it fills. Keep the list in the order that constructor
        // declares.
        super(
                CoreSection.getCoreSection(),
                ItemsSectionKt.getItemsSection(),
                NotifySection.getNotifySection(),
                BackgroundSectionKt.getBackgroundSection(),
                LayerSettingsKt.getLayerSection(),
                BitmapSection.getBitmapSection(),
                SeriesSection.getSeriesSection(),
                ProgressSection.getSection(),
                SeriesStyleSection.getSeriesStyleSection(),
                ProgressStyleSection.getProgressStyleSection(),
                ProgressColorSection.getProgressColorSection(),
                FontIconSection.getFontIconSection(),
                ShapeSection.getSection(),
                TextModuleSection.getTextSection(),
                CurvedTextSection.getSection(),
                PaintSectionKt.getPaintSection(),
                FxSectionKt.getSection(),
                PositionSection.getPositionSection(),
                AdvancedSection.getAdvancedSection(),
                GlobalsSection.getSection(),
                FlowsSectionKt.getFlowsSection(),
                ShortcutsModuleSectionKt.getShortcutsSection(),
                AnimationsSectionKt.getAnimationsSection()
        );
    }
}
