/*
 * Turns text with embedded expressions between '$' signs into a result string by splitting it once
 * into plain and expression tokens and evaluating them on demand. setText tokenizes the text and
 * evaluates it once with a collecting context that fills the content flags, feature flags,
 * variable names and validation requirements the getters expose. evaluate walks the tokens in
 * order, formats numbers and dates, and caches the string until the context's random value
 * changes. parse also reports each token with its kind and the context's errors, for display.
 */
package org.lansaza.lib.parser;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fathzer.soft.javaluator.Function;
import com.fathzer.soft.javaluator.Operator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.preset.validation.ValidationRequirementSet;
import org.lansaza.lib.render.LayerModule;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.utils.NumberUtils;

public class ExpressionTemplate {

    /**
     * Marks both ends of an expression; an empty pair "$$" yields one literal '$'. LoopFunction
     * also wraps its arguments with it.
     */
    public static final char DELIMITER = '$';
    private static final String TAG = AppLogger.tagFor(ExpressionTemplate.class);
    /**
     * Eight fixed decimals with US symbols, so the decimal mark is always '.', used to write out
     * numbers whose toString is in scientific notation.
     */
    private static final DecimalFormat ZERO_FORMAT = new DecimalFormat("0.00000000", new DecimalFormatSymbols(Locale.US));
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("YYYY'y'MM'M'dd'd'HH'h'mm'm'ss's'");

    private final KContext context;
    private final ExpressionContext parseContext;
    /**
     * Starts empty, so the constructor's setText("") stops at the equality check and leaves the
     * default validation in place.
     */
    private CharSequence source = "";
    private final ContentFlags contentFlags = new ContentFlags();
    private final FeatureFlags featureFlags = new FeatureFlags();
    /**
     * Filled by the collecting context built in setText; getVariableNames returns this live set,
     * which the next setText without a context clears.
     */
    private final HashSet<String> variableNames = new HashSet<>();
    private ValidationRequirementSet validation = new ValidationRequirementSet();
    /**
     * Cache key for cachedResult; NaN never equals itself, so a context whose random value is NaN
     * recomputes on every call.
     */
    private double lastRevision = Double.NaN;
    private String cachedResult = null;

    private final ExpressionEvaluator evaluator = new ExpressionEvaluator();
    private final LinkedList<ExpressionToken> tokens = new LinkedList<>();

    RenderModule renderModule;

    public ExpressionTemplate(KContext context) {
        this.context = context;
        parseContext = new ExpressionContext(context, null, null, null);
        setText("");
    }

    static String getTag() {
        return TAG;
    }

    private void addExpression(Iterator<String> expression) {
        tokens.addLast(new ExpressionToken(expression));
    }

    /**
     * Whole Float or Double values are printed as longs, so 3.0 gives "3"; other values use
     * toString unless it is scientific.
     */
    public static String formatValue(Object val) {
        // Integers and whole numbers returned as floats wont have the decimals
        if ((val instanceof Float) && ((float)val%1.0f == 0)) {
            return String.valueOf(((Float)val).longValue());
        }
        if ((val instanceof Double) && ((double)val%1.0 == 0)) {
            return String.valueOf(((Double)val).longValue());
        }
        String result = val.toString();
        // Example: 1.5E-5 formats as "0.00001500" and trailing zeros are cut to "0.000015"; 1.0E-9
        // becomes "0.00000000", then "0." and finally "0".
        if (result.contains("E")) {
            result = ZERO_FORMAT.format(val);
            int len = result.length();
            int c = result.indexOf('.');
            if (c > 0) {
                while ((len > c+1) && (result.charAt(len-1) == '0')) {
                    len--;
                }
                if (result.charAt(len-1) == '.') len--;
                result = result.substring(0, len);
            }
        }
        return result;
    }

    /**
     * Example: "Hi $x+1$!" gives plain "Hi ", the expression split by the evaluator from "x+1",
     * then plain "!".
     */
    private void tokenize(CharSequence text) {
        int len = text.length();
        StringBuilder sb = new StringBuilder();
        boolean insideExpression = false;
        boolean insideLiteral = false;
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);

            // Quotes only count inside an expression, so a '$' within a quoted string there does
            // not close it; the quote itself is kept in the text.
            if ((c == '"') && (insideExpression)) {
                insideLiteral = !insideLiteral;
            }

