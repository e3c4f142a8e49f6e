package flow.params

/**
 * One parameter of a task as the flow editor holds it: its spec, the stored text as the editor
 * writes it, the text shown for it, the error of the last check, if any, and what that check
 * parsed (a formula's ParsedExpression), if anything.
 */
data class RenderFlowParamBinding<T>(
    val spec: ParamSpec<T>,
    val input: String,
    val output: String,
    val error: String?,
    val resolved: Any? = null,
) {
    /**
     * The text stored for the parameter.
     */
    val value: String
        get() = input
}
