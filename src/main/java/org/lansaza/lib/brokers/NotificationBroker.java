/*
 * Exposes other apps' active notifications by binding to SBNService and forwarding
 * per-notification lookups to its ISBNService interface, passing the n and w arguments through
 * unchanged. The array of active notifications is cached until an org.lansaza.action.NOTIFICATIONS
 * broadcast or an enable change clears it; that cache and the shared app-name map are guarded by a
 * lock on TAG. Binding happens in the constructor and is retried by refreshNotifications and
 * onEnabledChanged; once connected, the callback fires a NOTIFICATIONS event and calls
 * refreshNotifications. Icon URIs are built from the notification's post timestamp. Each accessor
 * returns an empty, zero or null fallback when not connected or on RemoteException.
 */
package org.lansaza.lib.brokers;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.ContentUri;
import org.lansaza.lib.services.ISBNService;
import org.lansaza.lib.services.SBNService;
import org.lansaza.lib.utils.NotificationListenerUtils;

/**
 * A broker for notifications. It binds to the SBNService
 * for monitoring the notifications of other apps
 */
public class NotificationBroker extends BaseBroker {

    private static final String TAG = AppLogger.tagFor(NotificationBroker.class);

    /**
     * Static, so it is shared by every instance and cleared whenever any instance's enabled state
     * changes; it maps a package name to its app label or "Unknown".
     */
    private static final ConcurrentHashMap<String, String> sAppNames = new ConcurrentHashMap<>();

    private final ServiceConnection mServiceConnection = new NotificationConnection(this);

    /**
     * Fetched lazily in getAppName on first use and reused afterwards.
     */
    private PackageManager mPackageManager;

    /**
     * Set by NotificationConnection and cleared on disconnect; unlike in MusicBroker,
     * unbindService leaves it untouched.
     */
    ISBNService mISBNService;

    /**
     * Cache of the service's active notifications; null means the next getNotifications call
     * fetches a fresh array.
     */
    StatusBarNotification[] mNotifications;

    private boolean mServiceBound = false;

    protected NotificationBroker(BrokerManager broker) {
        super(broker);
        bindService();
    }

    private void unbindService() {
        if (mServiceConnection != null) {
            if (mServiceBound) {
                try {
                    getContext().unbindService(mServiceConnection);
                } catch (Exception ignored) {
                }
            }
        }
        // Only the bound flag is reset; mISBNService and the cached notifications are kept.
        mServiceBound = false;
    }

    private void bindService() {
        if (!NotificationListenerUtils.isNotificationListenerEnabled(getContext())) {
            AppLogger.warn(TAG, "Not registering service since Notification access not granted");
            return;
        }
        // Skips binding when already bound and, unlike MusicBroker, does not unbind first, so
        // repeated calls while a bind is pending do not start a second bind.
        if (!mServiceBound) {
            mServiceBound = getContext().bindService(
                    new Intent(getContext(), SBNService.class),
                    mServiceConnection,
                    Context.BIND_AUTO_CREATE
            );
        }
    }

