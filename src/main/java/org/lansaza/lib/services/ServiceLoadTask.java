/*
 * Callable that CachedService.onCreate runs on the worker scheduler; it loads the cached state and
 * returns loadCache's Boolean.
 */
package org.lansaza.lib.services;

import java.util.concurrent.Callable;

public final class ServiceLoadTask implements Callable {
    public final CachedService service;

    public ServiceLoadTask(CachedService cachedService) {
        this.service = cachedService;
    }

    @Override
    public final Object call() {
        return this.service.loadCache();
    }
}
