/*
 * Models one touch action read from a JSON object and carries it out when a touch reaches it. The
 * constructor reads the action settings. Then collectRequirements works out the content flags,
 * feature flags, link variable names and validation requirements those settings imply. toJson
 * writes the same keys back and leaves out numbers equal to the constructor's fallbacks. At touch
 * time, execute consults the adapter and then branches on the action: changing a global,
 * KustomAction tasks, music and volume commands, opening a templated link, triggering a flow, or
 * launching a parsed intent. The link, switch text and notification templates share one lazily
 * created ExpressionTemplate, and resolveUrl can evaluate the link ahead of time for
 * toLaunchIntent to reuse.
 */
package org.lansaza.lib.render;

import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.AnyThread;

import com.google.gson.JsonObject;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.config.AppSettings;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KProxyShortcut;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.VolumeBroker;
import org.lansaza.lib.brokers.MusicBroker;
import org.lansaza.lib.brokers.NotificationBroker;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.extensions.IntentExtensions;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.options.KustomAction;
import org.lansaza.lib.options.MusicAction;
import org.lansaza.lib.options.ScrollDirection;
import org.lansaza.lib.options.TouchAction;
import org.lansaza.lib.options.TouchTarget;
import org.lansaza.lib.options.TouchType;
import org.lansaza.lib.options.VolumeAction;
import org.lansaza.lib.options.VolumeStream;
import org.lansaza.lib.parser.ExpressionTemplate;
import org.lansaza.lib.preset.validation.RequirementReason;
import org.lansaza.lib.preset.validation.ValidationRequirementSet;
import org.lansaza.lib.preset.validation.RequirementValidator;
import org.lansaza.lib.scheduler.NetworkUpdateJob;
import org.lansaza.lib.serialization.JsonSerializer;
import org.lansaza.lib.utils.NumberUtils;
import org.lansaza.lib.utils.JsonUtils;
import org.lansaza.lib.utils.ProxyLauncher;
import org.lansaza.lib.utils.AppDebugInfo;
import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.FeatureFlags;

public class TouchEvent {
    private static final String LOG_TAG = AppLogger.tagFor(TouchEvent.class);
    /**
     * One shared, stateless instance that execute substitutes when the caller passes a null
     * adapter.
     */
    private static final DefaultAdapter DEFAULT_ADAPTER = new DefaultAdapter();

    /**
     * Variable names found in the link template by collectRequirements; hasLinkKey and getLinkKeys
     * read this set.
     */
    private final HashSet<String> linkKeys = new HashSet<>();
    /**
     * Content flags this event depends on; resolveUrl compares them with the changed flags to
     * decide whether to evaluate the link again.
     */
    private final ContentFlags requirements = new ContentFlags();
    /**
     * Feature flags gathered from a call intent and from functions used in the link template.
     */
    private final FeatureFlags permissions = new FeatureFlags();
    /**
     * Holds the ValidationRequirementSet that collectRequirements clears and refills;
     * getValidation reads it.
     */
    private final RequirementValidator validator = new RequirementValidator();
    private final RenderModule module;
    private final KContext context;

    private TouchType type = TouchType.SINGLE_TAP;
    private TouchAction action = TouchAction.NONE;
    private TouchTarget target = TouchTarget.PHONE;
    private ScrollDirection scrollDirection = ScrollDirection.RIGHT;
    private KustomAction kustomAction = KustomAction.ADVANCED_EDITOR;
    private String switchText;
    private String switchList;
    private String switchName = "";
    private String intentUri = "";
    private MusicAction musicAction = MusicAction.PLAY_PAUSE;
    private VolumeStream volumeStream = VolumeStream.MEDIA;
    private VolumeAction volumeAction = VolumeAction.RAISE;
    private boolean volumeSilent = false;
    private int volumeLevel = 0;
    private int complicationId = 1;
    private String url;
    /**
     * Created on first use by getUrlParser and reused for the link, switch text and notification
     * templates, so each use must set its text first.
     */
    private ExpressionTemplate urlParser;
    private String flowId;
    /**
     * Evaluated link, cached by resolveUrl or by the first toLaunchIntent; while it is non-empty,
     * toLaunchIntent does not evaluate again.
     */
    private String resolvedIntentUri;
    private String notification;
    /**
     * Position given by the caller; the JSON-string constructor passes 0.
     */
    private final int index;

