/*
 * Forwards each of its KContext methods to a wrapped context, except invalidate, which does
 * nothing, so invalidation requested through the wrapper never reaches the wrapped context. A
 * subclass can override single calls and inherit the forwarding for the rest.
 */
package org.lansaza.lib;

import android.content.Context;

import org.joda.time.DateTime;

import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.BaseBroker;
import org.lansaza.lib.location.LocationData;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.render.RenderModule;

public class KContextWrapper implements KContext
{

    /**
     * Delegate fixed at construction; every forwarding method dereferences it.
     */
    private final KContext wrapped;

    /**
     * A null argument is stored as given and only fails when a forwarding method is first called.
     */
    public KContextWrapper(KContext wrapped)
    {
        this.wrapped = wrapped;
    }

    @Override
    public Context getContext()
    {
        return wrapped.getContext();
    }

    @Override
    public RenderState getRenderState()
    {
        return wrapped.getRenderState();
    }

    @Override
    public DateTime getTime()
    {
        return wrapped.getTime();
    }

    @Override
    public GlobalsContext getGlobals()
    {
        return wrapped.getGlobals();
    }

    @Override
    public boolean isPreview()
    {
        return wrapped.isPreview();
    }

    @Override
    public FileResourceLoader getFileManager()
    {
        return wrapped.getFileManager();
    }

    @Override
    public LocationData getLocation()
    {
        return wrapped.getLocation();
    }

    @Override
    public RenderModule getModule(String moduleId)
    {
        return wrapped.getModule(moduleId);
    }

    @Override
    public BaseBroker getBroker(BrokerType type)
    {
        return wrapped.getBroker(type);
    }

    @Override
    public double scaleDimension(double value)
    {
        return wrapped.scaleDimension(value);
    }

    @Override
    public void invalidate()
    {
    }
}
