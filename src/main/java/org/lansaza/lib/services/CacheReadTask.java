/*
 * Wraps CacheService.loadCache as a Callable, so a service's cache read runs wherever a Callable
 * is accepted.
 */
package org.lansaza.lib.services;

import java.util.concurrent.Callable;

public final class CacheReadTask implements Callable {
    public final CacheService service;

    public CacheReadTask(CacheService cacheService) {
        this.service = cacheService;
    }

    @Override
    public final Object call() {
        return this.service.loadCache();
    }
}
