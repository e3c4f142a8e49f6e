/*
 * Turns BBCode-style markup into styled Android text, and rewrites such markup through text
 * filters. A static table maps each lowercase tag name to a BBCodeTag. Each tag renders its own
 * span and also supplies editor data: icon, label, sample markup and global type. applyTextFilters
 * and toSpannable walk the input the same way: find the first opening tag, pair it with the next
 * closing tag of identical spelling, handle the enclosed text recursively, then recurse on the
 * tail. toSpannable renders inner tags first and then lets the outer tag span its whole content,
 * so nested styles stack.
 */
package org.lansaza.lib.parser;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.MaskFilterSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KFile;
import org.lansaza.lib.FileResourceLoader;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.options.TextFilter;
import org.lansaza.lib.render.GlobalVar;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.utils.NumberUtils;
import org.lansaza.lib.utils.UnitHelper;

import resources.R;

public class BBCodeParser {
    /**
     * Matches opening tags only. Group 1 is the name, which may not contain '/', ']' or '=', so
     * closing tags such as [/b] never match. Group 3 is the optional value after '=': for example,
     * [c=#FF0000] gives the name c and the value #FF0000.
     */
    private static final Pattern TAG_PATTERN = Pattern.compile("\\[([^/\\]=]+)(=([^\\]]+))?\\]");
    /**
     * Keyed by lowercase tag name. Both parsers lowercase the matched name before looking it up,
     * so [B] finds the b entry.
     */
    private static final HashMap<String, BBCodeTag> TAGS = new HashMap<>();

