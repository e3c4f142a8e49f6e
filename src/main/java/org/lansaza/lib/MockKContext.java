/*
 * Wraps another KContext for preview rendering: render modules, files, the Android context and
 * most brokers come from the wrapped context, while the clock, location, globals and viewport are
 * supplied here. The viewport takes the real screen size from device metrics but a fixed visible
 * size, which setOrientation swaps between portrait and landscape.
 */
package org.lansaza.lib;

import android.content.Context;

import androidx.annotation.NonNull;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.lansaza.lib.brokers.Broker;
import org.lansaza.lib.brokers.BrokerManager;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.CalendarBroker;
import org.lansaza.lib.location.LocationData;
import org.lansaza.lib.location.MockLocationData;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.utils.ScreenUtils;

public class MockKContext implements KContext {

    private static final String TAG = AppLog.forClass(MockKContext.class);

    private static final int PORTRAIT_WIDTH = 540;
    private static final int PORTRAIT_HEIGHT = 960;

    private final ViewportInfo viewport = new ViewportInfo();
    private final KContext context;
    private MockLocationData location;

    public MockKContext(@NonNull KContext context) {
        this.context = context;
        this.location = new MockLocationData();

        DeviceMetrics metrics = DeviceMetrics.getInstance(context.getContext());
        viewport.setScreenSize(metrics.getWidth(), metrics.getHeight());
        // Starts in portrait so the visible size is set as soon as the object exists.
        setOrientation(Orientation.PORTRAIT);
    }

    public void setOrientation(Orientation orientation) {
        if (orientation == Orientation.LANDSCAPE) {
            // Landscape swaps the portrait dimensions, giving 960 wide by 540 high.
            viewport.setVisibleSize(PORTRAIT_HEIGHT, PORTRAIT_WIDTH);
        } else {
            viewport.setVisibleSize(PORTRAIT_WIDTH, PORTRAIT_HEIGHT);
        }
    }

    @Override
    public double dpToPx(double density) {
        // Scales a dp value by the device scale relative to a 720 base and by the viewport
        // density; for example, a device scale of 1440 gives a factor of 2, so 10 dp at density 1
        // becomes 20 px.
        return ScreenUtils.INSTANCE.getDeviceScale(getContext()) / 720.0 * density * viewport.getDensity();
    }

    @Override
    public RenderModule getRenderModule(String id) {
        return context.getRenderModule(id);
    }

    @Override
    public ViewportInfo getViewport() {
        return viewport;
    }

    @Override
    public DateTime getTime() {
        // Fixed instant in Los Angeles time, so the device clock is never read and every call
        // returns the same moment.
        return new DateTime(1955, 11, 12, 22, 4, 30, DateTimeZone.forID("America/Los_Angeles"));
    }

    @Override
    public LocationData getLocation() {
        return location;
    }

    @Override
    public GlobalsContext getGlobalsContext() {
        // Previews have no globals context, so callers receive null here.
        return null;
    }

    @Override
    public KFileManager getFileManager() {
        return context.getFileManager();
    }

    @Override
    public Context getContext() {
        return context.getContext();
    }

    @Override
    public Broker getBroker(BrokerType type) {
        BrokerManager brokerManager = BrokerManager.getInstance(getContext());
        if (type == BrokerType.CALENDAR) {
            // Calendar requests get a new CalendarBroker built on the shared manager, with null as
            // its second argument; all other types come from the manager itself.
            return new CalendarBroker(brokerManager, null);
        } else {
            return BrokerManager.getInstance(getContext()).getBroker(type);
        }
    }

    @Override
    public boolean isPreview() {
        return true;
    }

    @Override
    public void refresh() {
        // no-op
    }

    public enum Orientation {
        PORTRAIT,
        LANDSCAPE
    }
}
