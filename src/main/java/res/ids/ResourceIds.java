/*
 * Groups integer ids into nested holder classes, one per kind, each final with a private
 * constructor so that only its static fields are used. Fields initialised with plain literals are
 * compile-time constants that javac copies into each class that reads them, so a changed value
 * reaches those readers only after they are recompiled. DefaultsIds assigns its field in a static
 * block and so is exempt from that copying. StyleableIds pairs arrays of ids with int constants
 * that give positions within those arrays, and many of the array entries repeat values from
 * AttrIds.
 */
package res.ids;

/**
 * The outer class has no fields of its own; like each nested holder, it has a private constructor,
 * so code in other files cannot create an instance.
 */
public final class ResourceIds {
    private ResourceIds () {
    }

    /**
     * Declaration order is not numeric order here: notification_action_color_filter (2131101022)
     * comes after secondary_text_default_material_light (2131101039).
     * androidx_core_ripple_material_light and ripple_material_light are separate ids, 2131099676
     * and 2131101037, despite the shared suffix.
     */
    public static final class ColorIds {
        private ColorIds () {
        }
        public static final int androidx_core_ripple_material_light = 2131099676;
        public static final int androidx_core_secondary_text_default_material_light = 2131099677;
        public static final int ripple_material_light = 2131101037;
        public static final int secondary_text_default_material_light = 2131101039;
        public static final int notification_action_color_filter = 2131101022;
        public static final int notification_icon_bg_color = 2131101023;
    }

    /**
     * The fields are listed in ascending value order, from alpha (2130968627) to ttcIndex
     * (2130970486). StyleableIds reuses these exact values; for example, ColorStateListItem holds
     * alpha at position 3 and lStar at position 4.
     */
    public static final class AttrIds {
        private AttrIds () {
        }
        /**
         * The same value is entry 3 of StyleableIds.ColorStateListItem, the position that
         * ColorStateListItem_alpha names, so both places must change together.
         */
        public static final int alpha = 2130968627;
        public static final int font = 2130969271;
        public static final int fontProviderAuthority = 2130969273;
        public static final int fontProviderCerts = 2130969274;
        /**
         * The value between fontProviderCerts and this one, 2130969275, has no constant in this
         * class, yet StyleableIds.FontFamily holds it at index 2 under the name
         * FontFamily_fontProviderFallbackQuery.
         */
        public static final int fontProviderFetchStrategy = 2130969276;
        public static final int fontProviderFetchTimeout = 2130969277;
        public static final int fontProviderPackage = 2130969278;
        public static final int fontProviderQuery = 2130969279;
        public static final int fontProviderSystemFontFamily = 2130969280;
        public static final int fontStyle = 2130969281;
        public static final int fontVariationSettings = 2130969282;
        public static final int fontWeight = 2130969283;
        public static final int lStar = 2130969666;
        public static final int nestedScrollViewStyle = 2130970027;
        /**
         * This value and shortcutMatchRequired (2130970167) make up StyleableIds.Capability, at
         * indices 0 and 1 in that order.
         */
        public static final int queryPatterns = 2130970095;
        public static final int shortcutMatchRequired = 2130970167;
        public static final int ttcIndex = 2130970486;
    }

    /**
     * Holder with a single field; it is a plain literal like the others, so it is inlined into
     * every reader at compile time.
     */
    public static final class IntegerIds {
        private IntegerIds () {
        }
        public static final int status_bar_notification_info_maxnum = 2131427406;
    }

    /**
     * The values run from 2131231314 to 2131231326 with 2131231322 absent, so one id cannot be
     * derived from its neighbour by adding one; each must be read from its own field.
     */
    public static final class DrawableIds {
        private DrawableIds () {
        }
        public static final int notification_action_background = 2131231314;
        public static final int notification_bg = 2131231315;
        public static final int notification_bg_low = 2131231316;
        public static final int notification_bg_low_normal = 2131231317;
        public static final int notification_bg_low_pressed = 2131231318;
        public static final int notification_bg_normal = 2131231319;
        public static final int notification_bg_normal_pressed = 2131231320;
        public static final int notification_icon_background = 2131231321;
        public static final int notification_template_icon_bg = 2131231323;
        public static final int notification_template_icon_low_bg = 2131231324;
        public static final int notification_tile_bg = 2131231325;
        public static final int notify_panel_notification_icon_bg = 2131231326;
    }

