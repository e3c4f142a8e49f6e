/*
 * Splits a source text into literal text and $-delimited expressions, then builds the output
 * string by evaluating each token in order and concatenating the results. The result is cached and
 * reused until the ExpressionContext's random value changes or the source changes.
 * setExpressionWithContext re-tokenizes only when the source differs, clears the shared update
 * flags and accessed keys, and runs a first evaluation through a context that records into them.
 * evaluate() instead uses the instance's own context, which is built without those collections and
 * is reset before each pass.
 */
package org.lansaza.lib.parser;

import android.text.TextUtils;

import b.c.a.a.f_2;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import k.c.a.e.a_2;
import k.c.a.e.b_2;

import org.lansaza.lib.KContext;
import org.lansaza.lib.KFeatureFlags;
import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.render.LayerModule;
import org.lansaza.lib.render.RenderModule;

public class StringExpression {

    private static final String TAG = KLog.makeTag(StringExpression.class);
    /**
     * Results of type k.c.a.b_2 are rendered through this object, with this pattern, in
     * evaluateTokens.
     */
    private static final b_2 DATE_FORMATTER = a_2.a("YYYY'y'MM'M'dd'd'HH'h'mm'm'ss's'");
    private final ExpressionContext expressionContext;
    /**
     * These three collections are the ones handed to the context built in
     * setExpressionWithContext, and they are cleared when a new source arrives without a
     * caller-supplied context.
     */
    private final KUpdateFlags updateFlags = new KUpdateFlags();
    private final KFeatureFlags featureFlags = new KFeatureFlags();
    private final HashSet<String> accessedKeys = new HashSet<>();
    private final KContext context;
    private ExpressionEvaluator evaluator;
    private CharSequence sourceText = "";
    /**
     * NaN never equals any value, so the first comparison in evaluateTokens reports a change.
     */
    private double lastRandom = Double.NaN;
    private String cachedResult = null;
    /**
     * Set by evaluateForModule and applied to a LayerModule context before each recomputation.
     */
    RenderModule renderModule;

    private final LinkedList<StringToken> tokens = new LinkedList<>();

    public StringExpression(KContext context) {
        this.context = context;
        this.evaluator = new ExpressionEvaluator();
        // Built with null flag and key collections, so passes run through evaluate() do not fill
        // the sets returned by the getters.
        this.expressionContext = new ExpressionContext(context, null, null, null);
        // sourceText is already "", so this returns at the equality check and leaves tokens empty.
        setExpression("");
    }

    static String getTag() {
        return TAG;
    }

    public boolean hasAccessedKey(String key) {
        return accessedKeys.contains(key);
    }

    public String getErrorLog() {
        return expressionContext.getErrorLog();
    }

    public CharSequence getSourceText() {
        return sourceText;
    }

    public KFeatureFlags getFeatureFlags() {
        return featureFlags;
    }

    public Set<String> getAccessedKeys() {
        return accessedKeys;
    }

    public KUpdateFlags getUpdateFlags() {
        return updateFlags;
    }

    /**
     * Evaluate a string containing one or more $ expression.
     *
     * @return
     *          A string containing the final parsed string
     */
    public String evaluate() {
        // Reset draws a new random value, so the check in evaluateTokens treats the cache as stale
        // and re-evaluates.
        expressionContext.reset();
        return evaluateTokens(expressionContext);
    }

    private void tokenize(CharSequence source) {
        int l = source.length();
        StringBuilder token = new StringBuilder();

        boolean insideExpression = false;
        boolean insideString = false;
        // Example: "a$x$b" gives text "a", an expression token from "x", and text "b"; "$$" gives
        // a literal "$".
        for (int i=0; i<l; i++) {
            char c = source.charAt(i);

            // Quotes are tracked only inside an expression, so a '$' within a quoted string
            // belongs to the expression; the quote character itself is still kept in the token.
            if (c == '"' && insideExpression) {
                insideString = !insideString;
            }

            if (c == '$' && !insideString) {
                if (insideExpression) {
                    if (token.length() == 0) {
                        addTextToken(Character.toString('$'));
                    }
                    else {
                        String expression = token.toString();
                        addFunctionToken(evaluator.a(expression));
                    }
                } else if (token.length() > 0) {
                    addTextToken(token.toString());
                }

                insideExpression = !insideExpression;
                token = new StringBuilder();
                // A new segment always starts outside a string, even if a quote was left open.
                insideString = false;
            }
            else {
                token.append(c);
            }
        }

        // Any remainder becomes text, even when empty; an unclosed expression such as "x$abc"
        // keeps "abc" as literal text without its '$'.
        addTextToken(token.toString());
    }

