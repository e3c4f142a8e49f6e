/*
 * Adapts CacheService.reportError to an RxJava Consumer, casting each received value to Throwable
 * before passing it on.
 */
package org.lansaza.lib.services;

import io.reactivex.functions.Consumer;

public final class ErrorConsumer implements Consumer {
    public final CacheService service;

    public ErrorConsumer(CacheService cacheService) {
        this.service = cacheService;
    }

    @Override
    public final void accept(Object obj) {
        this.service.reportError((Throwable) obj);
    }
}
