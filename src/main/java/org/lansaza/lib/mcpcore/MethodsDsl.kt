/*
 * Runs a route-building block and returns every method it declared.
 */
package org.lansaza.lib.mcpcore

fun buildMethods(block: RouteBuilder.() -> Unit): List<MethodDef> {
    val routeBuilder = RouteBuilder()
    routeBuilder.block()
    return routeBuilder.getMethods()
}
