/*
 * Accumulates MethodDefs for the DSL. Each verb function pairs its verb with the path into a
 * Route, runs the caller's block on a fresh MethodDefBuilder and appends the built result. Methods
 * are stored in call order, and duplicate names are not rejected.
 */
package org.lansaza.lib.mcpcore

class RouteBuilder {
    private val methods = mutableListOf<MethodDef>()

    fun get(name: String, path: String, block: MethodDefBuilder.() -> Unit) {
        addMethod(name, HttpVerb.GET, path, block)
    }

    fun post(name: String, path: String, block: MethodDefBuilder.() -> Unit) {
        addMethod(name, HttpVerb.POST, path, block)
    }

    fun put(name: String, path: String, block: MethodDefBuilder.() -> Unit) {
        addMethod(name, HttpVerb.PUT, path, block)
    }

    fun delete(name: String, path: String, block: MethodDefBuilder.() -> Unit) {
        addMethod(name, HttpVerb.DELETE, path, block)
    }

    fun patch(name: String, path: String, block: MethodDefBuilder.() -> Unit) {
        addMethod(name, HttpVerb.PATCH, path, block)
    }

    private fun addMethod(name: String, verb: HttpVerb, path: String, block: MethodDefBuilder.() -> Unit) {
        val builder = MethodDefBuilder(name, Route(verb, path))
        builder.block()
        methods.add(builder.build())
    }

    /**
     * Returns a copy, so callers can't add to the internal list.
     */
    fun getMethods(): List<MethodDef> = methods.toList()
}
