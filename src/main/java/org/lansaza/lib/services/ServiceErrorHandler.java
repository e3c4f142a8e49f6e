/*
 * Consumer that passes errors from CachedService's cache-write subscription to ErrorReporter,
 * using the service as the context.
 */
package org.lansaza.lib.services;

import io.reactivex.functions.Consumer;

import org.lansaza.lib.utils.ErrorReporter;

public final class ServiceErrorHandler implements Consumer {
    public final CachedService service;

    public ServiceErrorHandler(CachedService cachedService) {
        this.service = cachedService;
    }

    @Override
    public final void accept(Object obj) {
        ErrorReporter.INSTANCE.report(this.service, (Throwable) obj);
    }
}