    /**
     * The five compat_ ids at the top run 2131165278 to 2131165282, and the two
     * compat_notification ids at the bottom continue that run with 2131165283 and 2131165284. The
     * notification_ ids sit apart, from 2131166366 to 2131166380, so position in the list does not
     * follow value.
     */
    public static final class DimenIds {
        private DimenIds () {
        }
        public static final int compat_button_inset_horizontal_material = 2131165278;
        public static final int compat_button_inset_vertical_material = 2131165279;
        public static final int compat_button_padding_horizontal_material = 2131165280;
        public static final int compat_button_padding_vertical_material = 2131165281;
        public static final int compat_control_corner_material = 2131165282;
        public static final int notification_action_icon_size = 2131166366;
        public static final int notification_action_text_size = 2131166367;
        public static final int notification_big_circle_margin = 2131166368;
        public static final int notification_content_margin_start = 2131166369;
        public static final int notification_large_icon_height = 2131166370;
        public static final int notification_large_icon_width = 2131166371;
        public static final int notification_main_column_padding_top = 2131166372;
        public static final int notification_media_narrow_margin = 2131166373;
        public static final int notification_right_icon_size = 2131166374;
        public static final int notification_right_side_padding_top = 2131166375;
        public static final int notification_small_icon_background_padding = 2131166376;
        public static final int notification_small_icon_size_as_large = 2131166377;
        public static final int notification_subtext_size = 2131166378;
        public static final int notification_top_pad = 2131166379;
        public static final int notification_top_pad_large_text = 2131166380;
        public static final int compat_notification_large_icon_max_height = 2131165283;
        public static final int compat_notification_large_icon_max_width = 2131165284;
    }

    /**
     * The fields are declared as open, close, fade, but numerically close_enter (2130837509) is
     * lowest and open_exit (2130837514) highest. Each enter id is exactly one below its exit
     * partner, for example fade_enter 2130837511 and fade_exit 2130837512.
     */
    public static final class FragmentAnimIds {
        private FragmentAnimIds () {
        }
        public static final int fragment_open_enter = 2130837513;
        public static final int fragment_open_exit = 2130837514;
        public static final int fragment_close_enter = 2130837509;
        public static final int fragment_close_exit = 2130837510;
        public static final int fragment_fade_enter = 2130837511;
        public static final int fragment_fade_exit = 2130837512;
    }

    public static final class InterpolatorIds {
        private InterpolatorIds () {
        }
        /**
         * Sole entry of its holder; like the other literal fields, it is copied into callers at
         * compile time.
         */
        public static final int fragment_fast_out_extra_slow_in = 2130771997;
    }

    /**
     * custom_dialog (2131558433) lies far below the notification_ layouts, which span 2131558681
     * to 2131558695 with gaps, for example between 2131558682 and 2131558689.
     */
    public static final class LayoutIds {
        private LayoutIds () {
        }
        public static final int custom_dialog = 2131558433;
        public static final int notification_action = 2131558681;
        public static final int notification_action_tombstone = 2131558682;
        public static final int notification_template_custom_big = 2131558689;
        public static final int notification_template_icon_group = 2131558690;
        public static final int notification_template_part_chronometer = 2131558694;
        public static final int notification_template_part_time = 2131558695;
    }

    public static final class StringIds {
        private StringIds () {
        }
        /**
         * The only string id in this holder, read as a plain int constant.
         */
        public static final int status_bar_notification_info_overflow = 2131954075;
    }

    /**
     * The values ascend in declaration order but skip numbers; for example, Line2 is 2132017821
     * and Time is 2132017824, and the two Widget_ ids follow far above at 2132018231 and
     * 2132018232.
     */
    public static final class StyleIds {
        private StyleIds () {
        }
        public static final int TextAppearance_Compat_Notification = 2132017818;
        public static final int TextAppearance_Compat_Notification_Info = 2132017819;
        public static final int TextAppearance_Compat_Notification_Line2 = 2132017821;
        public static final int TextAppearance_Compat_Notification_Time = 2132017824;
        public static final int TextAppearance_Compat_Notification_Title = 2132017826;
        public static final int Widget_Compat_NotificationActionContainer = 2132018231;
        public static final int Widget_Compat_NotificationActionText = 2132018232;
    }

