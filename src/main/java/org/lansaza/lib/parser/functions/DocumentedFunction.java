/*
 * Provides the base for expression functions that carry their own help text: a name, label and
 * description resources, an ordered list of documented arguments and a list of worked examples.
 * Subclasses use the protected add methods to fill the argument and example lists, and implement
 * evaluate by pulling arguments one at a time from the iterator with the next helpers, which
 * convert and check each value. The syntax string, styled syntax and help screens are all built
 * from the same argument list, so its order is the order shown to users. The date helpers accept a
 * DateTime, date text, or a number of seconds since the epoch.
 */
package org.lansaza.lib.parser.functions;

import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.DrawableRes;

import com.fathzer.soft.javaluator.Function;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;

import org.joda.time.DateTime;
import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.parser.ExpressionTemplate;
import org.lansaza.lib.permission.AppPermission;
import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumUtils;
import org.lansaza.lib.utils.DoubleParser;
import org.lansaza.lib.utils.NumberUtils;
import org.lansaza.lib.utils.StringUtils;

public abstract class DocumentedFunction extends Function {
    /**
     * Kept in insertion order; getSyntax and appendStyledSyntax walk it by index, so the index
     * passed as styleArgument refers to this order.
     */
    private final LinkedList<Argument> arguments = new LinkedList<>();
    private final LinkedList<Detail> examples = new LinkedList<>();
    private int labelResId;
    /**
     * Filled on the first getDescription call and then reused, so later calls ignore the Context
     * they are given.
     */
    private String cachedDescription = null;
    private String name;
    private int descriptionResId;

    protected DocumentedFunction(String name, @StringRes int descriptionResId,
                                 @StringRes int labelResId, int argCount) {
        // A fixed argument count; the second constructor passes a min/max range to the same parent
        // instead.
        super(name, argCount);
        initialize(name, descriptionResId, labelResId);
    }

    protected DocumentedFunction(String name, @StringRes int descriptionResId,
                                 @StringRes int labelResId, int minArgCount, int maxArgCount) {
        super(name, minArgCount, maxArgCount);
        initialize(name, descriptionResId, labelResId);
    }

    private void initialize(String name, @StringRes int descriptionResId,
                            @StringRes int labelResId) {
        this.name = name;
        this.descriptionResId = descriptionResId;
        this.labelResId = labelResId;
    }

    public abstract @DrawableRes
    int getIcon();

    public abstract Object evaluate(Iterator<Object> arguments, ExpressionContext eContext) throws FunctionException;

    /**
     * Reads exactly one argument without checking hasNext, so the caller must know one remains.
     * Number values convert directly; anything else is reduced to printable ASCII text and must
     * pass the numeric check, so "12.5" gives 12.5 and "abc" throws.
     */
    protected double nextDouble(Iterator<Object> arguments) throws FunctionException {
        Object arg = arguments.next();
        if (NumberUtils.isNumber(arg)) {
            return NumberUtils.toDouble((Number)arg);
        } else {
            String txtNum = StringUtils.toAsciiPrintable(arg.toString(), false);
            if (!NumberUtils.isNumeric(txtNum)) {
                throw new FunctionException("Invalid numeric argument: " + arg);
            }
            return DoubleParser.parseDouble(txtNum);
        }
    }

    protected int nextInt(Iterator<Object> arguments) throws FunctionException {
        // The cast truncates toward zero: 3.9 gives 3 and -3.9 gives -3. Java narrowing saturates
        // out-of-range doubles at the int limits and turns NaN into 0.
        return (int) nextDouble(arguments);
    }

    protected int nextIntOrDefault(Iterator<Object> arguments, int defaultVal) throws FunctionException {
        // Argument is optional
        if (arguments.hasNext()) {
            return (int) nextDouble(arguments);
        } else {
            return defaultVal;
        }
    }

    /**
     * Float and Double go through the template formatter so numbers print as the templates print
     * them; every other type uses toString. An exhausted iterator throws instead of returning
     * null.
     */
    protected String nextString(Iterator<Object> arguments) throws FunctionException {
        if (arguments.hasNext()) {
            Object arg = arguments.next();
            if (arg instanceof Float) {
                return ExpressionTemplate.formatValue(arg);

            } else if (arg instanceof Double) {
                return ExpressionTemplate.formatValue(arg);

            } else {
                return arg.toString();
            }
        }
        throw new FunctionException("Invalid number of arguments");
    }

    @Override
    public final String getName() {
        return name;
    }

    /**
     * Call order defines argument position in the syntax. label is a string resource id for the
     * argument's description.
     */
    protected final void addArgument(ArgType argType, String text, int label, boolean optional) {
        arguments.add(new Argument(argType, text, label, optional));
    }

