/*
 * Evaluates template expressions by plugging this project's function and operator classes into
 * javaluator's AbstractEvaluator. A single static Parameters object is built once, from the
 * functions available at class load, the operator table and parentheses, and every instance shares
 * it. During evaluation the library calls the overrides here in turn. tokenize keeps quoted text
 * whole, toValue turns literals into plain text or context variables, and the two evaluate methods
 * dispatch to DocumentedFunction and BaseOperator. A null or failing function result becomes an
 * empty string.
 */
package org.lansaza.lib.parser;

import com.fathzer.soft.javaluator.AbstractEvaluator;
import com.fathzer.soft.javaluator.BracketPair;
import com.fathzer.soft.javaluator.Function;
import com.fathzer.soft.javaluator.Operator;
import com.fathzer.soft.javaluator.Parameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.lansaza.config.BuildEnv;
import org.lansaza.lib.Logger;
import org.lansaza.lib.parser.functions.NotificationFunction;
import org.lansaza.lib.parser.functions.BatteryFunction;
import org.lansaza.lib.parser.functions.BroadcastFunction;
import org.lansaza.lib.parser.functions.LocalVarFunction;
import org.lansaza.lib.parser.functions.CalendarFunction;
import org.lansaza.lib.parser.functions.DateFormatFunction;
import org.lansaza.lib.parser.functions.ColorEditorFunction;
import org.lansaza.lib.parser.functions.ColorMakerFunction;
import org.lansaza.lib.parser.functions.DateParserFunction;
import org.lansaza.lib.parser.functions.DocumentedFunction;
import org.lansaza.lib.parser.functions.BitmapPaletteFunction;
import org.lansaza.lib.parser.functions.FitnessFunction;
import org.lansaza.lib.parser.functions.GlobalHistoryFunction;
import org.lansaza.lib.parser.functions.GlobalVarFunction;
import org.lansaza.lib.parser.functions.IfFunction;
import org.lansaza.lib.parser.functions.LocationFunction;
import org.lansaza.lib.parser.functions.LoopFunction;
import org.lansaza.lib.parser.functions.WeatherForecastFunction;
import org.lansaza.lib.parser.functions.MathFunction;
import org.lansaza.lib.parser.functions.MusicFunction;
import org.lansaza.lib.parser.functions.NetworkFunction;
import org.lansaza.lib.parser.functions.WebGetFunction;
import org.lansaza.lib.parser.functions.MusicQueueFunction;
import org.lansaza.lib.parser.functions.ResourceFunction;
import org.lansaza.lib.parser.functions.ShellFunction;
import org.lansaza.lib.parser.functions.TrafficFunction;
import org.lansaza.lib.parser.functions.TextFunction;
import org.lansaza.lib.parser.functions.AstroInfo;
import org.lansaza.lib.parser.functions.SystemInfoFunction;
import org.lansaza.lib.parser.functions.TextFunction2;
import org.lansaza.lib.parser.functions.TimeFormatFunction;
import org.lansaza.lib.parser.functions.TimerFunction;
import org.lansaza.lib.parser.functions.AirQualityFunction;
import org.lansaza.lib.parser.functions.WeatherFunction2;
import org.lansaza.lib.parser.operators.AddOperator;
import org.lansaza.lib.parser.operators.AndOperator;
import org.lansaza.lib.parser.operators.BaseOperator;
import org.lansaza.lib.parser.operators.ConcatenateOperator;
import org.lansaza.lib.parser.operators.DivideOperator;
import org.lansaza.lib.parser.operators.EqualsOperator;
import org.lansaza.lib.parser.operators.GreaterOrEqualOperator;
import org.lansaza.lib.parser.operators.GreaterThanOperator;
import org.lansaza.lib.parser.operators.LessOrEqualOperator;
import org.lansaza.lib.parser.operators.LessThanOperator;
import org.lansaza.lib.parser.operators.ModuloOperator;
import org.lansaza.lib.parser.operators.MultiplyOperator;
import org.lansaza.lib.parser.operators.NegateOperator;
import org.lansaza.lib.parser.operators.NotEqualsOperator;
import org.lansaza.lib.parser.operators.OrOperator;
import org.lansaza.lib.parser.operators.PowerOperator;
import org.lansaza.lib.parser.operators.SubtractOperator;

/**
 * Evaluates expressions with the functions and operators listed here. The evaluation context must
 * be an ExpressionContext, because the overrides cast it without checking.
 */
public class ExpressionEvaluator extends AbstractEvaluator<Object> {
    private static final String LOG_TAG = Logger.makeLogTag(ExpressionEvaluator.class);

    /**
     * Every function, including those whose isAvailable is false; only the available subset is
     * registered with the parser.
     */
    private static final DocumentedFunction[] FUNCTIONS = new DocumentedFunction[]{
            new MathFunction(),
            new TrafficFunction(),
            new DateFormatFunction(),
            new LocationFunction(),
            new WeatherFunction2(),
            new NotificationFunction(),
            new BatteryFunction(),
            new AstroInfo(),
            new TimeFormatFunction(),
            new SystemInfoFunction(),
            new TimerFunction(),
            new TextFunction(),
            new IfFunction(),
            new TextFunction2(),
            new CalendarFunction(),
            new NetworkFunction(),
            new LocalVarFunction(),
            new AirQualityFunction(),
            new MusicQueueFunction(),
            new FitnessFunction(),
            new ResourceFunction(),
            new MusicFunction(),
            new LoopFunction(),
            new ColorEditorFunction(),
            new ColorMakerFunction(),
            new DateParserFunction(),
            new GlobalVarFunction(),
            new GlobalHistoryFunction(),
            new BroadcastFunction(),
            new WebGetFunction(),
            new ShellFunction(),
            new BitmapPaletteFunction(),
            new WeatherForecastFunction(),
    };