    static {
        // Each applySpan receives a builder that holds only this tag's rendered content, so a span
        // set over 0..length covers exactly that content.
        TAGS.put("b", new BBCodeTag() {
            @Override
            void applySpan(KContext context, SpannableStringBuilder builder, String option) {
                // EXCLUSIVE_EXCLUSIVE means text inserted later at either edge of the content is
                // not pulled into the span.
                builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            @Override
            public IIcon getIcon() {
                return CommunityMaterial.Icon.cmd_format_bold;
            }

            @Override
            public String getDefaultText() {
                // With a null option this gives [b]text[/b]; this tag's formatTag never uses the
                // option.
                return formatTag(null, "text");
            }

            @Override
            public String formatTag(String option, String text) {
                return String.format("[b]%s[/b]", text);
            }

            @Override
            public int getLabelRes() {
                return R.string.bbcode_bold;
            }

            @Override
            public boolean isTextStyle() {
                return true;
            }
        });

        TAGS.put("i", new BBCodeTag() {
            @Override
            void applySpan(KContext context, SpannableStringBuilder builder, String option) {
                builder.setSpan(new StyleSpan(Typeface.ITALIC), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            @Override
            public IIcon getIcon() {
                return CommunityMaterial.Icon.cmd_format_italic;
            }

            @Override
            public String getDefaultText() {
                return formatTag(null, "text");
            }

            @Override
            public String formatTag(String option, String text) {
                return String.format("[i]%s[/i]", text);
            }

            @Override
            public int getLabelRes() {
                return R.string.bbcode_italic;
            }

            @Override
            public boolean isTextStyle() {
                return true;
            }
        });

        TAGS.put("u", new BBCodeTag() {
            @Override
            void applySpan(KContext context, SpannableStringBuilder builder, String option) {
                builder.setSpan(new UnderlineSpan(), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            @Override
            public IIcon getIcon() {
                return CommunityMaterial.Icon.cmd_format_underline;
            }

            @Override
            public String getDefaultText() {
                return formatTag(null, "text");
            }

            @Override
            public String formatTag(String option, String text) {
                return String.format("[u]%s[/u]", text);
            }

            @Override
            public int getLabelRes() {
                return R.string.bbcode_underline;
            }

            @Override
            public boolean isTextStyle() {
                return true;
            }
        });

        // The value is either a hex color literal or, failing that, the name of a global whose
        // value is a hex color. If neither parses, no span is set and the text keeps its color.
        TAGS.put("c", new BBCodeTag() {
            @Override
            void applySpan(KContext context, SpannableStringBuilder builder, String option) {
                try {
                    // parseHexColor signals a non-color by throwing IllegalArgumentException, and
                    // that is what sends the option to the global lookup below.
                    int color = UnitHelper.parseHexColor(option);
                    builder.setSpan(new ForegroundColorSpan(color), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IllegalArgumentException e) {
                    // Not a color literal, try resolving it as a global
                    GlobalsContext globalsContext = context.getGlobals();
                    // When called from toSpannable, the option arrives lowercased and trimmed, so
                    // the global is looked up by that lowercase form. An empty option skips the
                    // lookup.
                    if (!TextUtils.isEmpty(option) && globalsContext != null) {
                        GlobalVar globalVar = globalsContext.getGlobalVar(option);
                        if (globalVar != null) {
                            Object value = globalVar.getValue(context);
                            if (value != null) {
                                try {
                                    // The global's value is read through its toString form, so any
                                    // value type whose text is a hex color works. A value that
                                    // fails to parse is swallowed and leaves the text unstyled.
                                    int color = UnitHelper.parseHexColor(value.toString());
                                    builder.setSpan(new ForegroundColorSpan(color), 0, builder.length(),
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } catch (IllegalArgumentException ignore) {
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public IIcon getIcon() {
                return CommunityMaterial.Icon.cmd_format_paint;
            }

            @Override
            public String getDefaultText() {
                return formatTag("#FF0000", "text");
            }

            @Override
            public String formatTag(String option, String text) {
                return String.format("[c=%s]%s[/c]", option, text);
            }

            @Override
            public int getLabelRes() {
                return R.string.bbcode_color;
            }

            @Override
            public GlobalType getGlobalType() {
                return GlobalType.COLOR;
            }
        });

        // Resolves its value the same way as the c tag (a hex literal first, then a global's value
        // as a hex color), but paints the color behind the content instead of on the glyphs.
        TAGS.put("bg", new BBCodeTag() {
            @Override
            void applySpan(KContext context, SpannableStringBuilder builder, String option) {
                try {
                    int color = UnitHelper.parseHexColor(option);
                    builder.setSpan(new BackgroundColorSpan(color), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IllegalArgumentException e) {
                    GlobalsContext globalsContext = context.getGlobals();
                    if (!TextUtils.isEmpty(option) && globalsContext != null) {
                        GlobalVar globalVar = globalsContext.getGlobalVar(option);
                        if (globalVar != null) {
                            Object value = globalVar.getValue(context);
                            if (value != null) {
                                try {
                                    int color = UnitHelper.parseHexColor(value.toString());
                                    builder.setSpan(new BackgroundColorSpan(color), 0, builder.length(),
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } catch (IllegalArgumentException ignore) {
                                }
                            }
                        }
                    }

                }
            }

            @Override
            public IIcon getIcon() {
                return CommunityMaterial.Icon.cmd_format_color_fill;
            }

            @Override
            public String getDefaultText() {
                return formatTag("#FFFF00", "text");
            }

            @Override
            public String formatTag(String option, String text) {
                return String.format("[bg=%s]%s[/bg]", option, text);
            }

            @Override
            public int getLabelRes() {
                return R.string.bbcode_bg;
            }

            @Override
            public GlobalType getGlobalType() {
                return GlobalType.COLOR;
            }
        });

        // Loads a typeface from a kfile URL given directly as the value, from a FONT global whose
        // value is such a URL, or from both.
        TAGS.put("f", new BBCodeTag() {
            @Override
            void applySpan(KContext context, SpannableStringBuilder builder, String option) {
                FileResourceLoader resourceLoader = context.getFileManager();
                // A value that is not a kfile URL loads nothing here, but it can still name a
                // global below.
                if (KFile.isKfileUrl(option)) {
                    builder.setSpan(
                            new CustomTypefaceSpan(
                                resourceLoader.loadTypeface(
                                    (new KFile.Builder(option)).build())), 0, builder.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // This lookup runs whether or not the direct-URL branch above set a span, so two
                // typeface spans can end up on the same content.
                GlobalsContext globalsContext = context.getGlobals();
                if (!TextUtils.isEmpty(option) && globalsContext != null) {
                    GlobalVar globalVar = globalsContext.getGlobalVar(option);
                    // Globals of any other type are ignored here. The color, size, scale and blur
                    // tags, by contrast, accept any global whose value parses.
                    if (globalVar != null && globalVar.getType() == GlobalType.FONT) {
                        Object value = globalVar.getValue(context);
                        String optionStr = value != null ? value.toString() : "";
                        if (KFile.isKfileUrl(optionStr)) {
                            KFile kfileUrl = new KFile.Builder(optionStr).build();
                            builder.setSpan(new CustomTypefaceSpan(resourceLoader.loadTypeface(kfileUrl)),
                                    0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }

            @Override
            public IIcon getIcon() {
                return CommunityMaterial.Icon.cmd_format_font;
            }

            @Override
            public String getDefaultText() {
                return formatTag("myfont", "text");
            }

            @Override
            public String formatTag(String option, String text) {
                return String.format("[f=%s]%s[/f]", option, text);
            }

            @Override
            public int getLabelRes() {
                return R.string.bbcode_font;
            }

            @Override
            public GlobalType getGlobalType() {
                return GlobalType.FONT;
            }
        });

        // The value is a relative size factor: [s=1.2] draws the content at 1.2 times the
        // surrounding size.
        TAGS.put("s", new BBCodeTag() {
            @Override
            void applySpan(KContext context, SpannableStringBuilder builder, String option) {
                // Unparsable text yields 0. So anything that is not a positive number, including 0
                // and negatives, falls through to the global lookup. A global whose value is not a
                // positive number sets no span.
                float size = NumberUtils.parseFloatOrDefault(option, 0f);
                if (size > 0) {
                    builder.setSpan(new RelativeSizeSpan(size), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    GlobalsContext globalsContext = context.getGlobals();
                    if (!TextUtils.isEmpty(option) && globalsContext != null) {
                        GlobalVar globalVar = globalsContext.getGlobalVar(option);
                        if (globalVar != null) {
                            Object value = globalVar.getValue(context);
                            if (value != null) {
                                float realSize = NumberUtils.parseFloatOrDefault(value.toString(), 0f);
                                if (realSize > 0) {
                                    builder.setSpan(new RelativeSizeSpan(realSize), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public IIcon getIcon() {
                return CommunityMaterial.Icon.cmd_format_size;
            }

            @Override
            public String getDefaultText() {
                return formatTag("1.2", "text");
            }

            @Override
            public String formatTag(String option, String text) {
                return String.format("[s=%s]%s[/s]", option, text);
            }

            @Override
            public int getLabelRes() {
                return R.string.bbcode_size;
            }

            @Override
            public boolean isTextStyle() {
                return true;
            }
        });

        // Stretches glyphs horizontally by the factor; 0.5 halves their width. Resolution follows
        // the size tag: a positive number is used directly, otherwise the value must name a global
        // whose value is a positive number.
        TAGS.put("x", new BBCodeTag() {
            @Override
            void applySpan(KContext context, SpannableStringBuilder builder, String option) {
                float scale = NumberUtils.parseFloatOrDefault(option, 0f);
                if (scale > 0) {
                    builder.setSpan(new ScaleXSpan(scale), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    GlobalsContext globalsContext = context.getGlobals();
                    if (!TextUtils.isEmpty(option) && globalsContext != null) {
                        GlobalVar globalVar = globalsContext.getGlobalVar(option);
                        if (globalVar != null) {
                            Object value = globalVar.getValue(context);
                            if (value != null) {
                                float realScale = NumberUtils.parseFloatOrDefault(value.toString(), 0f);
                                if (realScale > 0) {
                                    builder.setSpan(new ScaleXSpan(realScale), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public IIcon getIcon() {
                return CommunityMaterial.Icon.cmd_format_horizontal_align_center;
            }

            @Override
            public String getDefaultText() {
                return formatTag("0.5", "text");
            }

            @Override
            public String formatTag(String option, String text) {
                return String.format("[x=%s]%s[/x]", option, text);
            }

            @Override
            public int getLabelRes() {
                return R.string.bbcode_xscale;
            }
        });

        // The value is a blur radius, and its sign selects the blur style.
        TAGS.put("bl", new BBCodeTag() {

            // Positive radius blurs normally, negative radius uses a solid blur
            private void applyBlur(SpannableStringBuilder builder, float radius) {
                if (radius != 0) {
                    // For [bl=-5] the radius is -5, so SOLID is chosen and the filter gets radius
                    // 5. For [bl=5] the style is NORMAL with radius 5. A radius of 0 sets no span.
                    BlurMaskFilter.Blur blur = radius > 0 ? BlurMaskFilter.Blur.NORMAL : BlurMaskFilter.Blur.SOLID;
                    radius = Math.abs(radius);
                    builder.setSpan(new MaskFilterSpan(new BlurMaskFilter(radius, blur)), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }


            @Override
            void applySpan(KContext context, SpannableStringBuilder builder, String option) {
                // Unlike size and scale, negative numbers are valid here, so only 0 (which also
                // covers unparsable text) falls back to the global lookup.
                float radius = NumberUtils.parseFloatOrDefault(option, 0f);
                if (radius != 0) {
                    applyBlur(builder, radius);
                } else {
                    GlobalsContext globalsContext = context.getGlobals();
                    if (!TextUtils.isEmpty(option) && globalsContext != null) {
                        GlobalVar globalVar = globalsContext.getGlobalVar(option);
                        if (globalVar != null) {
                            Object value = globalVar.getValue(context);
                            if (value != null) {
                                float realRadius = NumberUtils.parseFloatOrDefault(value.toString(), 0f);
                                // A global value of 0, or one that does not parse, reaches
                                // applyBlur as 0 and sets nothing.
                                applyBlur(builder, realRadius);
                            }
                        }
                    }
                }
            }

            @Override
            public IIcon getIcon() {
                return CommunityMaterial.Icon.cmd_blur;
            }

            @Override
            public String getDefaultText() {
                return formatTag("5", "text");
            }

            @Override
            public String formatTag(String option, String text) {
                return String.format("[bl=%s]%s[/bl]", option, text);
            }

            @Override
            public int getLabelRes() {
                return R.string.bbcode_blur;
            }

            @Override
            public boolean isTextStyle() {
                return false;
            }
        });
    }

    /**
     * Runs the text filters over the plain text of BBCode input while keeping the markup. Text
     * before a tag, inside a pair and after it is filtered piece by piece through recursion, and
     * each known pair is rebuilt around its filtered content. Null input gives an empty string.
     */
    public static String applyTextFilters(@Nullable String input, EnumSet<TextFilter> textFilters,
                                          Locale locale) {
        StringBuilder sb = new StringBuilder();
        if (input == null) {
            return sb.toString();
        }

        // Only the first opening tag is handled in this call. Everything after its pair, or after
        // the tag itself when it is unpaired, goes to a recursive call.
        Matcher matcher = TAG_PATTERN.matcher(input);
        if (matcher.find()) {
            // The name is trimmed, so "[ b ]x[/b]" is treated as a b pair, because the closing tag
            // searched for is [/b].
            String tag = matcher.group(1) != null ? matcher.group(1).trim() : "";
            // Text before the tag is filtered as ordinary text.
            sb.append(TextFilter.apply(textFilters, input.substring(0, matcher.start()), locale));

            // The closing tag keeps the opening tag's spelling, so "[B]x[/b]" does not pair up.
            // The first such closing tag after the opening tag is used.
            String endTag = "[/" + tag + "]";
            int endStart = input.indexOf(endTag, matcher.end());

            String tLow = tag.toLowerCase();
            // A pair is rebuilt only when its lowercase name is in TAGS and a matching closing tag
            // follows. An unknown name or a missing closing tag takes the else branch.
            if (endStart >= 0 && TAGS.containsKey(tLow)) {
                int start = matcher.end();
                // If the closing tag occurs before the opening tag ends, the range would be
                // reversed, so it is clamped and the content comes out empty.
                if (start > endStart) {
                    start = endStart;
                }
                String content = input.substring(start > input.length() ? input.length() - 1 : start, endStart);
                // The content is filtered recursively, so tags nested inside it are handled the
                // same way before the outer pair is rebuilt around them.
                content = applyTextFilters(content, textFilters, locale);
                // When the filtered content is empty, the whole tag pair is dropped.
                if (!StringUtils.isEmpty(content)) {
                    // The rebuilt opening tag is lowercased, and its value is lowercased and
                    // trimmed. The closing tag is lowercased too, so with no filters
                    // "[B=X]y[/B]" becomes "[b=x]y[/b]".
                    sb.append("[").append(tLow);
                    if (matcher.group(3) != null) {
                        sb.append("=").append(matcher.group(3).toLowerCase().trim());
                    }
                    sb.append("]")
                            .append(content)
                            .append("[/").append(tLow).append("]");
                }
                // Any text after the closing tag is handled recursively. For "[b]hi[/b] there",
                // endStart is 5 and the closing tag ends at 9, so " there" is processed next.
                if (endStart + endTag.length() < input.length()) {
                    sb.append(applyTextFilters(input.substring(endStart + endTag.length()), textFilters, locale));
                }
            } else {
                // An unknown or unpaired tag is kept as text. Its own characters go through the
                // filters like any other text, and scanning resumes right after it.
                int end = matcher.end();
                if (end > input.length()) {
                    end = input.length();
                }
                sb.append(TextFilter.apply(textFilters, input.substring(matcher.start(), end), locale));
                sb.append(applyTextFilters(input.substring(end), textFilters, locale));
            }
        } else {
            // No opening tag remains, so the whole input is filtered as one piece.
            sb.append(TextFilter.apply(textFilters, input, locale));
        }

        return sb.toString();
    }

    /**
     * Returns the HashMap's values view, whose iteration order is unspecified, so any fixed order
     * has to come from sorting it.
     */
    public static Collection<BBCodeTag> getTags() {
        return TAGS.values();
    }

    /**
     * Renders BBCode input into styled text. Known paired tags lose their markup, while unknown or
     * unpaired tags stay as literal text. The input must not be null, because it goes straight to
     * the matcher.
     */
    public static SpannableStringBuilder toSpannable(KContext context, String input) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        Matcher matcher = TAG_PATTERN.matcher(input);
        if (matcher.find()) {
            String tag = matcher.group(1) != null ? matcher.group(1).trim() : "";
            sb.append(input.substring(0, matcher.start()));
            String endTag = "[/" + tag + "]";
            // As in applyTextFilters, the first closing tag with the same spelling ends the pair.
            // For [b]a[b]c[/b]d[/b], the outer pair takes a[b]c. The inner [b] has no closing tag
            // left inside that content, so it stays literal. The result is a[b]cd[/b], with a[b]c
            // in bold.
            int endStart = input.indexOf(endTag, matcher.end());

            String tLow = tag.toLowerCase();
            if (endStart >= 0 && TAGS.containsKey(tLow)) {
                int start = matcher.end();
                if (start > endStart) {
                    start = endStart;
                }
                // The content is rendered before this tag's span is set. Inner spans are therefore
                // already in place, and the outer span then covers all of them.
                SpannableStringBuilder content = toSpannable(context, input.substring(start > input.length() ? input.length() - 1 : start, endStart));
                // Empty rendered content drops the pair entirely, but the tail after the closing
                // tag is still processed.
                if (!StringUtils.isEmpty(content)) {
                    // The value is lowercased and trimmed before it reaches applySpan, so tags
                    // that look up globals or kfile URLs see the lowercase form. When there is no
                    // value, an empty string is passed.
                    String options = matcher.group(3) != null ? matcher.group(3).toLowerCase().trim() : "";
                    BBCodeTag bbCodeTag = TAGS.get(tLow);
                    bbCodeTag.applySpan(context, content, options);
                    // Appending a spanned builder copies its spans into sb, shifted to their new
                    // offsets.
                    sb.append(content);
                }
                if (endStart + endTag.length() < input.length()) {
                    sb.append(toSpannable(context, input.substring(endStart + endTag.length())));
                }
            } else {
                int end = matcher.end();
                if (end > input.length()) {
                    end = input.length();
                }
                // The unknown or unpaired tag is copied verbatim, and the rest of the input is
                // rendered recursively.
                sb.append(input.substring(matcher.start(), end));
                sb.append(toSpannable(context, input.substring(end)));
            }
        } else {
            sb.append(input);
        }

        return sb;
    }

    /**
     * A TypefaceSpan that applies an already loaded Typeface object instead of a font family name.
     */
    private static class CustomTypefaceSpan extends TypefaceSpan {
        private final Typeface typeface;

        public CustomTypefaceSpan(Typeface typeface) {
            // The family name is never used, because both update methods set the typeface
            // directly.
            super("");
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Drawing and measuring apply the same typeface, so measured widths match what is
            // drawn.
            applyTypeface(ds, typeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyTypeface(paint, typeface);
        }

        // Fakes bold / italic when the new typeface lacks a style the paint already had
        private static void applyTypeface(Paint paint, Typeface tf) {
            int oldStyle;
            Typeface old = paint.getTypeface();
            if (old == null) {
                oldStyle = 0;
            } else {
                oldStyle = old.getStyle();
            }

            // Style bits the paint already had but the new typeface lacks are faked. With an old
            // BOLD_ITALIC typeface (style 3) and a new BOLD-only one (1), fakeStyle is 3 & ~1 = 2,
            // which is ITALIC, so only a skew is added. With no previous typeface, nothing is
            // faked.
            int fakeStyle = oldStyle & ~tf.getStyle();
            if ((fakeStyle & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fakeStyle & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }
            // Fake bold and skew are only ever switched on here, never off, so flags already set
            // on the paint are kept.
            paint.setTypeface(tf);
        }
    }

    /**
     * Describes one tag for both rendering and the editor: its icon, its label resource, its
     * sample markup and how to wrap text in it.
     */
    public static abstract class BBCodeTag {

        /**
         * The private constructor means every implementation must be declared inside BBCodeParser.
         */
        private BBCodeTag() {
        }

        /**
         * True for b, i, u and s; the other tags keep false.
         */
        public boolean isTextStyle() {
            return false;
        }

        /**
         * Wraps text in this tag's markup using the given value. Tags that take no value ignore
         * option.
         */
        public abstract String formatTag(String option, String text);

        public abstract IIcon getIcon();

        /**
         * Sample markup built through formatTag with a preset value, such as [c=#FF0000]text[/c].
         */
        public abstract String getDefaultText();

        public abstract int getLabelRes();

        /**
         * COLOR for c and bg, FONT for f, and null for every other tag.
         */
        public GlobalType getGlobalType() {
            return null;
        }

        /**
         * Package-private, so rendering stays inside this package. Implementations set spans over
         * the whole builder, which holds just the tag's rendered content, and leave it unchanged
         * when the value cannot be resolved.
         */
        abstract void applySpan(KContext context, SpannableStringBuilder builder, String option);

    }
}