    /**
     * Parses the JSON text and delegates with index 0; if parsing yields null, every setting keeps
     * its field default.
     */
    @SuppressWarnings("WeakerAccess")
    public TouchEvent(@NonNull RenderModule module, @NonNull String str) {
        this(module, JsonSerializer.fromJson(str, JsonObject.class), 0);
    }

    public TouchEvent(@NonNull RenderModule module, @Nullable JsonObject obj, int index) {
        this.module = module;
        this.context = module.getKContext();
        this.index = index;
        // With no object, the field defaults stay and collectRequirements does not run, so
        // requirements, permissions, link keys and validation all stay empty.
        if (obj == null) {
            return;
        }

        this.type = JsonUtils.getEnum(TouchType.class, obj, "type");
        this.action = JsonUtils.getEnum(TouchAction.class, obj, "action");
        this.target = JsonUtils.getEnum(TouchTarget.class, obj, "target");
        this.scrollDirection = JsonUtils.getEnum(ScrollDirection.class, obj, "scroll_dir");
        this.kustomAction = JsonUtils.getEnum(KustomAction.class, obj, "kustom_action");
        this.switchText = JsonUtils.getStringOrDefault(obj, "switch_text", "");
        this.switchList = JsonUtils.getStringOrDefault(obj, "switch_list", "");
        this.switchName = JsonUtils.getStringOrDefault(obj, "switch", "");
        this.intentUri = JsonUtils.getStringOrDefault(obj, "intent", "");
        this.musicAction = JsonUtils.getEnum(MusicAction.class, obj, "music_action");
        this.url = JsonUtils.getStringOrDefault(obj, "url", "");
        this.flowId = JsonUtils.getStringOrDefault(obj, "flow_id", "");
        this.notification = JsonUtils.getStringOrDefault(obj, "notification", "");
        this.volumeStream = JsonUtils.getEnum(VolumeStream.class, obj, "volume_stream");
        this.volumeAction = JsonUtils.getEnum(VolumeAction.class, obj, "volume_action");
        // Any positive volume_silent counts as true; toJson writes it back as 1, and only when
        // true.
        this.volumeSilent = JsonUtils.getInt(obj, "volume_silent", 0) > 0;
        this.volumeLevel = JsonUtils.getInt(obj, "volume_level", 0);
        this.complicationId = JsonUtils.getInt(obj, "complication_id", 1);

        // Must run after every field is read, because it depends on action, kustomAction,
        // intentUri and url.
        collectRequirements();
    }