    protected final void addTimeExample(String example, int descRes) {
        // For a function named "addDays" and example "1", this gives $df("hh:mma", addDays(1))$,
        // so the example shows the result as a formatted time.
        String ex = String.format("$df(\"hh:mma\", %s(%s))$", name, example);
        examples.add(new Detail(ex, descRes));
    }

    protected final void addExample(String example, int descRes) {
        examples.add(new Detail(example, descRes));
    }

    /**
     * The options become the extra text of the example's label, one per line.
     */
    protected final void addExampleWithOptions(String example, int descRes,
                                               EnumSet options) {
        StringBuilder optStr = new StringBuilder();
        Object[] opts = options.toArray(new Object[options.size()]);
        // The leading newline and the ", \n" separator turn {A, B} into "\nA, \nB". EnumSet yields
        // values in declaration order. An empty set still leaves "\n", which Detail.getLabel
        // treats as non-empty.
        optStr.append("\n");
        for (int i = 0; i < options.size(); i++) {
            if (i > 0) {
                optStr.append(", \n");
            }
            optStr.append(opts[i].toString());
        }
        examples.add(new Detail(example, descRes, optStr.toString()));
    }

    protected final void addFunctionExample(String example, int descRes) {
        // Wraps the call in template markers: name "abs" with example "-2" gives $abs(-2)$.
        String ex = String.format("$%s(%s)$", name, example);
        examples.add(new Detail(ex, descRes));
    }

    protected final void addTimeFormatExample(String example, int descRes) {
        // Same as addFunctionExample, but the result passes through tf for display.
        String ex = String.format("$tf(%s(%s))$", name, example);
        examples.add(new Detail(ex, descRes));
    }

    public final Argument[] getArguments() {
        // Returns a new array each time, so callers can't change the registered list through it.
        return arguments.toArray(new Argument[arguments.size()]);
    }

    public final String getLabel(Context context) {
        return context.getString(labelResId);
    }

    public final Detail[] getExamples() {
        return examples.toArray(new Detail[examples.size()]);
    }

    public @Nullable
    AppPermission getRequiredPermission(Context context) {
        return null;
    }

    public MatrixCursor getPreviewCursor() {
        return null;
    }

    public int getMinimumVersion() {
        return -1;
    }

    /**
     * Optional arguments are bracketed without their separating comma: "round" with argument "x"
     * and optional "digits" gives round(x, [digits]).
     */
    public final String getSyntax() {
        StringBuilder out = new StringBuilder();
        out.append(getName()).append("(");

        for (int i = 0; i < arguments.size(); i++) {
            Argument arg = arguments.get(i);
            if (Argument.isOptional(arg)) {
                out.append("[");
            }
            out.append(Argument.textOf(arg));
            if (Argument.isOptional(arg)) {
                out.append("]");
            }
            if (i < arguments.size() - 1) {
                out.append(", ");
            }
        }
        out.append(")");
        return out.toString();
    }


