/*
 * Entry point on the singleton component that lets WpApp receive injection.
 */
package org.lansaza.wallpaper;

import originating.ComponentTopLevel;
import singleton.SingletonComponentDef;
import generated.EntryPointMarker;

@EntryPointMarker
@ComponentTopLevel(topLevelClass = WpApp.class)
@dagger.hilt.InstallIn(SingletonComponentDef.class)
public interface WpAppInjector {
    void inject(WpApp app);
}
