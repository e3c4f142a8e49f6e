/*
 * Adds dependency injection to EditorActivity on top of EditorLifecycleActivity. The constructor
 * registers a context-available listener that calls inject, which passes this activity to the
 * component of a lazily built ActivityComponentManager. That same manager has c called after
 * onCreate's super call and a after onDestroy's. The default view-model factory is wrapped so view
 * models are created through this activity.
 */
package org.lansaza.lib.editor;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import hilt.ComponentManagerOwner;
import hilt.UnsafeCasts;

abstract class Hilt_EditorActivity extends EditorLifecycleActivity implements ComponentManagerOwner
    {
    /**
     * Created on demand by getComponentManager; volatile so callers that skip the lock see a
     * complete manager.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object componentLock;
    /**
     * Stops a second context-available callback from injecting this instance again.
     */
    private boolean injected;

    Hilt_EditorActivity( )
        {
        componentLock = new Object( );
        injected = false;
        // Registered here so injection follows the activity's context callback rather than a later
        // lifecycle step.
        addContextListener( );
        }

    private void addContextListener( )
        {
        addOnContextAvailableListener( new OnContextAvailableListener( )
            {
            @Override
            public void onContextAvailable( Context context )
                {
                inject( );
                }
            } );
        }

    protected void inject( )
        {
        // A ClassCastException results if the component is not an EditorActivity_GeneratedInjector
        // or this is not an EditorActivity.
        if( injected == false )
            {
            // Set first, so a re-entrant call returns immediately and a failed injection is not
            // retried.
            injected = true;
            ((EditorActivity_GeneratedInjector) generatedComponent( )).inject( (EditorActivity) UnsafeCasts.unsafeCast( this ) );
            }
        }

    @CallSuper
    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState )
        {
        super.onCreate( savedInstanceState );
        // c is called only after the inherited onCreate chain completes.
        initComponent( );
        }

    @Override
    protected void onDestroy( )
        {
        super.onDestroy( );
        // a follows super.onDestroy, so base-class teardown runs first.
        getComponentManager( ).a( );
        }

    private void initComponent( )
        {
        getComponentManager( ).c( );
        }

    @Override
    public final Object generatedComponent( )
        {
        return getComponentManager( ).generatedComponent( );
        }

    @Override
    public final ActivityComponentManager getComponentManager( )
        {
        // The unlocked test serves the common case; the locked retest ensures racing threads share
        // a single manager.
        if( componentManager == null )
            {
            synchronized( componentLock )
                {
                if( componentManager == null )
                    {
                    componentManager = createComponentManager( );
                    }
                }
            }
        return componentManager;
        }

    /**
     * Invoked at most once per instance; protected so subclasses can substitute a different
     * manager.
     */
    protected ActivityComponentManager createComponentManager( )
        {
        return new ActivityComponentManager( this );
        }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory( )
        {
        // Passes the superclass factory in as the delegate of the wrapped factory.
        return DefaultViewModelFactories.getActivityFactory( this, super.getDefaultViewModelProviderFactory( ) );
        }
    }
