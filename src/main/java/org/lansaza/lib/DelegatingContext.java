/*
 * Wraps another KContext and forwards each call to it, except invalidate, which does nothing here.
 * Callers get the wrapped context's data, location, brokers and files while invalidation requests
 * stop at this layer.
 */
package org.lansaza.lib;

import android.content.Context;

import org.joda.time.DateTime;
import org.lansaza.lib.brokers.BaseBroker;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.location.LocationData;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.render.RenderModule;

public class DelegatingContext implements KContext {

    private final KContext delegate;

    public DelegatingContext(KContext delegate) {
        this.delegate = delegate;
    }

    @Override
    public Context getContext() {
        return delegate.getContext();
    }

    @Override
    public double scaleDimension(double value) {
        return delegate.scaleDimension(value);
    }

    @Override
    public RenderModule getModule(String moduleId) {
        return delegate.getModule(moduleId);
    }

    @Override
    public GlobalsContext getGlobals() {
        return delegate.getGlobals();
    }

    @Override
    public LocationData getLocation() {
        return delegate.getLocation();
    }

    @Override
    public boolean isPreview() {
        return delegate.isPreview();
    }

    @Override
    public BaseBroker getBroker(BrokerType type) {
        return delegate.getBroker(type);
    }

    /**
     * Not forwarded, so invalidation requested through this wrapper never reaches the delegate.
     */
    @Override
    public void invalidate() {
    }

    @Override
    public RenderState getRenderState() {
        return delegate.getRenderState();
    }

    @Override
    public DateTime getTime() {
        return delegate.getTime();
    }

    @Override
    public FileResourceLoader getFileManager() {
        return delegate.getFileManager();
    }
}
