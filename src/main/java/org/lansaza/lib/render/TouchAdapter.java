package org.lansaza.lib.render;

import androidx.annotation.NonNull;

/**
 * Lets the host of a preset filter touches: a touch not accepted is dropped, one intercepted is
 * handled by the host instead of its action.
 */
public interface TouchAdapter {

    boolean interceptTouch(@NonNull TouchEvent event);

    boolean acceptTouch(@NonNull TouchEvent event);
}