    @Nullable
    public StatusBarNotification[] getNotifications() {
        if (mServiceBound && mISBNService != null) {
            try {
                // Locks on the static TAG string, which is shared by all instances of this class,
                // so cache reads and invalidations in onBrokerEvent and onEnabledChanged do not
                // interleave.
                synchronized (TAG) {
                    // Fetches lazily and then returns the same array to every caller until it is
                    // invalidated.
                    if (mNotifications == null) {
                        mNotifications = mISBNService.getActiveNotifications();
                    }
                    return mNotifications;
                }
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.getMessage());
            }
        }
        return null;
    }

    public String getNotificationField(int n, boolean w) {
        if (mServiceBound && mISBNService != null) {
            try {
                return mISBNService.getPackageName(n, w);
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.getMessage());
            }
        }
        return "";
    }

    public DateTime getNotificationTime(int n, boolean w, DateTimeZone zone) {
        if (mServiceBound && mISBNService != null) {
            try {
                long time = mISBNService.getTimestamp(n, w);
                // A timestamp of 0 means no time is available and gives null; any other value is
                // taken as epoch milliseconds in UTC and then shown in the caller's zone.
                return time == 0 ? null : new DateTime(time, DateTimeZone.UTC).withZone(zone);
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.getMessage());
            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public Icon getNotificationIcon(int n, boolean w) {
        if (mServiceBound && mISBNService != null) {
            try {
                return mISBNService.getIcon(n, w);
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.getMessage());
            }
        }
        return null;
    }

    public int getNotificationResId(int n, boolean w) {
        if (mServiceBound && mISBNService != null) {
            try {
                return mISBNService.getNotificationIconResId(n, w);
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.getMessage());
            }
        }
        return 0;
    }

    public String getNotificationIconUri(int n, boolean w) {
        if (mServiceBound && mISBNService != null) {
            try {
                // The post timestamp is the key in the icon URI; a value of 0 yields the empty
                // string below instead of a URI.
                long postTime = mISBNService.getTimestamp(n, w);
                if (postTime != 0) {
                    if (AppEnvironment.isSdkAtLeast(Build.VERSION_CODES.M)) {
                        // On API 23 and up the path is postTime, then "small", then n with an "s"
                        // prefix when w is true: for n = 3 and w = true the last segment is "s3",
                        // and for w = false it is "3".
                        return new ContentUri.Builder()
                                .setAuthority("icon")
                                .setType("notification")
                                .appendPath(String.valueOf(postTime))
                                .appendPath("small")
                                .appendPath((w ? "s" : "") + n)
                                .build()
                                .buildUriString();
                    } else {
                        String packageName = getNotificationField(n, w);
                        int resId = getNotificationResId(n, w);
                        return new Uri.Builder()
                                .scheme("res")
                                .authority(packageName)
                                .appendPath(String.valueOf(resId))
                                .build()
                                .toString();
                    }
                }
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.getMessage());
            }
        }
        return "";
    }

    public String getTitle(int n, boolean w) {
        if (mServiceBound && mISBNService != null) {
            try {
                return mISBNService.getNotificationTitle(n, w);
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.getMessage());
            }
        }
        return "";
    }

    public String getText(int n, boolean w) {
        if (mServiceBound && mISBNService != null) {
            try {
                return mISBNService.getNotificationText(n, w);
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.getMessage());
            }
        }
        return "";
    }

    /**
     * The notification's sub text.
     */
    public String getDesc(int n, boolean w) {
        // Delegates to getNotificationSubText, so it has the same empty-string fallback.
        return getNotificationSubText(n, w);
    }

    public String getNotificationTickerText(int n, boolean w) {
        if (mServiceBound && mISBNService != null) {
            try {
                return mISBNService.getTicker(n, w);
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.getMessage());
            }
        }
        return "";
    }

    public String getNotificationSubText(int n, boolean w) {
        if (mServiceBound && mISBNService != null) {
            try {
                return mISBNService.getSubText(n, w);
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.getMessage());
            }
        }
        return "";
    }

    public void refreshNotifications() {
        if (mServiceBound && mISBNService != null) {
            try {
                // When connected, asks the service to signal a change; otherwise it only tries to
                // bind, and a later connection calls this method again.
                mISBNService.notifyNotificationsChanged();
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.getMessage());
            }
        } else {
            bindService();
        }
    }

    @Override
    protected void stopObserving() {
        unbindService();
    }

    @Override
    protected void onBrokerEvent(ContentFlags flags, Intent event) {
        // The broadcast registered in registerFilters invalidates the cached array so the next
        // getNotifications call fetches it again.
        if ("org.lansaza.action.NOTIFICATIONS".equals(event.getAction())) {
            synchronized (TAG) {
                mNotifications = null;
            }
        }

    }

    @Override
    protected void onEnabledChanged(boolean enabled) {
        if (enabled) {
            if (mISBNService == null || !mServiceBound) {
                bindService();
            }
        }
        // Runs whether the broker was enabled or disabled, dropping both the notification cache
        // and every cached app name.
        synchronized (TAG) {
            sAppNames.clear();
            mNotifications = null;
        }
    }

    @Override
    protected void registerFilters(IntentFilter routineFilter, IntentFilter appWidgetFilter) {
        // Subscribing to this action is what makes onBrokerEvent receive the invalidation
        // broadcast.
        routineFilter.addAction("org.lansaza.action.NOTIFICATIONS");
    }

    /**
     * Looks up the label on every call and stores it in sAppNames, then returns the stored value.
     * An empty package gives "", a missing package stores and returns "Unknown", and any other
     * exception returns "Unknown" without storing it.
     */
    public String getAppName(int n, boolean w) {
        String packageName = getNotificationField(n, w);
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        synchronized (TAG) {
            try {
                if (mPackageManager == null) {
                    mPackageManager = getContext().getPackageManager();
                }
                ApplicationInfo info = mPackageManager
                        .getApplicationInfo(packageName, 0);
                // A null ApplicationInfo is recorded as "Unknown"; otherwise the package manager's
                // display label is used.
                String appName = info != null ? mPackageManager.getApplicationLabel(info).toString() : "Unknown";
                sAppNames.put(packageName, appName);
            } catch (PackageManager.NameNotFoundException e) {
                sAppNames.put(packageName, "Unknown");
            } catch (Exception e) {
                AppLogger.warnWithException(TAG, "Unable to get package name", e);
                return "Unknown";
            }
            // Reads back the entry written above while the lock is still held, so another call
            // cannot change it in between.
            return sAppNames.get(packageName);
        }
    }

    public PendingIntent getContentIntent(int n, boolean w) {
        if (mServiceBound && mISBNService != null) {
            try {
                return mISBNService.getContentIntent(n, w);
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.getMessage());
            }
        }
        return null;
    }
    
    public int getNotificationCount(boolean w) {
        if (mServiceBound && mISBNService != null) {
            try {
                return mISBNService.getTotalCount(w);
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.getMessage());
            }
        }
        return 0;
    }

    public int getNotificationCountByKey(String key) {
        if (mServiceBound && mISBNService != null) {
            try {
                return mISBNService.getNotificationCountByKey(key);
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.getMessage());
            }
        }
        return 0;
    }
    
    public PendingIntent getNotificationIntent(int n, boolean w) {
        if (mServiceBound && mISBNService != null) {
            try {
                // Returns the service's delete intent for the notification, not its content
                // intent.
                return mISBNService.getDeleteIntent(n, w);
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.getMessage());
            }
        }
        return null;
    }

    public String getNotificationGroup(int n, boolean w) {
        if (mServiceBound && mISBNService != null) {
            try {
                return mISBNService.getCategory(n, w);
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.getMessage());
            }
        }
        return "";
    }

    public String getNotificationValue(String group) {
        if (mServiceBound && mISBNService != null) {
            try {
                return mISBNService.getKeyFor(group);
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.getMessage());
            }
        }
        // Falls back to the string "0" rather than an empty string.
        return "0";
    }

    @TargetApi(23)
    public Icon getNotificationIconObj(int n, boolean w) {
        if (mServiceBound && mISBNService != null) {
            try {
                return mISBNService.getLargeIcon(n, w);
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.getMessage());
            }
        }
        return null;
    }

    public Bitmap getNotificationBitmap(int n, boolean w) {
        if (mServiceBound && mISBNService != null) {
            try {
                return mISBNService.getBitmap(n, w);
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.getMessage());
            }
        }
        return null;
    }

    public String getNotificationLargeIconUri(int n, boolean w) {
        if (mServiceBound && mISBNService != null) {
            try {
                long postTime = mISBNService.getTimestamp(n, w);
                if (postTime != 0) {
                    // Large icons use the authority "icon" on API 23 and up and "bitmap" below,
                    // with the path postTime, then "large", then the same optional "s" prefix plus
                    // n as the small-icon URI.
                    return new ContentUri.Builder()
                            .setAuthority(AppEnvironment.isSdkAtLeast(Build.VERSION_CODES.M) ? "icon" : "bitmap")
                            .setType("notification")
                            .appendPath(String.valueOf(postTime))
                            .appendPath("large")
                            .appendPath((w ? "s" : "") + n)
                            .build()
                            .buildUriString();
                }
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.getMessage());
            }
        }
        return "";
    }

    public int getNotificationPriority(int n, boolean w) {
        if (mServiceBound && mISBNService != null) {
            try {
                return mISBNService.getPriority(n, w);
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.getMessage());
            }
        }
        return 0;
    }

    /**
     * Static, holding only a weak reference, so a pending connection callback does not keep the
     * broker reachable.
     */
    private static class NotificationConnection implements ServiceConnection {

        private final WeakReference<NotificationBroker> mBrokerRef;

        NotificationConnection(NotificationBroker broker) {
            mBrokerRef = new WeakReference<>(broker);
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            NotificationBroker broker = mBrokerRef.get();
            if (broker == null) {
                AppLogger.warn(TAG, "onServiceConnected: broker destroyed");
                return;
            }

            // The binder is stored first so that refreshNotifications, which checks mISBNService,
            // goes on to ask the service for a change signal instead of trying to bind again.
            broker.mISBNService = ISBNService.CacheBinder.asInterface(iBinder);
            broker.notifyEvent(ContentFlags.NOTIFICATIONS);
            broker.refreshNotifications();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            NotificationBroker broker = mBrokerRef.get();
            if (broker == null) {
                AppLogger.warn(TAG, "onServiceDisconnected: broker destroyed");
                return;
            }

            // The binder is cleared and the binding released, but the cached notification array
            // stays until an invalidation broadcast or enable change clears it.
            broker.mISBNService = null;
            broker.unbindService();
        }
    }
}