    /**
     * The fields are not ordered by value: async, blocking, forever and normal come first,
     * although action_container (2131361858) and the accessibility ids are smaller. Treat every
     * field as independent rather than relying on its place in the list.
     */
    public static final class ViewIds2 {
        private ViewIds2 () {
        }
        public static final int async = 2131361948;
        public static final int blocking = 2131361975;
        public static final int forever = 2131362220;
        public static final int normal = 2131362505;
        public static final int action_container = 2131361858;
        public static final int action_divider = 2131361864;
        public static final int action_image = 2131361875;
        public static final int action_text = 2131361904;
        public static final int actions = 2131361907;
        public static final int chronometer = 2131362056;
        public static final int dialog_button = 2131362130;
        public static final int icon = 2131362268;
        public static final int icon_group = 2131362269;
        public static final int info = 2131362279;
        public static final int italic = 2131362291;
        public static final int line1 = 2131362304;
        public static final int line3 = 2131362305;
        public static final int notification_background = 2131362507;
        public static final int notification_main_column = 2131362508;
        public static final int notification_main_column_container = 2131362509;
        public static final int right_icon = 2131362622;
        public static final int right_side = 2131362623;
        public static final int text = 2131362751;
        public static final int text2 = 2131362752;
        public static final int time = 2131362768;
        public static final int title = 2131362770;
        /**
         * Within this run, the values rise in the text order of the suffix, not its numeric order:
         * _1 is 2131361813, then _10 is 2131361814, and _2 only comes at 2131361824, after _19.
         */
        public static final int accessibility_custom_action_0 = 2131361812;
        public static final int accessibility_custom_action_1 = 2131361813;
        public static final int accessibility_custom_action_10 = 2131361814;
        public static final int accessibility_custom_action_11 = 2131361815;
        public static final int accessibility_custom_action_12 = 2131361816;
        public static final int accessibility_custom_action_13 = 2131361817;
        public static final int accessibility_custom_action_14 = 2131361818;
        public static final int accessibility_custom_action_15 = 2131361819;
        public static final int accessibility_custom_action_16 = 2131361820;
        public static final int accessibility_custom_action_17 = 2131361821;
        public static final int accessibility_custom_action_18 = 2131361822;
        public static final int accessibility_custom_action_19 = 2131361823;
        public static final int accessibility_custom_action_2 = 2131361824;
        public static final int accessibility_custom_action_20 = 2131361825;
        public static final int accessibility_custom_action_21 = 2131361826;
        public static final int accessibility_custom_action_22 = 2131361827;
        public static final int accessibility_custom_action_23 = 2131361828;
        public static final int accessibility_custom_action_24 = 2131361829;
        public static final int accessibility_custom_action_25 = 2131361830;
        public static final int accessibility_custom_action_26 = 2131361831;
        public static final int accessibility_custom_action_27 = 2131361832;
        public static final int accessibility_custom_action_28 = 2131361833;
        public static final int accessibility_custom_action_29 = 2131361834;
        public static final int accessibility_custom_action_3 = 2131361835;
        public static final int accessibility_custom_action_30 = 2131361836;
        public static final int accessibility_custom_action_31 = 2131361837;
        public static final int accessibility_custom_action_4 = 2131361838;
        public static final int accessibility_custom_action_5 = 2131361839;
        public static final int accessibility_custom_action_6 = 2131361840;
        public static final int accessibility_custom_action_7 = 2131361841;
        public static final int accessibility_custom_action_8 = 2131361842;
        public static final int accessibility_custom_action_9 = 2131361843;
        public static final int fragment_container_view_tag = 2131362225;
        public static final int special_effects_controller_view_tag = 2131362694;
        public static final int tag_transition_group = 2131362747;
        public static final int tag_unhandled_key_event_manager = 2131362748;
        public static final int tag_unhandled_key_listeners = 2131362749;
        public static final int visible_removing_fragment_view_tag = 2131362826;
        /**
         * Holds the same value, 2131362819, as
         * ui.lifecycle.ViewIds.LifecycleOwnerIds.view_tree_lifecycle_owner; the two are separate
         * literals, so changing one leaves the other as it is.
         */
        public static final int view_tree_lifecycle_owner = 2131362819;
        public static final int view_tree_on_back_pressed_dispatcher_owner = 2131362821;
        public static final int view_tree_saved_state_registry_owner = 2131362822;
        public static final int view_tree_view_model_store_owner = 2131362823;
        public static final int accessibility_action_clickable_span = 2131361811;
        public static final int tag_accessibility_actions = 2131362736;
        public static final int tag_accessibility_clickable_spans = 2131362737;
        public static final int tag_accessibility_heading = 2131362738;
        public static final int tag_accessibility_pane_title = 2131362739;
        public static final int tag_on_apply_window_listener = 2131362741;
        public static final int tag_on_receive_content_listener = 2131362742;
        public static final int tag_on_receive_content_mime_types = 2131362743;
        public static final int tag_screen_reader_focusable = 2131362744;
        public static final int tag_state_description = 2131362745;
        public static final int tag_window_insets_animation_callback = 2131362750;
    }

