/*
 * Holds the app's fixed palette as Compose color values, built once when the class loads and
 * exposed through getters on the single INSTANCE. Each field passes a 32-bit ARGB number to
 * ColorKt.Color and keeps the packed long it returns, so getters hand back that long rather than a
 * Color object. Nothing here reads theme or configuration state. Every getter therefore returns
 * the same value for the life of the process.
 */
package org.lansaza.lib.theme;

import androidx.compose.ui.graphics.ColorKt;

import org.jetbrains.annotations.NotNull;

public final class ThemeColors {
    /**
     * The sole instance, and the getters are instance methods, so callers go through INSTANCE even
     * though every field is static. It is created before the color fields below are set, which
     * works only because the constructor touches none of them.
     */
    @NotNull
    public static final ThemeColors INSTANCE = new ThemeColors();
    /**
     * Literals too large for a Java int carry the L suffix and select the long overload. Both
     * overloads read the argument as ARGB, so the choice of overload does not change what the bits
     * mean.
     */
    private static final long color1 = ColorKt.Color(4279637789L);
    private static final long color2 = ColorKt.Color(4280361515L);
    private static final long color3 = ColorKt.Color(4280822323L);
    private static final long color4 = ColorKt.Color(4281480254L);
    private static final long color5 = ColorKt.Color(4282138184L);
    private static final long color6 = ColorKt.Color(4282861652L);
    /**
     * Built from the same argument as color5, so the two hold equal values. They are still
     * separate fields, and editing one leaves the other unchanged.
     */
    private static final long color7 = ColorKt.Color(4282138184L);
    /**
     * color8 through color14 are all long literals. Their getters appear further down as one
     * descending run, from getColor14 to getColor8.
     */
    private static final long color8 = ColorKt.Color(4294967295L);
    private static final long color9 = ColorKt.Color(4294506746L);
    private static final long color10 = ColorKt.Color(4293980661L);
    private static final long color11 = ColorKt.Color(4293322733L);
    private static final long color12 = ColorKt.Color(4292665061L);
    private static final long color13 = ColorKt.Color(4292204254L);
    private static final long color14 = ColorKt.Color(4291546582L);
    /**
     * This uses the same argument as color8, so these two compare equal as well.
     */
    private static final long color15 = ColorKt.Color(4294967295L);
    private static final long color16 = ColorKt.Color(3003121663L);
    /**
     * Fields with an int argument go through the int overload, here Integer.MAX_VALUE, the largest
     * int. A replacement value at or above 2147483648 must be written as a long literal with L,
     * since Java rejects it as an int.
     */
    private static final long color17 = ColorKt.Color(Integer.MAX_VALUE);
    private static final long color18 = ColorKt.Color(520093695);
    private static final long color19 = ColorKt.Color(872415231);
    private static final long color20 = ColorKt.Color(352321535);
    private static final long color21 = ColorKt.Color(234881023);
    private static final long color22 = ColorKt.Color(67108863);
    /**
     * These three literals exceed Integer.MAX_VALUE, which is why they end in L while the
     * neighbouring int arguments do not.
     */
    private static final long color23 = ColorKt.Color(4278190080L);
    private static final long color24 = ColorKt.Color(3858759680L);
    private static final long color25 = ColorKt.Color(2348810240L);
    /**
     * From here to color32 every argument fits in an int again and uses the int overload.
     */
    private static final long color26 = ColorKt.Color(2130706432);
    private static final long color27 = ColorKt.Color(1291845632);
    private static final long color28 = ColorKt.Color(855638016);
    private static final long color29 = ColorKt.Color(520093696);
    private static final long color30 = ColorKt.Color(335544320);
    private static final long color31 = ColorKt.Color(218103808);
    private static final long color32 = ColorKt.Color(50331648);
    /**
     * This run mixes both kinds of literal: for example, color36, color37, color41 and color42
     * pass ints, while color33 and color38 need longs.
     */
    private static final long color33 = ColorKt.Color(4282950911L);
    private static final long color34 = ColorKt.Color(4278939861L);
    private static final long color35 = ColorKt.Color(4287218943L);
    private static final long color36 = ColorKt.Color(1296474879);
    private static final long color37 = ColorKt.Color(440836863);
    private static final long color38 = ColorKt.Color(4293740626L);
    private static final long color39 = ColorKt.Color(4293203491L);
    private static final long color40 = ColorKt.Color(4294150543L);
    private static final long color41 = ColorKt.Color(1307396178);
    private static final long color42 = ColorKt.Color(451758162);
    private static final long color43 = ColorKt.Color(4293820454L);
    private static final long color44 = ColorKt.Color(4291847696L);
    private static final long color45 = ColorKt.Color(4294023248L);
    private static final long color46 = ColorKt.Color(1307476006);
    private static final long color47 = ColorKt.Color(451837990);
    private static final long color48 = ColorKt.Color(4285710194L);
    private static final long color49 = ColorKt.Color(4279198533L);
    private static final long color50 = ColorKt.Color(4286369148L);
    private static final long color51 = ColorKt.Color(1298115935);
    private static final long color52 = ColorKt.Color(442477919);
    private static final long color53 = ColorKt.Color(4294475133L);
    private static final long color54 = ColorKt.Color(4294729043L);
    private static final long color55 = ColorKt.Color(4283546453L);

