/*
 * Groups fixed integer identifiers by kind into nested holder classes; each holder and the outer
 * class has a private constructor, so none is ever instantiated. The values are static final int
 * literals, which makes them compile-time constants copied into calling code, so a changed value
 * reaches callers only after they are recompiled.
 */
package locale.plugin.resources;

/**
 * A class which contains a variety of constants that can be used to reference resources.
 */
public final class LocaleResources {

    /**
     * Style IDs
     */
    public static final class StyleIds {

        public static final int MotorolaListViewHackStyle = 2132017647;

        public static final int Theme_Locale_Dark = 2132017955;

        public static final int Theme_Locale_Dialog = 2132017956;

        public static final int Theme_Locale_Light = 2132017957;

        /**
         * Private so the holder acts only as a namespace for its constants.
         */
        private StyleIds() {
        }
    }

    /**
     * String IDs
     */
    public static final class StringIds {

        /**
         * These three menu names reappear in MenuIds with different values, so callers must
         * qualify each one with its holder class.
         */
        public static final int twofortyfouram_locale_menu_dontsave = 2131954111;

        public static final int twofortyfouram_locale_menu_help = 2131954112;

        public static final int twofortyfouram_locale_menu_save = 2131954113;

        public static final int twofortyfouram_locale_breadcrumb_format = 2131954109;

        public static final int twofortyfouram_locale_breadcrumb_separator = 2131954110;

        private StringIds() {
        }
    }

    /**
     * Help resource IDs
     */
    public static final class HelpSaveIds {

        public static final int twofortyfouram_locale_help_save_dontsave = 2131689478;

        private HelpSaveIds() {
        }
    }

    /**
     * Blurb length IDs.
     */
    public static final class BlurbLengthIds {

        public static final int twofortyfouram_locale_maximum_blurb_length = 2131427407;

        private BlurbLengthIds() {
        }
    }

    /**
     * Icon IDs
     */
    public static final class IconIds {

        public static final int twofortyfouram_locale_ic_menu_dontsave = 2131231332;

        public static final int twofortyfouram_locale_ic_menu_help = 2131231333;

        public static final int twofortyfouram_locale_ic_menu_save = 2131231334;

        private IconIds() {
        }
    }

    /**
     * Menu IDs.
     */
    public static final class MenuIds {

        /**
         * These names match the menu strings in StringIds but carry distinct values; statically
         * importing members from both holders would make the names clash.
         */
        public static final int twofortyfouram_locale_menu_dontsave = 2131362802;

        public static final int twofortyfouram_locale_menu_help = 2131362803;

        public static final int twofortyfouram_locale_menu_save = 2131362804;

        private MenuIds() {
        }
    }

    /**
     * The outer class is likewise never instantiated.
     */
    private LocaleResources() {
    }
}
