package org.lansaza.lib;

import android.content.Context;

import k.c.a.b_2;

import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.KBroker;
import org.lansaza.lib.location.LocationData;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.render.RenderModule;

/**
 * Forwards every KContext call to the wrapped context.
 */
public class KContextWrapper implements KContext
{

    private final KContext wrapped;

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
    public RenderInfo getRenderInfo()
    {
        return wrapped.getRenderInfo();
    }

    @Override
    public b_2 getBrokers()
    {
        return wrapped.getBrokers();
    }

    @Override
    public GlobalsContext getGlobals()
    {
        return wrapped.getGlobals();
    }

    @Override
    public boolean isEditMode()
    {
        return wrapped.isEditMode();
    }

    @Override
    public KFileManager getFileManager()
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
    public KBroker getBroker(BrokerType type)
    {
        return wrapped.getBroker(type);
    }

    @Override
    public double getScaledValue(double value)
    {
        return wrapped.getScaledValue(value);
    }

    /**
     * Intentionally empty, so clearing through the wrapper leaves the wrapped context's state
     * untouched.
     */
    @Override
    public void clearState()
    {
    }
}
