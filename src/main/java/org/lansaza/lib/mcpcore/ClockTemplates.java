/*
 * Supplies a fixed catalog of four worked examples, each a named recipe of tool calls that builds
 * a widget step by step: a word clock, a circular battery gauge, an analog clock and a theme-aware
 * date display. The whole catalog is built once in the static initializer and kept in one private
 * list, which getTemplates returns through the shared INSTANCE. Steps within a recipe depend on
 * each other through ids: an addModule step names the id it yields, and later steps point back at
 * that id, so each recipe must be replayed in list order.
 */
package org.lansaza.lib.mcpcore;

import java.util.List;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Each ExampleDef is built from, in order, a lowercase hyphenated key, a display title, a one-line
 * description, a usage hint for the formulas or layout it shows, and its ordered steps. Module ids
 * such as shape1, txt1 and overlap1 repeat across recipes, so an id only means something inside
 * its own recipe. In the analog clock, the background circle and overlap1 sit at the top level
 * with no parentId. overlap2 and overlap3 are children of overlap1 and each holds one hand shape.
 * The rotate mode is set on each wrapper layer rather than on the hand shape, as that recipe's
 * hint asks.
 */
public final class ClockTemplates {
    /**
     * Shared access point: outside code calls ClockTemplates.INSTANCE.getTemplates(), because
     * getTemplates is an instance method while the data it returns lives in a static field.
     */
    @NotNull
    public static final ClockTemplates INSTANCE;

    /**
     * Holds the recipes in catalog order. Each ExampleStep takes a step description, the tool name
     * to call (addModule, setFormula, setProperty or addGlobal in this catalog) and its argument
     * map. On addModule steps only, it also takes a further map whose id is the one later steps
     * use as parentId or moduleId. A step that names an id must therefore follow the addModule
     * that yields it; for example, txt2 gets its formula only after its own addModule. Every
     * property value here is a string, numbers included, such as text_size "100" or shape_width
     * "550".
     */
    @NotNull
    private static final List<ExampleDef> templates;