    /**
     * Private, so INSTANCE stays the only instance. It sets nothing, since all state is static and
     * fixed at class load.
     */
    private ThemeColors() {
    }

    /**
     * Getters appear in a different order from the fields, and each simply returns its own field.
     * Position in this list carries no meaning, so look a color up by its number.
     */
    public final long getColor51() {
        return color51;
    }

    public final long getColor35() {
        return color35;
    }

    public final long getColor50() {
        return color50;
    }

    public final long getColor45() {
        return color45;
    }

    public final long getColor40() {
        return color40;
    }

    public final long getColor43() {
        return color43;
    }

    public final long getColor47() {
        return color47;
    }

    public final long getColor46() {
        return color46;
    }

    public final long getColor38() {
        return color38;
    }

    public final long getColor42() {
        return color42;
    }

    public final long getColor41() {
        return color41;
    }

    public final long getColor14() {
        return color14;
    }

    public final long getColor13() {
        return color13;
    }

    public final long getColor12() {
        return color12;
    }

    public final long getColor11() {
        return color11;
    }

    public final long getColor10() {
        return color10;
    }

    public final long getColor9() {
        return color9;
    }

    public final long getColor8() {
        return color8;
    }

    public final long getColor55() {
        return color55;
    }

    public final long getColor53() {
        return color53;
    }

    public final long getColor54() {
        return color54;
    }

    public final long getColor22() {
        return color22;
    }

    public final long getColor15() {
        return color15;
    }

    public final long getColor18() {
        return color18;
    }

    public final long getColor19() {
        return color19;
    }

    public final long getColor21() {
        return color21;
    }

    public final long getColor32() {
        return color32;
    }

    public final long getColor17() {
        return color17;
    }

    public final long getColor23() {
        return color23;
    }

    public final long getColor16() {
        return color16;
    }

    public final long getColor29() {
        return color29;
    }

    public final long getColor20() {
        return color20;
    }

    public final long getColor28() {
        return color28;
    }

    public final long getColor27() {
        return color27;
    }

    public final long getColor31() {
        return color31;
    }

    public final long getColor26() {
        return color26;
    }

    public final long getColor25() {
        return color25;
    }

    public final long getColor30() {
        return color30;
    }

    public final long getColor24() {
        return color24;
    }

    /**
     * getColor7 through getColor1 run in descending order. getColor7 and getColor5 return equal
     * values, because their fields share one argument.
     */
    public final long getColor7() {
        return color7;
    }

    public final long getColor6() {
        return color6;
    }

    public final long getColor5() {
        return color5;
    }

    public final long getColor4() {
        return color4;
    }

    public final long getColor3() {
        return color3;
    }

    public final long getColor2() {
        return color2;
    }

    public final long getColor1() {
        return color1;
    }

    public final long getColor33() {
        return color33;
    }

    public final long getColor37() {
        return color37;
    }

    public final long getColor36() {
        return color36;
    }

    public final long getColor34() {
        return color34;
    }

    public final long getColor49() {
        return color49;
    }

    public final long getColor44() {
        return color44;
    }

    public final long getColor39() {
        return color39;
    }

    public final long getColor48() {
        return color48;
    }

    /**
     * Every one of the 55 fields has exactly one getter. A new color needs both a private field
     * and a matching getter to be reachable from outside, since the fields themselves are private.
     */
    public final long getColor52() {
        return color52;
    }
}