            if ((c == DELIMITER) && !insideLiteral) {
                if (insideExpression) {
                    // End of expression
                    if (sb.length() == 0) {
                        addText(Character.toString(DELIMITER));
                    } else {
                        addExpression(evaluator.tokenize(sb.toString()));
                    }
                    sb = new StringBuilder();
                } else {
                    // Start of expression
                    if (sb.length() > 0) {
                        addText(sb.toString());
                    }
                    sb = new StringBuilder();
                }
                insideExpression = !insideExpression;
            } else {
                sb.append(c);
            }
        }
        // The remainder is always added, even when empty; text after an unclosed '$' ends up as
        // plain text without the '$'.
        addText(sb.toString());
    }

    protected void addText(String text) {
        tokens.addLast(new ExpressionToken(text));
    }

    /**
     * Errors of the internal context, one per line.
     */
    @Deprecated
    public String getLines() {
        return StringUtils.join(parseContext.getErrors(), "\n");
    }

    public CharSequence getSource() {
        return source;
    }

    @NonNull
    public FeatureFlags getFunctions() {
        return featureFlags.copy();
    }

    @NonNull
    public Set<String> getVariableNames() {
        return variableNames;
    }

    @NonNull
    public ContentFlags getVariables() {
        return contentFlags.copy();
    }

    @NonNull
    public ValidationRequirementSet getValidation() {
        return validation;
    }

    public boolean hasVariable(String name) {
        return variableNames.contains(name);
    }

    /**
     * Uses the internal context, the one setVariable and setStringVariable write to, after
     * resetting it.
     */
    public String evaluate() {
        parseContext.reset();
        return evaluate(parseContext);
    }

    public String evaluate(ExpressionContext context) {
        return evaluate(context, false);
    }

    /**
     * Recomputes when forced, when nothing is cached, or when the context's random value differs
     * from the one recorded at the last run.
     */
    public String evaluate(ExpressionContext context, boolean force) {
        if (force || context.getRandomValue() != lastRevision || cachedResult == null) {
            // The module set by evaluateForRender stays in place and is applied on every later
            // evaluation as well.
            if (renderModule != null && this.context instanceof LayerModule) {
                ((LayerModule)this.context).setParentModule(renderModule);
            }
            StringBuilder sb = new StringBuilder();
            // Errors are cleared first, so the context holds only the errors of this run, each
            // added by a failing token.
            context.clearErrors();
            for (ExpressionToken token : tokens) {
                if (token != null) {
                    // Rounding truncates every Double to five decimals and keeps it a Double.
                    // Because the value is floored, 2.718281 gives 2.71828 and -1.234567 gives
                    // -1.23457.
                    Object evaluated = token.evaluate(evaluator, context, true);
                    if (evaluated instanceof DateTime) {
                        sb.append(DATE_FORMAT.print((DateTime) evaluated));
                    } else if (evaluated instanceof Float || evaluated instanceof Double) {
                        sb.append(formatValue(evaluated));
                    } else {
                        // Strings and other results are appended through their string form; a null
                        // result appears as "null".
                        sb.append(evaluated);
                    }
                }
            }
            lastRevision = context.getRandomValue();
            cachedResult = sb.toString();
        }
        return cachedResult;
    }

    // Synchronized so concurrent renders do not share the evaluator at the same time
    public synchronized String evaluateForRender(RenderModule module) {
        this.renderModule = module;
        return evaluate();
    }

    /**
     * Reads only the first token, without rounding: a number gives its float value, anything else
     * is parsed from its string, and an empty template or a null result returns defVal.
     */
    public float evaluateAsFloat(ExpressionContext context, float defVal) {
        if (!tokens.isEmpty()) {
            ExpressionToken token = tokens.get(0);
            Object evaluated = token.evaluate(evaluator, context, false);
            if (evaluated != null) {
                if (NumberUtils.isNumber(evaluated)) {
                    defVal = ((Number)evaluated).floatValue();
                } else {
                    defVal = NumberUtils.parseFloat(evaluated.toString(), defVal);
                }
            }
        }
        return defVal;
    }

    public ParsedExpression parse() {
        parseContext.reset();
        return parse(parseContext);
    }

    /**
     * May return the cached result, and then the errors reported are those left in the context
     * from the run that filled the cache.
     */
    public ParsedExpression parse(ExpressionContext context) {
        String result = evaluate(context);

        ParsedExpression.Companion.Builder builder = ParsedExpression.builder(source.toString(), result);

        for (ExpressionToken token : tokens) {
            // Plain tokens include the '$' stored for "$$", so that case shows as plain text.
            if (token.type == ExpressionToken.TYPE_PLAIN) {
                builder.addToken(ParsedTokenType.PLAIN, token.text);
            } else {
                // Expression
                builder.addToken(ParsedTokenType.DELIMITER_OPEN, Character.toString(DELIMITER));
                for (int i = 0; i < token.expression.size(); i++) {
                    String expToken = token.expression.get(i);
                    String next = i + 1 < token.expression.size() ? token.expression.get(i + 1) : null;
                    builder.addToken(typeOf(expToken, next), expToken);
                }
                builder.addToken(ParsedTokenType.DELIMITER_CLOSE, Character.toString(DELIMITER));
            }
        }

        if (context.getErrors() != null) {
            for (ParseError error : context.getErrors()) {
                builder.addError(error);
            }
        }

        return builder.build();
    }

    /**
     * The kind of an expression token as the evaluator reads it: a name before "(" is a function.
     */
    private ParsedTokenType typeOf(String token, String next) {
        // Operators are matched by exact symbol against the evaluator's list; a name is a function
        // only when it is a known function and the next token is "(", otherwise it is a literal.
        if ("(".equals(token)) return ParsedTokenType.BRACKET_OPEN;
        if (")".equals(token)) return ParsedTokenType.BRACKET_CLOSE;
        if (",".equals(token)) return ParsedTokenType.PUNCTUATION;
        for (Operator operator : evaluator.getOperators()) {
            if (operator.getSymbol().equals(token)) return ParsedTokenType.OPERATOR;
        }
        if ("(".equals(next)) {
            for (Function function : evaluator.getFunctions()) {
                if (function.getName().equals(token)) return ParsedTokenType.FUNCTION;
            }
        }
        return ParsedTokenType.LITERAL;
    }

    public ExpressionTemplate setVariable(String name, Object value) {
        parseContext.setObjectVariable(name, value);
        return this;
    }

    public ExpressionTemplate setText(CharSequence src) {
        return setText(src, null);
    }

    /**
     * Retokenizes only when the text changes, and clears the cached result so the next evaluate
     * recomputes.
     */
    public ExpressionTemplate setText(CharSequence src, ExpressionContext context) {
        if (src == null) {
            src = "";
        }

        // On unchanged text, flags, names and validation are left as they were.
        if (source.equals(src)) {
            return this;
        }

        // Without a caller context, flags and names are reset and a collecting context records
        // them during the evaluation below; a supplied context keeps its own state.
        if (context == null) {
            contentFlags.clearFlags();
            variableNames.clear();
            context = new ExpressionContext(this.context, contentFlags, featureFlags, variableNames, true);
        }
        tokens.clear();
        cachedResult = null;
        source = src;
        // Empty text leaves the token list empty, so evaluate returns "" and evaluateAsFloat
        // returns its default.
        if (!TextUtils.isEmpty(src)) {
            tokenize(src);
            evaluate(context);
        }
        validation = context.getRequirements();
        return this;
    }

    public ExpressionTemplate setStringVariable(String name, String value) {
        parseContext.setStringVariable(name, value);
        return this;
    }

    /**
     * Either a plain text run or an expression held as the evaluator's token list; the type field
     * decides which of the two fields is set.
     */
    private static class ExpressionToken {
        private static final int TYPE_PLAIN = 1;
        private static final int TYPE_EXPRESSION = 2;

        private final int type;
        private String text;
        private LinkedList<String> expression;

        private ExpressionToken(String text) {
            this.type = TYPE_PLAIN;
            this.text = text;
        }

        private ExpressionToken(Iterator<String> expression) {
            this.type = TYPE_EXPRESSION;
            this.expression = new LinkedList<>();
            // A null iterator gives an empty expression.
            if (expression != null) {
                while (expression.hasNext()) {
                    this.expression.add(expression.next());
                }
            }
        }

        /**
         * Example of rounding: 2.718281 times 100000 is 271828.1, floored to 271828, giving
         * 2.71828; only Double results are rounded, Floats pass unchanged.
         */
        private Object evaluate(ExpressionEvaluator evaluator, ExpressionContext context, boolean roundedValue) {
            if (type == TYPE_PLAIN) {
                return text;
            }
            try {
                // Tokens are joined with no separator and the whole string is evaluated again, so
                // "a", "+" and "1" are evaluated as "a+1".
                Object o = evaluator.evaluate(toString(), context);
                if (roundedValue && o instanceof Double) {
                    return Math.floor((double)o * 100000) / 100000;
                }
                return o;
            } catch (Exception e) {
                AppLogger.warn(getTag(), "Invalid expression: " + this);
                context.addError(e);
                return "";
            }
        }

        @Override
        @NonNull
        public String toString() {
            if (type == TYPE_PLAIN) {
                return text;
            }
            StringBuilder sb = new StringBuilder();
            for (String expr : expression) {
                sb.append(expr);
            }
            return sb.toString();
        }
    }


}
