/*
 * Describes a flow action that turns a URI text parameter into an Android Intent and launches it,
 * outputting the URI text. The parameter goes through the same cache lookup and formula evaluation
 * as in the other actions, with the flag false in onPrepare and true in runIntent. The parsed
 * intent is only logged in test contexts and shown as a toast in preview contexts. Any other
 * context starts it as an activity. Text that cannot be parsed yields a failed Result instead of
 * an exception.
 */
package app.flow.defs

import android.content.Intent
import flow.params.BaseParam
import org.lansaza.lib.extensions.showToast
import org.lansaza.lib.render.flows.RenderFlowTaskContext
import org.lansaza.lib.render.flows.actions.ActionExecutor
import org.lansaza.lib.render.flows.actions.ActionValue
import org.lansaza.lib.render.flows.actions.ParamValue
import org.lansaza.lib.render.flows.actions.RenderFlowActionOutput
import org.lansaza.lib.render.flows.actions.RenderFlowActionSpec
import res.R as AppResources
import java.net.URISyntaxException

object IntentUriAction : ActionProvider {

    /**
     * The hint shows an example URI to the user; it is not a default value.
     */
    val uriParam = BaseParam.Text(
        id = "uri",
        titleResId = AppResources.string.flow_action_intent_uri_url,
        default = "",
        hint = "android-app://my.app.package.name",
        allowFormula = true
    )

    private val intentAction = RenderFlowActionSpec(
        titleRes = AppResources.string.flow_action_intent_uri,
        iconRes = AppResources.drawable.ic_link,
        output = RenderFlowActionOutput.TEXT,
        allowFormula = true,
        params = listOf(
            uriParam,
        )
    )

    private val intentDefinition = ActionExecutor { context, action ->
        runIntent(context, action)
    }

    override fun getAction() = intentAction

    override fun getDefinition() = intentDefinition

    override fun onPrepare(context: RenderFlowTaskContext) {
        // Use the cached value, otherwise resolve it from the settings and cache it
        var value: Any? = context.parsedValues[uriParam.id] as? String
        if (value == null) {
            value = uriParam.parseValue(context.getParamValue(uriParam.id))
            context.parsedValues[uriParam.id] = value
        }
        if (uriParam.allowFormula && value is String) {
            context.logger.debug("Parsing '$value'")
            // This evaluation result is only logged and cast. The cast throws ClassCastException
            // if evaluate returns a non-String.
            val parsed = context.evaluate(value, false)
            context.logger.info("Parsed '$value' => '$parsed'")
            parsed as String
        }
    }

    private fun runIntent(
        context: RenderFlowTaskContext,
        action: ParamValue<*>
    ): Result<ParamValue<*>> {
        // Use the cached value, otherwise resolve it from the settings and cache it
        var value: Any? = context.parsedValues[uriParam.id] as? String
        if (value == null) {
            value = uriParam.parseValue(context.getParamValue(uriParam.id))
            context.parsedValues[uriParam.id] = value
        }
        if (uriParam.allowFormula && value is String) {
            context.logger.debug("Parsing '$value'")
            // Only this evaluation, with the flag true, supplies the URI that gets parsed.
            val parsed = context.evaluate(value, true)
            context.logger.info("Parsed '$value' => '$parsed'")
            value = parsed as String
        }
        val uri = value as String
        // With URI_INTENT_SCHEME, "intent:" URIs are decoded into their encoded intent fields.
        // Malformed text throws URISyntaxException, which is mapped to the failure branch.
        val intent = try {
            // Text without the intent: prefix is kept as a view intent whose data is the text
            // itself.
            Intent.parseUri(uri, Intent.URI_INTENT_SCHEME)
        } catch (e: URISyntaxException) {
            null
        }
        return if (intent != null) {
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Only the final branch actually launches anything; test and preview contexts just
            // report the intent.
            if (context.isTestContext) {
                context.logger.debug("Start Intent: $intent")
            } else if (context.isPreviewContext) {
                showToast(context.appContext, "Start Intent: $intent")
            } else {
                context.appContext.startActivity(intent)
            }
            // The output is the evaluated URI string, not the intent.
            Result.success(ActionValue.Text(uri))
        } else {
            // Only a URISyntaxException reaches this branch.
            Result.failure(Exception("Invalid URI"))
        }
    }
}