    /**
     * Builds the same text as getSyntax into a Spannable, bolding the name and the argument at
     * index styleArgument. An index outside the list bolds no argument.
     */
    public final void appendStyledSyntax(SpannableStringBuilder buffer, int styleArgument) {
        buffer.append(getName());
        // The span starts at index 0, so any text already in the buffer is bolded along with the
        // name.
        buffer.setSpan(new StyleSpan(Typeface.BOLD), 0, buffer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        buffer.append("(");
        for (int i = 0; i < arguments.size(); i++) {
            Argument arg = arguments.get(i);
            if (Argument.isOptional(arg)) {
                buffer.append("[");
            }
            buffer.append(Argument.textOf(arg));
            if (i == styleArgument) {
                // The span covers only the argument text, not its brackets, because the opening
                // bracket is appended before and the closing one after.
                buffer.setSpan(new StyleSpan(Typeface.BOLD), buffer.length() - Argument.textOf(arg).length(),
                        buffer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (Argument.isOptional(arg)) {
                buffer.append("]");
            }
            if (i < arguments.size() - 1) {
                buffer.append(", ");
            }
        }
        buffer.append(")");
    }

    public final String getDescription(Context context) {
        if (cachedDescription == null) {
            cachedDescription = context.getString(descriptionResId);
        }
        return cachedDescription;
    }

    public boolean isVisible() {
        return true;
    }

    /**
     * Only available functions are registered in the evaluator.
     */
    public boolean isAvailable() {
        return true;
    }

    protected boolean isMetric(ExpressionContext eContext) {
        // True when the locale settings use metric units; callers pick metres, km/h and Celsius.
        return eContext.getConfig().isMetric();
    }

    protected String nextText(Iterator<Object> arguments) throws FunctionException {
        if (arguments.hasNext()) {
            Object arg = arguments.next();
            return StringUtils.toAsciiPrintable(arg.toString(), false);
        }

        throw new FunctionException("Invalid number of arguments");
    }

    protected DateTime toDateTime(Object dateObj, ExpressionContext eContext) throws FunctionException {
        // Text that names only part of a date is completed from the context's current time.
        return toDateTimeWithDefault(dateObj, eContext, eContext.getKContext().getTime());
    }

    // Numeric strings and numbers are read as seconds since the epoch
    protected DateTime toDateTimeWithDefault(Object dateObj, ExpressionContext eContext,
                                             DateTime defaultDate) throws FunctionException {

        if (dateObj instanceof DateTime) {
            DateTime dateTime = (DateTime) dateObj;
            // Converts to the context's time zone while keeping the same instant.
            return dateTime.withZone(eContext.getKContext().getTime().getZone());
        }

        // Non-numeric text is parsed as a date and missing fields come from defaultDate. Numeric
        // text falls to the next branch instead.
        if ((dateObj instanceof String) && (!NumberUtils.isNumeric((String) dateObj))) {
            String inDate = (String) dateObj;
            if (org.apache.commons.lang3.StringUtils.isEmpty(inDate)) {
                throw new FunctionException("Empty Date");
            }
            return DateParserFunction.parseDateFrom(inDate, eContext.getKContext(), defaultDate);
        } else if (dateObj instanceof String) {
            // Seconds are scaled to milliseconds: "1.5" gives 1500 ms after the epoch. If the text
            // can't be parsed, the 0.0 fallback gives the epoch itself. This constructor uses
            // Joda's default zone, not the context's zone.
            return new DateTime((long) (org.apache.commons.lang3.math.NumberUtils.toDouble((String) dateObj, 0.0) * 1000.0));
        } else if (dateObj != null && Number.class.isAssignableFrom(dateObj.getClass())) {
            // Any Number subtype is treated as seconds the same way: 60 gives 60000 ms. null fails
            // this test and ends at the exception below.
            return new DateTime((long)(NumberUtils.toDouble((Number)dateObj).doubleValue() * 1000.0));
        }
        throw new FunctionException("Invalid date");
    }

    /**
     * One usage example: template text to show and a label resource that explains it, with
     * optional extra text added after it.
     */
    public static class Detail {

        private final String text;
        private final int labelResId;
        private final String extra;

        private Detail(String text, int label) {
            this(text, label, null);
        }

        private Detail(String text, int label, String extra) {
            this.text = text;
            this.labelResId = label;
            this.extra = extra;
        }

        public String getLabel(Context context) {
            String label = context.getString(labelResId);
            // The extra text is added after ": " only when it is non-empty; examples without
            // options pass null.
            if (extra != null && extra.length() > 0) {
                label += ": " + extra;
            }
            return label;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * One documented parameter: its kind, the placeholder text shown in the syntax, a description
     * resource and whether it may be omitted.
     */
    public static class Argument {

        private final ArgType type;
        private final String text;
        private final int labelResId;
        private final boolean optional;

        private Argument(ArgType type, String text, int labelResId,
                         boolean optional) {
            this.type = type;
            this.text = text;
            this.labelResId = labelResId;
            this.optional = optional;
        }

        /**
         * Static accessors for code in this package, used by the syntax builders.
         */
        static String textOf(Argument arg) {
            return arg.text;
        }

        static boolean isOptional(Argument arg) {
            return arg.optional;
        }

        /**
         * Same as getLabel, but wrapped in brackets when the argument is optional.
         */
        private String formatLabel(Context context) {
            if (optional) {
                return "[" + type.label(context) + "]";
            }
            return type.label(context);
        }

        /**
         * Despite the field name, this resource supplies the argument's description, while
         * getLabel returns the label of its type.
         */
        public String getDescription(Context context) {
            return context.getString(labelResId);
        }

        public String getText() {
            return text;
        }

        public String getLabel(Context context) {
            return type.label(context);
        }

        public ArgType getType() {
            return type;
        }

        public boolean isOptional() {
            return optional;
        }

    }

    /**
     * The kind of value an argument takes; each constant's display label comes from localized
     * resources.
     */
    public enum ArgType implements Labeled {
        TEXT,
        NUMBER,
        DATE,
        TIME,
        COLOR,
        OPTION;

        @Override
        public @NonNull
        String label(@NonNull Context context) {
            return EnumUtils.getLocalizedName(context, this);
        }

    }

    /**
     * Checked, so evaluate and the argument helpers must declare it; the message carries the
     * reason shown for a bad call.
     */
    public static class FunctionException extends Exception {
        public FunctionException(String errorMsg) {
            super(errorMsg);
        }
    }
}