    /**
     * Intents aimed at KProxyShortcut are broadcast by it, and service environments go
     * through the proxy activity.
     */
    private void launchIntent(@NonNull Context ctx, @NonNull Intent intent) {
        if (intent.getComponent() != null &&
                intent.getComponent().getClassName().equals(KProxyShortcut.class.getCanonicalName())) {
            KProxyShortcut.broadcastIntentUri(ctx, intent);
        } else if (AppEnvironment.getEnvType().isService()) {
            ProxyLauncher.launch(ctx, intent);
        } else {
            // Starting an activity from a context that is not an Activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

    /**
     * Sends a notification's PendingIntent; returns false for a null or cancelled intent, and true
     * once send returns.
     */
    private boolean sendPendingIntent(PendingIntent intent) {
        if (intent != null) {
            // Some environments need the launcher rule reset before the send; ProxyLauncher does
            // that here.
            if (AppEnvironment.getEnvType().requires5SecsResetOnLauncher()) {
                ProxyLauncher.resetLauncherRule(context.getContext());
            }
            try {
                // From Android 14 the sender must opt in before a PendingIntent may start an
                // activity from the background, so the options bundle carries that start mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    ActivityOptions options = ActivityOptions.makeBasic();
                    options.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
                    intent.send(context.getContext(), 0, null, null,
                            null, null, options.toBundle());
                } else {
                    intent.send();
                }
                return true;
            } catch (PendingIntent.CanceledException e) {
                AppLogger.warnWithException(LOG_TAG, "Unable to execute notification pending intent", e);
            }
        }
        return false;
    }

    /**
     * Builds requirements from the current settings: each matching rule adds content or feature
     * flags and chains a requirement whose reason names the action's label. Each with or plus
     * result is assigned back, so the set grows step by step.
     */
    private void collectRequirements() {
        ValidationRequirementSet validation = new ValidationRequirementSet();
        String actionStr = action.label(context.getContext());
        if (action == TouchAction.MUSIC) {
            requirements.addFlags(ContentFlags.FLAG_MUSIC_STATUS);
            validation = validation.withAllFrom(RequirementReason.touchUsage(actionStr));
        }
        if (action == TouchAction.SWITCH_GLOBAL) {
            requirements.addFlags(ContentFlags.FLAG_GLOBAL);
        }
        // Checks kustomAction whatever the action is, so a notification KustomAction stored on any
        // action still adds notification flags and the notification access requirement.
        if (kustomAction.isNotification() || kustomAction == KustomAction.NOTIF_CLOSE_ALL) {
            requirements.addFlags(ContentFlags.FLAG_NOTIFICATIONS);
            validation = validation.withNotificationAccessService(RequirementReason.touchUsage(actionStr));
        }
        if (action == TouchAction.LAUNCH_SHORTCUT) {
            // Parses intentUri only to detect call actions; a parse failure is swallowed, so a bad
            // URI just skips this rule.
            try {
                Intent intent = toIntent();
                if (intent != null && (Intent.ACTION_CALL.equals(intent.getAction()) || "android.intent.action.CALL_PRIVILEGED".equals(intent.getAction()))) {
                    permissions.addFeature(65536);
                    validation = validation.withCall(RequirementReason.touchUsage(actionStr));
                }
            } catch (Exception ignored) {}
        }
        // Parses the link template here to learn its variables, functions and variable names,
        // which later drive resolveUrl and hasLinkKey.
        if (action == TouchAction.OPEN_LINK && !TextUtils.isEmpty(url)) {
            ExpressionTemplate parser = getUrlParser().setText(url);
            requirements.addAll(parser.getVariables());
            permissions.addAll(parser.getFunctions());
            linkKeys.addAll(parser.getVariableNames());
            validation = validation.plus(parser.getValidation().withReason(RequirementReason.touchUsage(actionStr)));
        }
        // Clearing first leaves the validator holding only this event's current requirements.
        this.validator.clear();
        this.validator.addRequirements(validation);
    }

    /**
     * Always writes type and action, writes enums through putEnum and writes strings only when
     * they are not empty, using the same keys the constructor reads.
     */
    @SuppressWarnings("WeakerAccess")
    public JsonObject toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("type", type.toString());
        obj.addProperty("action", action.toString());
        JsonUtils.putEnum("scroll_dir", scrollDirection, obj);
        JsonUtils.putEnum("target", target, obj);
        JsonUtils.putEnum("kustom_action", kustomAction, obj);
        JsonUtils.putEnum("music_action", musicAction, obj);
        JsonUtils.putEnum("volume_stream", volumeStream, obj);
        JsonUtils.putEnum("volume_action", volumeAction, obj);
        JsonUtils.putIfNotEmpty("switch_text", switchText, obj);
        JsonUtils.putIfNotEmpty("switch_list", switchList, obj);
        JsonUtils.putIfNotEmpty("switch", switchName, obj);
        JsonUtils.putIfNotEmpty("intent", intentUri, obj);
        JsonUtils.putIfNotEmpty("url", url, obj);
        JsonUtils.putIfNotEmpty("flow_id", flowId, obj);
        JsonUtils.putIfNotEmpty("notification", notification, obj);
        // Numbers are written only when they differ from the constructor's fallbacks (0, 0 and 1).
        // For example, complicationId 1 is omitted and read back as 1.
        if (volumeSilent) {
            obj.addProperty("volume_silent", 1);
        }
        if (volumeLevel > 0) {
            obj.addProperty("volume_level", volumeLevel);
        }
        if (complicationId > 1) {
            obj.addProperty("complication_id", complicationId);
        }
        return obj;
    }