    /**
     * Operators are listed in order of the number passed to their constructors, from 1 for And and
     * Or up to 6 for Negate.
     */
    private static final Operator[] OPERATORS = new Operator[]{
            new AndOperator(1),
            new OrOperator(1),
            new EqualsOperator(2),
            new NotEqualsOperator(2),
            new GreaterThanOperator(2),
            new GreaterOrEqualOperator(2),
            new LessThanOperator(2),
            new LessOrEqualOperator(2),
            new ConcatenateOperator(2),
            new AddOperator(3),
            new SubtractOperator(3),
            new MultiplyOperator(4),
            new DivideOperator(4),
            new ModuloOperator(4),
            new PowerOperator(5),
            new NegateOperator(6),
    };

    private static final Parameters PARAMETERS = new Parameters();

    static {
        // Availability is checked once, when the class is initialised, so only functions that were
        // available at that moment are registered for any evaluator.
        PARAMETERS.addFunctions(Arrays.asList(getVisibleFunctions()));
        // Parentheses serve both for grouping and for function argument lists.
        PARAMETERS.addExpressionBracket(BracketPair.PARENTHESES);
        PARAMETERS.addFunctionBracket(BracketPair.PARENTHESES);
        PARAMETERS.addOperators(Arrays.asList(OPERATORS));
    }

    public ExpressionEvaluator() {
        // Every instance shares the one static PARAMETERS object.
        super(PARAMETERS);
    }

    public static DocumentedFunction[] getDocumentedFunctions() {
        // Returns the static array itself rather than a copy, and it is not filtered by
        // availability.
        return FUNCTIONS;
    }

    public static DocumentedFunction[] getVisibleFunctions() {
        // Builds a new array on every call, keeping the order of FUNCTIONS.
        return Arrays.stream(FUNCTIONS)
                .filter(DocumentedFunction::isAvailable)
                .toArray(DocumentedFunction[]::new);
    }

    @Override
    protected Object evaluate(Function function, Iterator<Object> arguments, Object evaluationContext) {
        if (DocumentedFunction.class.isAssignableFrom(function.getClass())) {
            ExpressionContext context = (ExpressionContext) evaluationContext;
            try {
                // javaluator's value stack takes no null: content not loaded yet reads as "".
                Object result = ((DocumentedFunction) function).evaluate(arguments, context);
                return result != null ? result : "";
            } catch (Exception e) {
                if (BuildEnv.isDebugBuild()) {
                    Logger.error(LOG_TAG, function.getName() + "(): " + e.getMessage());
                }
                context.addNamedError(function.getName(), e);
                return "";
            }
        }
        // Every function registered in the static block is a DocumentedFunction, so this path is
        // reached only by a function registered some other way, and it yields the marker text ERR.
        Logger.error(LOG_TAG, "Function does not implement DocumentedFunction: " + function.toString());
        return "ERR";
    }

    @Override
    protected Object evaluate(Operator operator,
                       Iterator<Object> operands, Object evaluationContext) {
        // Project operators receive the raw evaluation context; any other operator falls back to
        // the library's handling.
        if (BaseOperator.class.isAssignableFrom(operator.getClass())) {
            return ((BaseOperator) operator).evaluate(operands, evaluationContext);
        }
        return super.evaluate(operator, operands, evaluationContext);
    }

    // String literals resolve to variables when the context knows them
    @Override
    protected Object toValue(String literal, Object evaluationContext) {
        ExpressionContext context = (ExpressionContext) evaluationContext;
        if (isQuoted(literal)) {
            // A quoted literal is plain text: its quotes are dropped and no variable is looked up
            return literal.substring(1, literal.length() - 1);
        }
        if (literal instanceof String) {
            // An unquoted literal that names a variable in the context becomes that variable's
            // value. Otherwise the literal text itself is the value, so an unknown word such as
            // abc evaluates to abc.
            Object value = context.getObjectVariable(literal);
            if (value != null) {
                return value;
            }
        }
        return literal;
    }

    private static boolean isQuoted(String token) {
        // Requires at least two characters with a quote at each end. A lone quote is therefore not
        // quoted text, while two quotes alone yield an empty string.
        return token.length() > 1 && token.charAt(0) == '"' && token.charAt(token.length() - 1) == '"';
    }

    /**
     * Splits an expression into tokens. A double-quoted run is one literal token, so the commas,
     * brackets, operators and '$' inside it stay text: tc(up, "a, b") has two arguments.
     */
    @Override
    protected Iterator<String> tokenize(String expression) {
        List<String> tokens = new ArrayList<>();
        int start = 0;
        // Each pass hands the text before the next quote to the library tokenizer, then adds the
        // quoted run, quotes included, as a single token. For tc(up, "a, b") the prefix tc(up, is
        // tokenized normally, "a, b" is added whole, and ) is left for the final call.
        int quote = expression.indexOf('"');
        while (quote >= 0) {
            int end = expression.indexOf('"', quote + 1);
            // An unterminated quote stops the scan, and the rest of the expression, including that
            // quote, is tokenized as ordinary text.
            if (end < 0) {
                break;
            }
            // Segments are tokenized separately, so no token spans a quote boundary: ab"c" yields
            // ab and "c" as two tokens.
            super.tokenize(expression.substring(start, quote)).forEachRemaining(tokens::add);
            tokens.add(expression.substring(quote, end + 1));
            start = end + 1;
            quote = expression.indexOf('"', start);
        }
        // Whatever follows the last closing quote, or the whole expression when it has no complete
        // quoted run, goes to the library tokenizer.
        super.tokenize(expression.substring(start)).forEachRemaining(tokens::add);
        return tokens.iterator();
    }
}