    /**
     * Every int[] here lists its ids in ascending order, and the int constants after the arrays
     * name zero-based positions in them, in the form ArrayName_attribute = index. Inserting an id
     * into an array shifts every later position, so the matching constants must be renumbered with
     * it. final fixes only each array reference; the elements stay writable, and all readers share
     * the same array object.
     */
    public static final class StyleableIds {
        private StyleableIds () {
        }
        /**
         * Both entries are AttrIds values: queryPatterns at index 0 and shortcutMatchRequired at
         * index 1, matching Capability_queryPatterns and Capability_shortcutMatchRequired.
         */
        public static final int[] Capability = new int[]{2130970095, 2130970167};
        /**
         * Three ids with no constant in this class fill indices 0 to 2 under the android_ names;
         * AttrIds.alpha follows at 3 and AttrIds.lStar at 4, because ascending order puts the
         * smaller values first.
         */
        public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968627, 2130969666};
        /**
         * Eight entries, indexed 0 to 7 by the FontFamily_ constants; for example,
         * FontFamily_fontProviderQuery = 6 selects 2130969279, which equals
         * AttrIds.fontProviderQuery.
         */
        public static final int[] FontFamily = new int[]{2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280};
        /**
         * Five android_ entries fill indices 0 to 4, then AttrIds font, fontStyle,
         * fontVariationSettings, fontWeight and ttcIndex fill 5 to 9. The two groups are ordered
         * differently, so FontFamilyFont_android_fontWeight is 1 while FontFamilyFont_fontWeight
         * is 8.
         */
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969271, 2130969281, 2130969282, 2130969283, 2130970486};
        /**
         * This array shares 16842755 and 16842961 with FragmentContainerView, but the shared id
         * 16842961 is at index 2 here and at index 1 there, so Fragment_android_tag and
         * FragmentContainerView_android_tag differ and each must be used only with its own array.
         */
        public static final int[] Fragment = new int[]{16842755, 16842960, 16842961};
        public static final int[] FragmentContainerView = new int[]{16842755, 16842961};
        /**
         * Twelve entries indexed 0 to 11; for example, GradientColor_android_centerColor = 7
         * selects 16843275, the eighth value, because it sorts after tileMode's 16843265.
         */
        public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        /**
         * Index 0 holds 16843173, the same id found at index 0 of ColorStateListItem, so
         * GradientColorItem_android_color and ColorStateListItem_android_color are both 0.
         */
        public static final int[] GradientColorItem = new int[]{16843173, 16844052};
        /**
         * The constants from here to the end of the class are compile-time ints that javac copies
         * into readers, unlike the arrays above, which are built when StyleableIds is initialised;
         * a renumbered index therefore reaches callers only after they are recompiled.
         */
        public static final int Capability_queryPatterns = 0;
        public static final int Capability_shortcutMatchRequired = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_lStar = 2;
        public static final int ColorStateListItem_alpha = 3;
        public static final int ColorStateListItem_lStar = 4;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFallbackQuery = 2;
        public static final int FontFamily_fontProviderFetchStrategy = 3;
        public static final int FontFamily_fontProviderFetchTimeout = 4;
        public static final int FontFamily_fontProviderPackage = 5;
        public static final int FontFamily_fontProviderQuery = 6;
        public static final int FontFamily_fontProviderSystemFontFamily = 7;
        public static final int FragmentContainerView_android_name = 0;
        public static final int FragmentContainerView_android_tag = 1;
        public static final int Fragment_android_name = 0;
        public static final int Fragment_android_id = 1;
        public static final int Fragment_android_tag = 2;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_type = 2;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
    }

    /**
     * fb_defaults is assigned in the static block rather than at its declaration, so it is not a
     * compile-time constant. Readers fetch it from this class at run time, which first initialises
     * DefaultsIds, and the field cannot serve as a switch case label or an annotation value.
     */
    public static final class DefaultsIds {
        private DefaultsIds () {
        }

        /**
         * Declared without a value, so Java requires the static block below to assign it exactly
         * once.
         */
        public static final int fb_defaults;

        static {
            fb_defaults = 2132148228;
        }
    }

}
