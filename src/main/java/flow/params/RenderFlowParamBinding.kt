package flow.params

/**
 * One parameter of a task as the flow editor holds it: its spec, the stored text as the editor
 * writes it, the text shown for it, and the error of the last check, if any.
 */
data class RenderFlowParamBinding<T>(
    val spec: ParamSpec<T>,
    val input: String,
    val output: String,
    val error: String?,
) {
    /**
     * The text stored for the parameter.
     */
    val value: String
        get() = input
}
