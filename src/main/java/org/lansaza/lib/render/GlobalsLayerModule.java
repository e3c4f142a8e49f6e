package org.lansaza.lib.render;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.parser.ExpressionTemplate;

import prefkeys.GlobalPrefKeys;

/**
 * A layer holding global variables: they are stored in its "globals_list" object by key, and
 * every module below reads them through this layer as its GlobalsContext.
 */
public abstract class GlobalsLayerModule extends LayerModule implements GlobalsContext {

    /**
     * Made by the first read: the base constructor builds the children, whose formulas ask for
     * globals, before this constructor runs
     */
    private Map<String, GlobalVar> globals;
    private final Set<GlobalChangeListener> listeners = new CopyOnWriteArraySet<>();

    public GlobalsLayerModule(KContext context, @Nullable RenderModule parent, JsonObject json) {
        super(context, parent, json);
        loadGlobals();
    }

    private synchronized void loadGlobals() {
        globals = new LinkedHashMap<>();
        JsonObject list = getJsonObject(GlobalPrefKeys.GLOBALS_LIST);
        if (list != null) {
            for (Map.Entry<String, JsonElement> entry : list.entrySet()) {
                if (entry.getValue().isJsonObject()) {
                    GlobalVar var = GlobalVar.fromJson(entry.getKey(), entry.getValue().getAsJsonObject());
                    if (var != null) {
                        var.setKContext(this);
                        globals.put(var.getKey(), var);
                    }
                }
            }
        }
    }

    /**
     * Writes the globals back to the module settings, keyed by global key
     */
    private void storeGlobals() {
        JsonObject list = new JsonObject();
        synchronized (this) {
            for (GlobalVar var : globals.values()) {
                list.add(var.getKey(), var.toJson());
            }
        }
        setValue(GlobalPrefKeys.GLOBALS_LIST, list);
    }

    @Override
    protected boolean onDataChanged(String key) {
        // The base constructor reports its defaults before the map exists; this constructor loads
        // the globals right after
        if (GlobalPrefKeys.GLOBALS_LIST.equals(key) && globals != null) {
            loadGlobals();
        }
        return super.onDataChanged(key);
    }

    @NonNull
    @Override
    public synchronized GlobalVar[] getGlobalVars() {
        // Asked by the spec while the base constructor runs, before the map exists
        if (globals == null) {
            return new GlobalVar[0];
        }
        return globals.values().toArray(new GlobalVar[0]);
    }

    @NonNull
    @Override
    public GlobalVar[] getSortedGlobals() {
        GlobalVar[] sorted = getGlobalVars();
        Arrays.sort(sorted, (a, b) -> a.getKey().compareTo(b.getKey()));
        return sorted;
    }

    @Nullable
    @Override
    public synchronized GlobalVar getGlobalVar(String name) {
        if (globals == null) {
            loadGlobals();
        }
        return name != null ? globals.get(name) : null;
    }

    @Override
    public boolean hasGlobal(String name) {
        return getGlobalVar(name) != null;
    }

    @NonNull
    @Override
    public String resolveName(String name) {
        return hasGlobal(name) ? name : "";
    }

    @Nullable
    @Override
    public Object getValue(String name) {
        GlobalVar var = getGlobalVar(name);
        return var != null ? var.getValue(this) : null;
    }

    @Nullable
    @Override
    public String getStringValue(String name) {
        Object value = getValue(name);
        return value != null ? value.toString() : null;
    }

    @Nullable
    public Object getGlobalValue(String name) {
        return getValue(name);
    }

    /**
     * Sets the value of a global and tells modules and listeners, unknown globals are ignored
     */
    @Override
    public void setGlobalValue(String name, Object value) {
        GlobalVar var = getGlobalVar(name);
        if (var == null) {
            return;
        }
        var.setValue(value);
        storeGlobals();
        notifyGlobalChanged(name);
    }

    /**
     * The formula of a global, null for an unknown global
     */
    public String getGlobalFormula(String name) {
        GlobalVar var = getGlobalVar(name);
        return var != null ? var.getFormula() : null;
    }

    /**
     * Sets the formula of a global, its value is a formula while the formula flag is on
     */
    public void setGlobalFormula(String name, String formula) {
        GlobalVar var = getGlobalVar(name);
        if (var != null) {
            var.setFormula(formula);
            storeGlobals();
            notifyGlobalChanged(name);
        }
    }

    public void setGlobalFlag(String name, int flag, boolean active) {
        GlobalVar var = getGlobalVar(name);
        if (var != null) {
            var.setFlag(flag, active);
            storeGlobals();
            notifyGlobalChanged(name);
        }
    }

    /**
     * Adds a global, or replaces the one with the same key
     */
    public void addGlobal(@NonNull GlobalVar var) {
        var.setKContext(this);
        synchronized (this) {
            globals.put(var.getKey(), var);
        }
        storeGlobals();
        notifyGlobalChanged(var.getKey());
    }

    /**
     * Moves a global one place up (direction -1) or down (+1) in the stored order; a global at
     * the edge stays where it is.
     */
    public void moveGlobal(String name, int direction) {
        boolean moved = false;
        synchronized (this) {
            List<GlobalVar> vars = new ArrayList<>(globals.values());
            int from = -1;
            for (int i = 0; i < vars.size(); i++) {
                if (vars.get(i).getKey().equals(name)) {
                    from = i;
                }
            }
            int to = from + direction;
            if (from >= 0 && to >= 0 && to < vars.size()) {
                vars.add(to, vars.remove(from));
                globals.clear();
                for (GlobalVar var : vars) {
                    globals.put(var.getKey(), var);
                }
                moved = true;
            }
        }
        if (moved) {
            storeGlobals();
            notifyGlobalChanged(name);
        }
    }

    public void removeGlobal(String name) {
        boolean removed;
        synchronized (this) {
            removed = globals.remove(name) != null;
        }
        if (removed) {
            storeGlobals();
            notifyGlobalChanged(name);
        }
    }

    @NonNull
    @Override
    public ContentFlags getContentFlags(String name) {
        GlobalVar var = getGlobalVar(name);
        if (var != null && var.hasFlag(GlobalVar.FLAG_FORMULA)) {
            return new ExpressionTemplate(this).setText(var.getFormula()).getVariables();
        }
        return new ContentFlags();
    }

    @NonNull
    @Override
    public FeatureFlags getFeatureFlags(String name) {
        GlobalVar var = getGlobalVar(name);
        if (var != null && var.hasFlag(GlobalVar.FLAG_FORMULA)) {
            return new ExpressionTemplate(this).setText(var.getFormula()).getFunctions();
        }
        return new FeatureFlags();
    }

    public void addGlobalChangeListener(@NonNull GlobalChangeListener listener) {
        listeners.add(listener);
    }

    public void removeGlobalChangeListener(@NonNull GlobalChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Modules using the global invalidate their formulas, then listeners are told
     */
    protected void notifyGlobalChanged(@NonNull String name) {
        onGlobalChanged(name);
        for (GlobalChangeListener listener : listeners) {
            listener.onGlobalChanged(this, name);
        }
    }
}
