/*
 * Application base that runs the superclass setup, then the component prepare extension, then
 * KAppBilling initialization.
 */
package org.lansaza.lib;

import org.lansaza.lib.extensions.KustomComponentExtensionsKt;

abstract public class BaseApplication extends KustomApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        KustomComponentExtensionsKt.prepare(this);
        KAppBilling.INSTANCE.initialize(this);
    }
}