    @SuppressWarnings("WeakerAccess")
    public String toJsonString() {
        return toJson().toString();
    }

    public int getComplicationId() {
        return complicationId;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Hands out copy() rather than the field itself; getRequirements does the same.
     */
    @NonNull
    public FeatureFlags getPermissions() {
        return permissions.copy();
    }

    public boolean hasLinkKey(String key) {
        return linkKeys.contains(key);
    }

    public boolean hasAction() {
        return action != TouchAction.NONE;
    }

    public String getFlowId() {
        return flowId;
    }

    public String getSwitchName() {
        return switchName;
    }

    /**
     * Returns the field itself, so callers see later additions and can change the set.
     */
    @NonNull
    public Set<String> getLinkKeys() {
        return linkKeys;
    }

    /**
     * Parses intentUri with the intent scheme and adjusts the action; a malformed URI throws
     * URISyntaxException, which the callers in this class catch.
     */
    public Intent toIntent() throws URISyntaxException {
        Intent intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
        // CALL_PRIVILEGED is rewritten to the public ACTION_CALL.
        if ("android.intent.action.CALL_PRIVILEGED".equals(intent.getAction())) {
            intent.setAction(Intent.ACTION_CALL);
        }
        // LAUNCH_APP replaces the parsed action, so the intent becomes MAIN with category
        // LAUNCHER.
        if (this.action == TouchAction.LAUNCH_APP) {
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        return intent;
    }

    public KustomAction getKustomAction() {
        return kustomAction;
    }

    public MusicAction getMusicAction() {
        return musicAction;
    }

    public RenderModule getModule() {
        return module;
    }

    public ScrollDirection getScrollDirection() {
        return scrollDirection;
    }

    @NonNull
    public TouchAction getAction() {
        return action;
    }

    public boolean isIntent() {
        return action.isIntent();
    }

    @NonNull
    public TouchTarget getTarget() {
        return target;
    }

    public TouchType getType() {
        return type;
    }

    @NonNull
    public ContentFlags getRequirements() {
        return requirements.copy();
    }

    public String getUrl() {
        return url;
    }

    /**
     * Lazily creates the shared template; the text from the last setText stays until the next one.
     */
    private ExpressionTemplate getUrlParser() {
        if (this.urlParser == null) {
            this.urlParser = new ExpressionTemplate(context);
        }
        return this.urlParser;
    }

    /**
     * Builds an intent from the evaluated link and adds NEW_TASK; returns null when parseIntentUri
     * yields null.
     */
    @Nullable
    public Intent toLaunchIntent() {
        // Uses the cached result when there is one; otherwise it evaluates with the module as
        // render context and caches the result. An empty result is evaluated again on the next
        // call.
        if (StringUtils.isEmpty(resolvedIntentUri)) {
            resolvedIntentUri = getUrlParser().setText(url).evaluateForRender(getModule());
        }
        Intent action = IntentExtensions.parseIntentUri(resolvedIntentUri);
        if (action != null) {
            action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return action;
        } else {
            return null;
        }
    }

    @NonNull
    public ValidationRequirementSet getValidation() {
        return this.validator.getRequirements();
    }

    public VolumeAction getVolumeAction() {
        return volumeAction;
    }

    public VolumeStream getVolumeStream() {
        return volumeStream;
    }

    /**
     * Evaluates the link again, but only for OPEN_LINK with a non-empty url and only when the
     * changed flags overlap this event's requirements or GLOBAL. Unlike toLaunchIntent, it calls
     * evaluate() without the module.
     */
    protected void resolveUrl(ContentFlags requirements) {
        if ((this.requirements.intersects(requirements) || requirements.intersects(ContentFlags.GLOBAL)) && action == TouchAction.OPEN_LINK && !TextUtils.isEmpty(url)) {
            this.resolvedIntentUri = getUrlParser().setText(url).evaluate();
        }
    }

    /**
     * Runs the action for one touch. NONE and a refused touch return false; DISABLED and an
     * intercepted touch return true. A true fullRefresh suppresses tap feedback, and TouchListener
     * passes its running result there.
     */
    @SuppressWarnings("UnusedReturnValue")
    @AnyThread
    public boolean execute(@NonNull ContentFlags changedFlags,
                            @Nullable TouchAdapter adapter,
                            boolean fullRefresh) {
        if (action == TouchAction.NONE) {
            return false;
        } else if (action == TouchAction.DISABLED) {
            // DISABLED consumes the touch without doing anything.
            return true;
        } else {
            Context ctx = context.getContext();
            // Feedback plays before the adapter is consulted, so it also plays for touches the
            // adapter then refuses.
            if (!fullRefresh) {
                AppSettings.DEFAULT.getInstance(ctx).getTapFeedback().execute(ctx);
            }
            if (adapter == null) {
                adapter = DEFAULT_ADAPTER;
            }

            // The adapter can refuse the touch (false) or take it over (true) before any built-in
            // action runs.
            if (!adapter.acceptTouch(this)) {
                return false;
            } else if (adapter.interceptTouch(this)) {
                return true;
            }

            boolean updated = false;
            // Changes the global named switchName according to its type. This branch returns true
            // and adds FLAG_GLOBAL even when the global is missing.
            if (action == TouchAction.SWITCH_GLOBAL) {
                GlobalsContext globalsContext = context.getGlobals();
                if (globalsContext != null && globalsContext.hasGlobal(switchName)) {
                    GlobalVar var = globalsContext.getGlobalVar(switchName);
                    if (var != null && GlobalType.SWITCH.equals(var.getType())) {
                        Object value = globalsContext.getValue(switchName);
                        // Flips the switch: a null value or one that parses to 0 becomes 1, and
                        // any other number becomes 0; for example "0" becomes 1 and "1" becomes 0.
                        globalsContext.setGlobalValue(switchName, NumberUtils.toInt(value != null ? value.toString() : "0", 0) == 0 ? 1 : 0);
                    } else if (var != null && GlobalType.LIST.equals(var.getType())) {
                        Object value = globalsContext.getStringValue(switchName);
                        Map<String, String> attrs = var.getAttributes();
                        // A switchList that names one of the list's keys is selected directly;
                        // otherwise switchList acts as a direction, with PREV stepping back and
                        // anything else stepping forward.
                        if (!TextUtils.isEmpty(switchList) && attrs.containsKey(switchList)) {
                            globalsContext.setGlobalValue(switchName, switchList);
                        } else {
                            boolean restartIfFirst = "PREV".equals(switchList);
                            String firstKey = null;
                            String lastKey = null;
                            // Walks the keys in the attribute map's iteration order. For example,
                            // with keys a, b, c and current value b, forward sets c and PREV sets
                            // a. With current c going forward, or current a with PREV, the loop
                            // ends without a change and the fallback below wraps to a or c.
                            if (value != null) {
                                boolean foundCurrent = false;
                                for (String key : attrs.keySet()) {
                                    if (firstKey == null) {
                                        firstKey = key;
                                    }
                                    if (value.equals(key)) {
                                        // Going back picks the key seen just before the current
                                        // one; lastKey is still null when the current value is the
                                        // first key, so the wrap below handles that case.
                                        if (restartIfFirst && lastKey != null) {
                                            globalsContext.setGlobalValue(switchName, lastKey);
                                            updated = true;
                                            break;
                                        }
                                        foundCurrent = true;
                                    } else if (foundCurrent && !restartIfFirst) {
                                        // Going forward, the first key after the current one is
                                        // chosen.
                                        globalsContext.setGlobalValue(switchName, key);
                                        updated = true;
                                        break;
                                    }
                                    lastKey = key;
                                }
                            } else {
                                // With no current value, only the first and last keys are recorded
                                // for the fallback.
                                for (String key : attrs.keySet()) {
                                    if (firstKey == null) {
                                        firstKey = key;
                                    }
                                    lastKey = key;
                                }
                            }
                            // Runs when nothing was chosen, including when the current value is
                            // not among the keys: forward wraps to the first key and PREV to the
                            // last.
                            if (!updated) {
                                if (!restartIfFirst) {
                                    globalsContext.setGlobalValue(switchName, firstKey);
                                } else {
                                    globalsContext.setGlobalValue(switchName, lastKey);
                                }
                            }
                        }
                    } else if (!TextUtils.isEmpty(switchText)) {
                        // Other global types receive the evaluated switchText template, if one is
                        // set.
                        String newValue = getUrlParser()
                                .setText(switchText)
                                .evaluateForRender(getModule());
                        globalsContext.setGlobalValue(switchName, newValue);
                    }
                }
                changedFlags.addFlags(ContentFlags.FLAG_GLOBAL);
                return true;
            } else if (action == TouchAction.KUSTOM_ACTION) {
                // Only ADVANCED_EDITOR and a sent notification intent set updated in this branch;
                // the update jobs, close-all, toggles and the crash report return false.
                if (kustomAction == KustomAction.ADVANCED_EDITOR) {
                    Intent intent = AppEnvironment.createEditorIntent(context.getContext(), context.getRenderState());
                    intent.putExtra("kustom.editor.CALLING_ACTION", "TOUCH_ACTION");
                    launchIntent(ctx, intent);
                    updated = true;
                } else if (kustomAction == KustomAction.WEATHER_UPDATE) {
                    NetworkUpdateJob.Companion.forceUpdate(context.getContext(), true, false, false, true);
                } else if (kustomAction == KustomAction.BITMAP_UPDATE) {
                    NetworkUpdateJob.Companion.forceUpdate(context.getContext(), false, true, false, true);
                } else if (kustomAction == KustomAction.TEXT_UPDATE) {
                    NetworkUpdateJob.Companion.forceUpdate(context.getContext(), false, false, true, true);
                } else if (kustomAction == KustomAction.NOTIF_CLOSE_ALL) {
                    NotificationBroker broker = (NotificationBroker) context.getBroker(BrokerType.NOTIFICATION);
                    ArrayList<PendingIntent> pendingIntents = new ArrayList<>();
                    // Reads the count once and collects the intent for each index before sending
                    // any; sendPendingIntent skips null entries.
                    int count = broker.getNotificationCount(false);
                    for (int t = 0; t < count; t++) {
                        pendingIntents.add(broker.getNotificationIntent(t, false));
                    }
                    for (PendingIntent intent : pendingIntents) {
                        sendPendingIntent(intent);
                    }
                } else if (kustomAction.isNotification()) {
                    // The notification template gives an index, optionally prefixed by s or S to
                    // pass isOngoing true. For example, "s2" gives index 2 with isOngoing true,
                    // and "2" gives index 2 with isOngoing false.
                    String notifTag = getUrlParser().setText(notification).evaluateForRender(getModule());
                    boolean isOngoing;
                    // The length check keeps a lone "s" from being stripped to an empty index.
                    if (notifTag.length() > 1 && notifTag.toLowerCase().charAt(0) == 's') {
                        isOngoing = true;
                        notifTag = notifTag.substring(1);
                    } else {
                        isOngoing = false;
                    }

                    // An index below zero, including the -1 fallback, sends nothing and leaves
                    // updated false.
                    int pos = NumberUtils.toInt(notifTag, -1);
                    if (pos >= 0) {
                        NotificationBroker broker = (NotificationBroker) context.getBroker(BrokerType.NOTIFICATION);
                        // NOTIF_OPEN sends the content intent; other notification actions send the
                        // broker's notification intent.
                        PendingIntent intent = (kustomAction == KustomAction.NOTIF_OPEN) ?
                                broker.getContentIntent(pos, isOngoing) :
                                broker.getNotificationIntent(pos, isOngoing);
                        updated = sendPendingIntent(intent);
                    }
                } else if (kustomAction.isToggle()) {
                    kustomAction.doToggle(ctx);
                } else if (kustomAction == KustomAction.CRASH) {
                    AppDebugInfo.INSTANCE.reportException(ctx, new RuntimeException("Forced Crash"));
                }
            } else if (action == TouchAction.MUSIC) {
                // MUSIC sets updated in every sub-branch, including an app launch that is skipped
                // or fails, because errors in OPEN_APP are caught and ignored.
                if (musicAction == MusicAction.OPEN_APP) {
                    try {
                        MusicBroker musicBroker = (MusicBroker) context.getBroker(BrokerType.MUSIC);
                        String packageName = musicBroker.getPackageName();
                        if (!StringUtils.isEmpty(packageName)) {
                            Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
                            if (intent != null) {
                                launchIntent(ctx, intent);
                            } else {
                                AppLogger.warn(LOG_TAG, "Null intent for pkg: " + packageName);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                } else {
                    // Volume up and down adjust the media stream with level 0 and silent off,
                    // instead of going to the player.
                    if (musicAction == MusicAction.VOLUME_DOWN || musicAction == MusicAction.VOLUME_UP) {
                        VolumeBroker volumeBroker = (VolumeBroker) context.getBroker(BrokerType.VOLUME);
                        volumeBroker.adjustVolume(VolumeStream.MEDIA,
                                musicAction == MusicAction.VOLUME_UP ? VolumeAction.RAISE : VolumeAction.LOWER,
                                0, false);
                    } else {
                        MusicBroker musicBroker = (MusicBroker) context.getBroker(BrokerType.MUSIC);
                        musicBroker.sendAction(musicAction);
                        // Other commands go to the player and add FLAG_MUSIC_STATUS to the
                        // caller's changed flags.
                        changedFlags.addFlags(ContentFlags.FLAG_MUSIC_STATUS);
                    }
                }
                updated = true;
            } else if (action == TouchAction.OPEN_LINK && !TextUtils.isEmpty(url)) {
                try {
                    // Uses the cached or freshly evaluated link; any failure is logged with the
                    // raw url and leaves updated false.
                    Intent intent = toLaunchIntent();
                    if (intent != null) {
                        launchIntent(ctx, intent);
                        updated = true;
                    }
                } catch (Exception e) {
                    AppLogger.warn(LOG_TAG, "Unable to open Uri: " + url + ", " + e.getMessage());
                }
            } else if (action == TouchAction.CHANGE_VOLUME) {
                // Applies the configured stream, action, level and silent setting; this branch
                // returns false.
                VolumeBroker volumeBroker = (VolumeBroker) context.getBroker(BrokerType.VOLUME);
                volumeBroker.adjustVolume(volumeStream, volumeAction, volumeLevel, volumeSilent);
            } else if (action == TouchAction.TRIGGER_FLOW && !TextUtils.isEmpty(flowId)) {
                GlobalsContext globalsContext = context.getGlobals();
                // A flow is triggered only when the globals context is a FlowsContext; the
                // evaluated switchText, if set, is passed as the trigger property.
                if (globalsContext instanceof FlowsContext) {
                    FlowsContext flows = (FlowsContext) globalsContext;
                    HashMap<String, Object> props = new HashMap<>();
                    if (!TextUtils.isEmpty(switchText)) {
                        String newValue = getUrlParser()
                                .setText(switchText)
                                .evaluateForRender(getModule());
                        props.put("trigger", newValue);
                    }
                    flows.trigger(flowId, props);
                }
            } else if (action.isIntent()) {
                // Intent actions return true right after launching; a parse or launch failure is
                // logged and falls through to return false.
                try {
                    launchIntent(ctx, toIntent());
                    return true;
                } catch (Exception e) {
                    AppLogger.warnWithException(LOG_TAG, "Invalid Intent uri: " + intentUri, e);
                }
            }
            return updated;
        }
    }

    private static class DefaultAdapter implements TouchAdapter {

        @Override
        public boolean interceptTouch(@NonNull TouchEvent event) {
            return false;
        }

        @Override
        public boolean acceptTouch(@NonNull TouchEvent event) {
            return true;
        }
    }
}
