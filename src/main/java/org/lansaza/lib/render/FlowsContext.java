/*
 * Declares what an element with flows must offer: triggering a flow by name with parameters, the
 * current flow, lookup and checks by reference id, listing flows and names, and adding one.
 */
package org.lansaza.lib.render;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.lansaza.lib.render.flows.RenderFlow;

/**
 * Interface with shared behavior for elements that have access to flows.
 */
public interface FlowsContext {
    void trigger(@NotNull String flowName, @NotNull Map<String, ? extends Object> params);

    @NotNull
    RenderFlow getCurrentFlow();

    @Nullable
    RenderFlow findFlow(@NotNull String refId);

    boolean hasFlow(@NotNull String refId);

    boolean isFlowEnabled(@NotNull String refId);

    @NotNull
    Map<String, String> getFlowNames();

    @NotNull
    RenderFlow[] getFlows();

    void addFlow(@NotNull RenderFlow flow);
}