    /**
     * Set the expression input to be parsed
     * @param source The source string
     */
    public StringExpression setExpression(CharSequence source) {
        return setExpressionWithContext(source, null);
    }

    /**
     * Set the expression input to be parsed
     * @param source The source string
     * @param updateContext ExpressionContext to parse this source string or null
     */
    public StringExpression setExpressionWithContext(CharSequence source, ExpressionContext updateContext) {
        if (source == null) {
            source = "";
        }
        // String.equals is false for a non-String CharSequence, so a StringBuilder with the same
        // characters still causes re-tokenizing.
        if (sourceText.equals(source)) {
            return this;
        }
        // A caller-supplied context records into its own collections, and this instance's flags
        // and keys are left as they are.
        if (updateContext == null) {
            updateFlags.clear();
            accessedKeys.clear();
            updateContext = new ExpressionContext(context, updateFlags, featureFlags, accessedKeys);
        }
        tokens.clear();
        // A null cache forces recomputation even if the new context has the same random value.
        cachedResult = null;
        sourceText = source;
        // For an empty source no tokens exist, and later evaluations yield "".
        if (!TextUtils.isEmpty(sourceText)) {
            tokenize(source);
            // This first pass caches the result and stores this context's random value as
            // lastRandom.
            evaluateTokens(updateContext);
        }
        return this;
    }

    /**
     * Synchronized so that setting renderModule and the evaluation using it are not interleaved
     * with other evaluateForModule calls on this instance.
     */
    public synchronized String evaluateForModule(RenderModule module) {
        this.renderModule = module;
        return this.evaluate();
    }

    public StringExpression clearObjectVars() {
        this.expressionContext.clearObjectVars();
        return this;
    }

    public String evaluateTokens(ExpressionContext context) {
        // The cached text is reused only while the context's random value matches the one from the
        // last pass.
        if (context.getRandom() != lastRandom || cachedResult == null) {
            if (renderModule != null && this.context instanceof LayerModule) {
                ((LayerModule)this.context).setCurrentModule(renderModule);
            }
            StringBuilder result = new StringBuilder();
            // Errors are cleared first, so the log reflects only this pass.
            context.clearErrors();
            for ( StringToken token : tokens ) {
                if (token == null) continue;
                Object o = token.evaluate(evaluator, context, true);
                // Every other value goes through StringBuilder.append(Object), so a null result
                // appears as "null".
                if (o instanceof k.c.a.b_2) {
                    result.append(DATE_FORMATTER.a((k.c.a.b_2)o));
                }
                else {
                    result.append(o);
                }
            }
            lastRandom = context.getRandom();
            cachedResult = result.toString();
        }
        return cachedResult;
    }

    public StringExpression setObjectVar(String key, Object val) {
        expressionContext.setObjectVar(key, val);
        return this;
    }

    public StringExpression setStringVar(String key, String val) {
        expressionContext.setStringVar(key, val);
        return this;
    }

    protected void addTextToken(String token) {
        tokens.addLast(new StringToken(token));
    }

    protected void addFunctionToken(Iterator<f_2> iterator) {
        tokens.addLast(new StringToken(iterator));
    }

    /**
     * Container class for string tokens to speed up evaluation time
     */
    private static class StringToken {
        /**
         * 1 marks literal text, and 2 marks a list of function tokens.
         */
        private final int type;
        private String text;
        private LinkedList<f_2> functionTokens;

        @Override
        public String toString() {
            // Function tokens are rebuilt into text only for the debug log when evaluation fails.
            if (type == 1) {
                return text;
            }
            else {
                StringBuilder sb = new StringBuilder();
                for (f_2 token : functionTokens) {
                    sb.append(token.toString());
                }
                return sb.toString();
            }
        }

        private Object evaluate(ExpressionEvaluator evaluator, ExpressionContext context, boolean attemptSmartFormatting) {
            if (type == 1) {
                return text;
            }
            try {
                Object val = evaluator.a(functionTokens, context);
                // Doubles are cut to five decimals, rounding down, and returned as a Double:
                // 1.234567 gives 1.23456, and -1.234567 gives -1.23457.
                if (attemptSmartFormatting && val instanceof Double) {
                    double godMode = 100000;
                    double dVal = (Double) val;
                    return Math.floor(dVal * godMode) / godMode;
                }
                return val;
            }
            catch (Exception e) {
                KLog.debug(getTag(), "Invalid expression: " + this.toString());
                context.addError(e);
            }
            return "";
        }

        private StringToken(String text) {
            this.type = 1;
            this.text = text;
        }

        /**
         * A null iterator yields an empty token list.
         */
        private StringToken(Iterator<f_2> iterator) {
            this.type = 2;
            this.functionTokens = new LinkedList<>();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    this.functionTokens.add(iterator.next());
                }
            }
        }
    }
}
