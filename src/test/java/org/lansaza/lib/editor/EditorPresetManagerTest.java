/*
 * Tests the editor's preset manager in one Robolectric run. It loads an empty preset, saves it,
 * edits the root module, saves again and checks the preset file. It then keeps a restore point,
 * writes more restore points than are kept, and finally loads a source that cannot be read. setUp
 * subscribes to the manager's state stream and collects each state into `states`. awaitState then
 * waits on that shared list and clears it, so each wait only sees states emitted after the
 * previous wait returned.
 */
package org.lansaza.lib.editor;

import android.content.Context;
import android.os.Looper;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.lib.AppSettings;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KFile;
import org.lansaza.lib.render.RootLayerModule;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's preset IO: load, edit and save into the preset file, restore points, unsaved changes. */
@RunWith(RobolectricTestRunner.class)
public class EditorPresetManagerTest {

    private Context context;
    private EditorPresetManager manager;
    private final List<EditorPresetState.State> states = new ArrayList<>();
    private Disposable subscription;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        manager = EditorPresetManager.getInstance(context);
        // The subscription outlives each step. It is disposed in tearDown so a later test's
        // manager states do not land in this list.
        subscription = manager.getStateObservable().subscribe(s -> states.add(s.getState()));
    }

    /** The start installs a crash handler that ends the process: later tests share this JVM. */
    @After
    public void tearDown() {
        subscription.dispose();
        Thread.setDefaultUncaughtExceptionHandler(null);
        RxJavaPlugins.reset();
    }

    /**
     * Polls for up to 20 s, idling the main looper each round so main-thread work of the load or
     * save can run. On timeout the assertion message lists every state seen. Clearing afterwards
     * keeps one step's states from satisfying the next wait.
     */
    private void awaitState(EditorPresetState.State state) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!states.contains(state) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("state " + state + " in " + states, states.contains(state));
        states.clear();
    }

    private void save() throws InterruptedException {
        Thread.sleep(5);
        // Waits for PRESET_SAVED, which these flags lead to, unlike the call below, which ends in
        // PRESET_AUTO_SAVED.
        manager.saveCurrentPreset(false, false, true, null);
        awaitState(EditorPresetState.State.PRESET_SAVED);
    }

    @Test
    public void editedSettingIsSavedRestorePointsStayTenFailedLoadKeepsPreset() throws Exception {
        manager.loadEmptyPreset();
        awaitState(EditorPresetState.State.PRESET_LOADED);
        EditorContext editor = EditorContext.getInstance(context);
        RootLayerModule root = editor.getPreset().getRootModule();
        assertTrue("a new preset counts as unsaved", manager.needsReload());
        save();
        assertFalse(manager.needsReload());

        // A settings row writes its value into the module (BasePreferenceActivity's CORE path).
        Thread.sleep(5);
        root.setValue("background_color", "#FF112233");
        assertTrue("an edit counts as unsaved", manager.needsReload());

        save();
        assertFalse("saved", manager.needsReload());
        try (InputStream in = AppSettings.getInstance(context).openConfigStream(editor.getRenderState())) {
            String saved = IOUtils.toString(in, StandardCharsets.UTF_8);
            assertTrue(saved, saved.contains("\"background_color\":\"#FF112233\""));
        }

        // A restore point of the edited preset is kept, newest first.
        manager.saveCurrentPreset(true, true, false, null);
        awaitState(EditorPresetState.State.PRESET_AUTO_SAVED);
        KContext.RenderState state = editor.getRenderState();
        String latest = readState(state, 0);
        assertTrue(latest, latest.contains("#FF112233"));

        // Ten points at most: each new one drops the oldest beyond nine.
        for (int i = 0; i <= 10; i++) {
            // The short pause keeps consecutive state files from sharing a timestamp, so their
            // newest-first order is fixed.
            Thread.sleep(3);
            FileUtils.writeStringToFile(EditorStateFiles.newStateFile(context, state, false),
                    "point " + i, StandardCharsets.UTF_8);
        }
        assertEquals(10, EditorStateFiles.getRestoreLabels(context, state).length);
        assertEquals("point 10", readState(state, 0));
        assertEquals("point 1", readState(state, 9));

        // A preset that cannot be read gives an error and the edited preset stays.
        manager.loadFromSource(new KFile.Builder("kfile://org.lansaza.wallpaper.provider/missing.zip/").build(), false);
        awaitState(EditorPresetState.State.ERROR);
        // Same object, not just equal content: the failed load did not replace the preset.
        assertEquals(root, editor.getPreset().getRootModule());
    }

    /**
     * Reads the restore point at `index`, where 0 is the newest, as UTF-8 text.
     */
    private String readState(KContext.RenderState state, int index) throws Exception {
        try (InputStream in = EditorStateFiles.openStateStream(context, state, index)) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }
}