    static {
        // Created first in the static block, which then builds every recipe once at class
        // initialization; later getTemplates calls reuse those same objects rather than rebuilding
        // them.
        INSTANCE = new ClockTemplates();
        // In the text clock, three TEXT modules stack under stack1, and each word formula nests
        // its calls innermost first: df(h) yields the hour, n2w turns it into words and up
        // capitalizes them. In the battery gauge, the hint says the shape_angle formula maps a
        // level of 0–100 to 0–360 degrees, so a level of 50 draws a 180-degree slice; in the label
        // "$bi(level)$%" the percent sign sits outside the $ pair. In the themed date, addModule
        // carries inline properties, formulas and globals maps, and globals binds paint_color to
        // the bg or fg COLOR global, so both addGlobal steps come first.
        templates = CollectionsKt.listOf(
                new ExampleDef(
                    "text-clock",
                    "Text Clock",
                    "A vertical word clock showing AM/PM, hour, and minutes as uppercase words",
                    "Use $tc(n2w, df(h))$ to convert numbers to words. Use StackLayer to stack text vertically.",
                    CollectionsKt.listOf(
                        new ExampleStep(
                                "Create a StackLayer as the root container",
                                "addModule",
                                MapsKt.mapOf(TuplesKt.to("type", "STACK")),
                                MapsKt.mapOf(TuplesKt.to("id", "stack1"))
                        ),
                        new ExampleStep(
                                "Add text for AM/PM indicator",
                                "addModule",
                                MapsKt.mapOf(TuplesKt.to("type", "TEXT"), TuplesKt.to("parentId", "stack1")),
                                MapsKt.mapOf(TuplesKt.to("id", "txt1"))
                        ),
                        new ExampleStep(
                                "Set AM/PM formula",
                                "setFormula",
                                MapsKt.mapOf(
                                    TuplesKt.to("moduleId", "txt1"),
                                    TuplesKt.to("key", "text_expression"),
                                    TuplesKt.to("formula", "$df(a)$")
                                )
                        ),
                        new ExampleStep(
                                "Add text for the hour as words",
                                "addModule",
                                MapsKt.mapOf(TuplesKt.to("type", "TEXT"), TuplesKt.to("parentId", "stack1")),
                                MapsKt.mapOf(TuplesKt.to("id", "txt2"))
                        ),
                        new ExampleStep(
                                "Set hour-to-words formula with uppercase transform",
                                "setFormula",
                                MapsKt.mapOf(
                                    TuplesKt.to("moduleId", "txt2"),
                                    TuplesKt.to("key", "text_expression"),
                                    TuplesKt.to("formula", "$tc(up, tc(n2w, df(h)))$")
                                )
                        ),
                        new ExampleStep(
                                "Set hour text size",
                                "setProperty",
                                MapsKt.mapOf(
                                    TuplesKt.to("moduleId", "txt2"),
                                    TuplesKt.to("key", "text_size"),
                                    TuplesKt.to("value", "100")
                                )
                        ),
                        new ExampleStep(
                                "Add text for the minutes as words",
                                "addModule",
                                MapsKt.mapOf(TuplesKt.to("type", "TEXT"), TuplesKt.to("parentId", "stack1")),
                                MapsKt.mapOf(TuplesKt.to("id", "txt3"))
                        ),
                        new ExampleStep(
                                "Set minutes-to-words formula with uppercase transform",
                                "setFormula",
                                MapsKt.mapOf(
                                    TuplesKt.to("moduleId", "txt3"),
                                    TuplesKt.to("key", "text_expression"),
                                    TuplesKt.to("formula", "$tc(up, tc(n2w, df(m)))$")
                                )
                        )
                    )
                ),
                new ExampleDef(
                        "circular-battery",
                        "Circular Battery",
                        "A circular progress indicator showing battery level as a colored arc with percentage text",
                        "Use SLICE shapes with formula-driven shape_angle for circular progress. Formula $360/100*bi(level)$ maps 0-100% to 0-360 degrees.",
                        CollectionsKt.listOf(
                                new ExampleStep(
                                    "Create an OverlapLayer as the container",
                                    "addModule",
                                    MapsKt.mapOf(TuplesKt.to("type", "OVERLAP_LAYER")),
                                    MapsKt.mapOf(TuplesKt.to("id", "overlap1"))
                                ),
                                new ExampleStep(
                                    "Add a shape for the progress arc",
                                    "addModule",
                                    MapsKt.mapOf(TuplesKt.to("type", "SHAPE"), TuplesKt.to("parentId", "overlap1")),
                                    MapsKt.mapOf(TuplesKt.to("id", "shape1"))
                                ),
                                new ExampleStep(
                                    "Configure shape as a SLICE",
                                    "setProperty",
                                    MapsKt.mapOf(
                                        TuplesKt.to("moduleId", "shape1"),
                                        TuplesKt.to("key", "shape_type"),
                                        TuplesKt.to("value", "SLICE")
                                    )
                                ),
                                new ExampleStep(
                                    "Set slice width",
                                    "setProperty",
                                    MapsKt.mapOf(
                                        TuplesKt.to("moduleId", "shape1"),
                                        TuplesKt.to("key", "shape_width"),
                                        TuplesKt.to("value", "550")
                                    )
                                ),
                                new ExampleStep(
                                    "Set angle formula driven by battery level",
                                    "setFormula",
                                    MapsKt.mapOf(
                                        TuplesKt.to("moduleId", "shape1"),
                                        TuplesKt.to("key", "shape_angle"),
                                        TuplesKt.to("formula", "$360/100*bi(level)$")
                                    )
                                ),
                                new ExampleStep(
                                    "Set arc color to pink",
                                    "setProperty",
                                    MapsKt.mapOf(
                                        TuplesKt.to("moduleId", "shape1"),
                                        TuplesKt.to("key", "paint_color"),
                                        TuplesKt.to("value", "#FFFF4084")
                                    )
                                ),
                                new ExampleStep(
                                    "Add center text for percentage display",
                                    "addModule",
                                    MapsKt.mapOf(
                                        TuplesKt.to("type", "TEXT"),
                                        TuplesKt.to("parentId", "overlap1")
                                    ),
                                    MapsKt.mapOf(TuplesKt.to("id", "txt1"))
                                ),
                                new ExampleStep(
                                    "Set battery percentage formula",
                                    "setFormula",
                                    MapsKt.mapOf(
                                        TuplesKt.to("moduleId", "txt1"),
                                        TuplesKt.to("key", "text_expression"),
                                        TuplesKt.to("formula", "$bi(level)$%")
                                    )
                                ),
                                new ExampleStep(
                                    "Set text size",
                                    "setProperty",
                                    MapsKt.mapOf(
                                        TuplesKt.to("moduleId", "txt1"),
                                        TuplesKt.to("key", "text_size"),
                                        TuplesKt.to("value", "220")
                                    )
                                ),
                                new ExampleStep(
                                    "Set text alignment to center",
                                    "setProperty",
                                    MapsKt.mapOf(
                                        TuplesKt.to("moduleId", "txt1"),
                                        TuplesKt.to("key", "text_align"),
                                        TuplesKt.to("value", "CENTER")
                                    )
                                )
                        )
                ),
                new ExampleDef(
                        "analog-clock",
                        "Analog Clock",
                        "A classic analog clock with smooth hour and minute hands using auto-rotation",
                    "Use config_rotate_mode (CLOCK_MINUTE, CLOCK_HOUR_SMOOTH) on OverlapLayers to auto-rotate children as clock hands. Nest the hand shape inside the rotating OverlapLayer.",
                        CollectionsKt.listOf(
                            new ExampleStep(
                                "Add background circle shape",
                                "addModule",
                                MapsKt.mapOf(TuplesKt.to("type", "SHAPE")),
                                MapsKt.mapOf(TuplesKt.to("id", "shape1"))
                            ),
                            new ExampleStep(
                                "Set shape type to circle",
                                "setProperty",
                                MapsKt.mapOf(
                                    TuplesKt.to("moduleId", "shape1"),
                                    TuplesKt.to("key", "shape_type"),
                                    TuplesKt.to("value", "CIRCLE")
                                )
                            ),
                            new ExampleStep(
                                "Set circle width",
                                "setProperty",
                                MapsKt.mapOf(
                                    TuplesKt.to("moduleId", "shape1"),
                                    TuplesKt.to("key", "shape_width"),
                                    TuplesKt.to("value", "425")
                                )
                            ),
                            new ExampleStep(
                                "Set circle color to gold",
                                "setProperty",
                                MapsKt.mapOf(
                                    TuplesKt.to("moduleId", "shape1"),
                                    TuplesKt.to("key", "paint_color"),
                                    TuplesKt.to("value", "#FFFFC300")
                                )
                            ),
                            new ExampleStep(
                                "Add main OverlapLayer for clock hands",
                                "addModule",
                                MapsKt.mapOf(TuplesKt.to("type", "OVERLAP_LAYER")),
                                MapsKt.mapOf(TuplesKt.to("id", "overlap1"))
                            ),
                            new ExampleStep(
                                "Add minute hand wrapper OverlapLayer",
                                "addModule",
                                MapsKt.mapOf(TuplesKt.to("type", "OVERLAP_LAYER"), TuplesKt.to("parentId", "overlap1")),
                                MapsKt.mapOf(TuplesKt.to("id", "overlap2"))
                            ),
                            new ExampleStep(
                                "Set minute rotation mode",
                                "setProperty",
                                MapsKt.mapOf(
                                    TuplesKt.to("moduleId", "overlap2"),
                                    TuplesKt.to("key", "config_rotate_mode"),
                                    TuplesKt.to("value", "CLOCK_MINUTE")
                                )
                            ),
                            new ExampleStep(
                                "Add minute hand shape",
                                "addModule",
                                MapsKt.mapOf(TuplesKt.to("type", "SHAPE"), TuplesKt.to("parentId", "overlap2")),
                                MapsKt.mapOf(TuplesKt.to("id", "shape2"))
                            ),
                            new ExampleStep(
                                "Set minute hand shape to rectangle",
                                "setProperty",
                                MapsKt.mapOf(
                                    TuplesKt.to("moduleId", "shape2"),
                                    TuplesKt.to("key", "shape_type"),
                                    TuplesKt.to("value", "RECT")
                                )
                            ),
                            new ExampleStep(
                                "Set minute hand width",
                                "setProperty",
                                MapsKt.mapOf(
                                    TuplesKt.to("moduleId", "shape2"),
                                    TuplesKt.to("key", "shape_width"),
                                    TuplesKt.to("value", "200")
                                )
                            ),
                            new ExampleStep(
                                "Set minute hand height",
                                "setProperty",
                                MapsKt.mapOf(
                                    TuplesKt.to("moduleId", "shape2"),
                                    TuplesKt.to("key", "shape_height"),
                                    TuplesKt.to("value", "3")
                                )
                            ),
                            new ExampleStep(
                                "Set minute hand color",
                                "setProperty",
                                MapsKt.mapOf(
                                    TuplesKt.to("moduleId", "shape2"),
                                    TuplesKt.to("key", "paint_color"),
                                    TuplesKt.to("value", "#FF333333")
                                )
                            ),
                            new ExampleStep(
                                "Add hour hand wrapper OverlapLayer",
                                "addModule",
                                MapsKt.mapOf(TuplesKt.to("type", "OVERLAP_LAYER"), TuplesKt.to("parentId", "overlap1")),
                                MapsKt.mapOf(TuplesKt.to("id", "overlap3"))
                            ),
                            new ExampleStep(
                                "Set hour smooth rotation mode",
                                "setProperty",
                                MapsKt.mapOf(
                                    TuplesKt.to("moduleId", "overlap3"),
                                    TuplesKt.to("key", "config_rotate_mode"),
                                    TuplesKt.to("value", "CLOCK_HOUR_SMOOTH")
                                )
                            ),
                            new ExampleStep(
                                "Add hour hand shape",
                                "addModule",
                                MapsKt.mapOf(TuplesKt.to("type", "SHAPE"), TuplesKt.to("parentId", "overlap3")),
                                MapsKt.mapOf(TuplesKt.to("id", "shape3"))
                            ),
                            new ExampleStep(
                                "Set hour hand shape to rectangle",
                                "setProperty",
                                MapsKt.mapOf(
                                    TuplesKt.to("moduleId", "shape3"),
                                    TuplesKt.to("key", "shape_type"),
                                    TuplesKt.to("value", "RECT")
                                )
                            ),
                            new ExampleStep(
                                "Set hour hand width",
                                "setProperty",
                                MapsKt.mapOf(
                                    TuplesKt.to("moduleId", "shape3"),
                                    TuplesKt.to("key", "shape_width"),
                                    TuplesKt.to("value", "157")
                                )
                            ),
                            new ExampleStep(
                                "Set hour hand height",
                                "setProperty",
                                MapsKt.mapOf(
                                    TuplesKt.to("moduleId", "shape3"),
                                    TuplesKt.to("key", "shape_height"),
                                    TuplesKt.to("value", "5")
                                )
                            ),
                            new ExampleStep(
                                "Set hour hand color",
                                "setProperty",
                                MapsKt.mapOf(
                                    TuplesKt.to("moduleId", "shape3"),
                                    TuplesKt.to("key", "paint_color"),
                                    TuplesKt.to("value", "#FF333333")
                                )
                            )
                        )
                ),
                new ExampleDef(
                        "themed-date",
                        "Themed Date Widget",
                        "A date widget using globals for foreground/background colors with automatic dark mode support",
                    "Use globals for theming. Create COLOR globals with si(darkmode) formulas, then bind module paint_color to the global via the globals param in addModule.",
                        CollectionsKt.listOf(
                            new ExampleStep(
                                "Create background color global with dark mode support",
                                "addGlobal",
                                MapsKt.mapOf(
                                    TuplesKt.to("key", "bg"),
                                    TuplesKt.to("type", "COLOR"),
                                    TuplesKt.to("value", "$if(si(darkmode)=1, #FF1B1B1D, #FFFFFFFF)$")
                                )
                            ),
                            new ExampleStep(
                                "Create foreground color global with dark mode support",
                                "addGlobal",
                                MapsKt.mapOf(
                                    TuplesKt.to("key", "fg"),
                                    TuplesKt.to("type", "COLOR"),
                                    TuplesKt.to("value", "$if(si(darkmode)=0, #FF1B1B1D, #FFFFFFFF)$")
                                )
                            ),
                            new ExampleStep(
                                "Add background shape bound to bg global",
                                "addModule",
                                MapsKt.mapOf(
                                    TuplesKt.to("type", "SHAPE"),
                                    TuplesKt.to("title", "Background"),
                                    TuplesKt.to("properties", MapsKt.mapOf(TuplesKt.to("shape_type", "RECT"))),
                                    TuplesKt.to("globals", MapsKt.mapOf(TuplesKt.to("paint_color", "bg")))
                                ),
                                MapsKt.mapOf(TuplesKt.to("id", "shape1"))
                            ),
                            new ExampleStep(
                                "Add date text bound to fg global",
                                "addModule",
                                MapsKt.mapOf(
                                    TuplesKt.to("type", "TEXT"),
                                    TuplesKt.to("title", "Date Display"),
                                    TuplesKt.to("formulas", MapsKt.mapOf(TuplesKt.to("text_expression", "$df(EEEE, MMMM d)$"))),
                                    TuplesKt.to("globals", MapsKt.mapOf(TuplesKt.to("paint_color", "fg")))
                                ),
                                MapsKt.mapOf(TuplesKt.to("id", "txt1"))
                            )
                        )
                )
        );
    }

    /**
     * Private, so that INSTANCE, made once in the static block, is the only ClockTemplates;
     * instances hold no state of their own, since the catalog lives in the static field.
     */
    private ClockTemplates() {
    }

    /**
     * Returns the four recipes in declaration order: text clock, circular battery, analog clock,
     * themed date. A caller that picks a recipe by position depends on this order, while the
     * hyphenated key passed first to each ExampleDef names a recipe regardless of position.
     */
    @NotNull
    public final List<ExampleDef> getTemplates() {
        // Hands back the stored list itself, not a copy, so every caller shares one object, and
        // any change a caller makes through it would show up for all other callers.
        return templates;
    }
}
