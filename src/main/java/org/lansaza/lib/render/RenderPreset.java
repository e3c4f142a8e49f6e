/*
 * Holds one preset as a root layer module plus its Info metadata, and converts it to and from JSON
 * and zip archives. The constructor reads Info first, then builds the root from the "preset_root"
 * object. It upgrades older versions to 7, falls back to the bundled default preset when no root
 * is found, and then runs one update pass. Serialization writes an object with "preset_info"
 * followed by "preset_root", which lets readInfo stop after the first key. savePreset stores the
 * JSON through KConfig and broadcasts a reload. The export methods write the JSON, rendered
 * thumbnails and resource files into zip files obtained from FileUtils.
 */
package org.lansaza.lib.render;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.lansaza.api.FileUtils;
import org.lansaza.engine.R;
import org.lansaza.lib.KConfig;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.KFile;
import org.lansaza.lib.KFileManager;
import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.MockKContext;
import org.lansaza.lib.utils.AnalyticsHelper;
import org.lansaza.lib.utils.GSONHelper;

/**
 * Gestione del preset principale
 */
public class RenderPreset {


    private static final String TAG = KLog.makeLogTag(RenderPreset.class);

    /**
     * Created once and reset on each updateModules call, so callers of getUpdateFlags see the
     * flags from the latest update pass.
     */
    private final KUpdateFlags updateFlags;
    private RootLayerModule rootModule;
    private Info info;

    public static class PresetException extends Exception {
        public PresetException(String message) {
            // Messages are prefixed, so "no file" becomes "preset: no file". importKomponent wraps
            // any failure this way and keeps only the cause's message.
            super("preset: " + message);
        }
    }

    /**
     * Preset metadata that Gson reads and writes under the serialized names. A fresh Info has null
     * strings and version 0, which the constructor treats as a version to upgrade from.
     */
    public static class Info {

        @SerializedName("title")
        private String title;

        @SerializedName("description")
        private String description;

        @SerializedName("author")
        private String author;

        @SerializedName("email")
        private String email;

        @SerializedName("version")
        private int version;

        Info() {
        }

        protected void setTitle(String title) {
            this.title = title;
        }

        protected void setDescription(String description) {
            this.description = description;
        }

        protected void setAuthor(String author) {
            this.author = author;
        }

        protected void setEmail(String email) {
            this.email = email;
        }

        protected void setVersion(int version) {
            this.version = version;
        }

        public String getAuthor() {
            return author;
        }

        public String getEmail() {
            return email;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public int getVersion() {
            return version;
        }

        /**
         * Uses the output Gson instance, while reading goes through KEnv.getGson. serializePreset
         * parses this string back into a tree to embed it.
         */
        public String toJson() {
            return KEnv.getOutputGson().toJson(this, Info.class);
        }

    }

    /**
     * Inizializza un preset da KContext e da JSON
     */
    public RenderPreset(KContext kContext, String json) {
        JsonObject presetJson;

        updateFlags = new KUpdateFlags();
        rootModule = null;

        // readInfo never returns null, so info is usable below even when json is null, empty or
        // unreadable. A preset without "preset_info" gets version 0.
        info = readInfo(json);

        if (json != null && json.length() > 0) {
            // The full JSON is parsed again here, separately from the Info read, to reach
            // "preset_root". A top level that is not an object makes getAsJsonObject throw.
            presetJson = KEnv.getGson().fromJson(json, JsonElement.class).getAsJsonObject();

            JsonObject rootJson = presetJson.getAsJsonObject("preset_root");
            if (rootJson != null) {
                rootModule = new RootLayerModule(kContext, null, rootJson);
            }

            // Presets below version 7 have their root upgraded from the stored version before the
            // version is raised. For example, version 4 calls upgrade(4), and info then reports 7.
            // A missing root skips the upgrade but still raises the version.
            if (info.getVersion() < 7) {
                KLog.info(TAG, "Upgrading: v%d => v%d", info.getVersion(), 7);
                if (rootModule != null) {
                    rootModule.upgrade(info.getVersion());
                }
                info.setVersion(7);
            }
        }

        // Covers an empty json and presets without "preset_root". The default preset loaded from
        // resources is not passed through upgrade.
        if (rootModule == null) {
            JsonObject rootJson = KEnv.getGson().fromJson(kContext.getAppContext().getString(R.string.preset_default), JsonElement.class).getAsJsonObject();
            rootModule = new RootLayerModule(kContext, null, rootJson);
        }

        // Runs one update pass so the flags and module state are ready as soon as construction
        // ends.
        updateModules();

        KLog.debug(TAG, "RootModule created: " + updateFlags);
    }

    public static String getEmptyPresetText(Context context) {
        return context.getString(R.string.preset_empty);
    }

    /**
     * keepId and keepArchive each add an internal key, built by RenderModule.buildKey, to the
     * skipTags array handed to serialize; with both false the array is empty. storeAsKomponent
     * requires root to be a KomponentModule, otherwise the cast throws ClassCastException.
     */
    public static String serializePreset(RenderModule root, Info info, boolean keepId, boolean keepArchive, boolean storeAsKomponent, boolean storeCache) {
        ArrayList<String> filterTags = new ArrayList<>();

        if (keepId) {
            filterTags.add(RenderModule.buildKey("internal", "id"));
        }
        if (keepArchive) {
            filterTags.add(RenderModule.buildKey("internal", "archive"));
        }

        String[] skipTags = filterTags.toArray(new String[filterTags.size()]);


        JsonObject presetJson = new JsonObject();
        JsonObject rootJson = storeAsKomponent ?
                ((KomponentModule)root).serialize(skipTags, true)
                : root.serialize(skipTags);

        // preset_info is added before preset_root. JsonObject keeps insertion order, so readInfo
        // finds info as the first key.
        presetJson.add("preset_info", KEnv.getGson().fromJson(info.toJson(), JsonElement.class));
        presetJson.add("preset_root", rootJson);

        System.gc();
        return KEnv.getOutputGson().toJson(presetJson);
    }

    /**
     * Serializes this preset as a plain root, never as a komponent.
     */
    public String serialize(boolean keepId, boolean keepArchive, boolean storeCache) {
        return serializePreset(rootModule, info, keepId, keepArchive, false, storeCache);
    }

    public KUpdateFlags getUpdateFlags() {
        return updateFlags;
    }

    /**
     * Memorizza un preset nel suo archive
     */
    public void savePreset(Context context, String archive) {
        // Runs an update first so the stored JSON reflects the current module state.
        updateModules();

        String presetContent = serialize(true, false, true);

        KLog.debug(TAG, "Storing Preset: %s", presetContent);

        // Avoid saving empty presets
        if (!TextUtils.isEmpty(presetContent)) {
            KConfig.getInstance(context).storePreset(rootModule.getKContext(), presetContent, archive);

            // The reload broadcast is limited to this app's package. The archive extra is added
            // only when archive is non-empty, and in the WIDGET environment the widget id is
            // attached too.
            Intent intent = new Intent();
            intent.setPackage(context.getPackageName());
            intent.setAction("org.lansaza.actions.RELOAD");
            intent.putExtra("org.lansaza.extra.UPDATE_TAG", TAG);
            if (!TextUtils.isEmpty(archive)) {
                intent.putExtra("org.lansaza.extra.PRESET_ARCHIVE", archive);
            } else {
                KLog.warn(TAG, "Archive for preset is null");
            }
            if (KEnv.getEnvType() == KEnvType.WIDGET) {
                intent.putExtra("org.lansaza.extra.WIDGET_ID", rootModule.getKContext().getRenderInfo().getWidgetId());
            }

            // notifySaved runs before the broadcast goes out, and only when the preset was stored.
            rootModule.notifySaved();
            context.sendBroadcast(intent);
            KLog.debug(TAG, "Preset stored");

        } else {
            KLog.warn(TAG, "Empty preset data!");
        }
    }

    public Info getInfo() {
        return info;
    }

    public RootLayerModule getRootModule() {
        return rootModule;
    }

    public void setTitle(String title) {
        this.info.setTitle(title);
    }

    public void updateModules() {
        if (rootModule != null) {
            updateFlags.reset();

            // Chiedo al root module di aggiornarsi
            rootModule.update(updateFlags, null);
        }
    }

    public void setDescription(String description) {
        this.info.setDescription(description);
    }

    public void setAuthor(String author) {
        this.info.setAuthor(author);
    }

    public void setEmail(String email) {
        this.info.setEmail(email);
    }

    /**
     * Unlike readInfo, this expects the whole string to be an Info object, not a full preset.
     * Parse errors are swallowed, and an empty Info is returned instead of null.
     */
    public static Info parseInfo(String mPresetData) {
        Info info = null;
        try {
            info = KEnv.getGson().fromJson(mPresetData, Info.class);
        } catch (Exception e) {}
        if (info == null) {
            info = new Info();
        }
        return info;
    }

    /**
     * Importa un komponent
     */
    public static void importKomponent(Context context, KFile file, LayerModule layerModule)
            throws PresetException {
        // Any failure, whether from tracking, reading komponent.json or building the module, ends
        // as a PresetException that carries only the cause's message.
        try {
            AnalyticsHelper.getInstance(context).trackFile("Komponent", file);

            KFileManager fm = new KFileManager(context, file.getUri().toString());
            String compPreset = fm.readString(fm.resolve("", "komponent.json"));
            JsonObject compJson = GSONHelper.getJsonObject(KEnv.getGson().fromJson(compPreset, JsonElement.class).getAsJsonObject(), "preset_root");
            assert compJson != null;
            // Records the source archive URI in the komponent's root JSON, under the internal
            // archive key, before the module is built from it.
            compJson.addProperty(RenderModule.buildKey("internal", "archive"), file.getUri().toString());
            layerModule.addModule(new KomponentModule(layerModule, layerModule, compJson));
        } catch (Exception e) {
            throw new PresetException(e.getMessage());
        }
    }

    /**
     * Copies is into a new entry in 1024-byte chunks. The stream is closed even when writing
     * fails, so callers hand over ownership of it. The entry is closed only after a full copy; a
     * failure propagates with the entry still open.
     */
    private static void writeZipEntry(ZipOutputStream out, String name, InputStream is)
            throws IOException {
        byte[] buffer = new byte[1024];
        int c;
        try {
            out.putNextEntry(new ZipEntry(name));
            while ((c = is.read(buffer)) > 0) {
                out.write(buffer, 0, c);
            }
        } finally {
            is.close();
        }
        out.closeEntry();
    }

    public static Info readInfo(String jsonData) {
        Info info = null;

        // Null or empty input skips parsing and yields an empty Info.
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                JsonReader reader = new JsonReader(new StringReader(jsonData));
                reader.beginObject();
                // Fast path: when the first key is "preset_info", only that value is read from the
                // stream, which avoids parsing the whole root. serializePreset writes that key
                // first.
                String key = reader.nextName();
                info = key.equals("preset_info") ? (Info)KEnv.getGson().fromJson(reader, Info.class) : null;
                reader.close();

                // Other key orders fall back to parsing the whole document; for example,
                // {"preset_root":{…},"preset_info":{…}} goes this way. A missing "preset_info"
                // yields null here, which is replaced by an empty Info below.
                if (!key.equals("preset_info")) {
                    JsonObject presetJson = KEnv.getGson().fromJson(jsonData, JsonElement.class).getAsJsonObject();
                    info = KEnv.getGson().fromJson(
                            presetJson.get("preset_info"),
                            Info.class);
                }
            } catch (Exception e) {
                // Failures are logged with the full input and are not rethrown.
                KLog.warn(TAG, "Unable to read preset info from preset: " + jsonData, e);
            }
        }

        if (info == null) {
            info = new Info();
        }
        return info;
    }

    /**
     * Salva un preset su un file zip
     */
    public File exportPreset(Context context, MockKContext kContext) throws IOException {

        // The file names are fixed, so each export overwrites the previous preset zip and
        // thumbnails.
        File presetFile = FileUtils.getFile(context, "editor", "preset");
        File thumbPortrait = FileUtils.getFile(context, "editor", "tp.jpg");
        File thumbLandscape = FileUtils.getFile(context, "editor", "tl.jpg");

        String presetJson = serialize(true, true, true);
        // The thumbnails come from a copy rebuilt on the given MockKContext, so switching
        // orientation does not touch this preset's own root.
        RenderPreset tempPreset = new RenderPreset(kContext, presetJson);

        // Each orientation is set and the root refreshed before its thumbnail is written, so the
        // two images show the two layouts.
        kContext.setOrientation(MockKContext.Orientation.PORTRAIT);
        tempPreset.getRootModule().refresh();
        tempPreset.getRootModule().writeThumbnail(thumbPortrait);

        kContext.setOrientation(MockKContext.Orientation.LANDSCAPE);
        tempPreset.getRootModule().refresh();
        tempPreset.getRootModule().writeThumbnail(thumbLandscape);

        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(presetFile)));
        try {
        // Entries are written in this order: preset.json, the portrait thumbnail, the landscape
        // thumbnail, then the resources. getBytes uses the platform default charset.
        writeZipEntry(out, "preset.json", new ByteArrayInputStream(presetJson.getBytes()));
        writeZipEntry(out, "preset_thumb_portrait.jpg", new FileInputStream(thumbPortrait));
        writeZipEntry(out, "preset_thumb_landscape.jpg", new FileInputStream(thumbLandscape));

        // Resources come from this preset's root, not from the temporary copy. Missing or
        // unreadable files are logged and left out of the zip.
        for (RenderModule.Resource res : getRootModule().getResources()) {
            File file = res.getFile();
            if (file != null && file.exists() && file.canRead()) {
                KLog.debug(TAG, "Storing %s", file.getAbsolutePath());
                writeZipEntry(out, res.getName(), new FileInputStream(file));
            } else {
                KLog.warn(TAG, "Trying to store an invalid file: "+ file);
            }
        }
        } finally {
            // Closing out also finishes the zip and closes the underlying file, including when an
            // entry fails.
            out.close();
        }

        return presetFile;
    }

    /**
     * Salva un komponent su un file zip
     */
    public File exportKomponent(Context context, KomponentModule komponentModule, boolean isKomponent) throws IOException {

        File imgthumbFile = FileUtils.getFile(context, "editor", "kompthumb.jpg");
        File outputFile = FileUtils.getFile(context, "editor", "komponent");

        // Export mode is set on the module before its thumbnail is drawn.
        komponentModule.setExporting(true);
        komponentModule.writeThumbnail(imgthumbFile);

        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outputFile)));
        try {

        // Serialized with the komponent's own info. isKomponent chooses the KomponentModule
        // serialize variant, which takes a second flag, over the plain RenderModule one.
        String exportPreset = serializePreset(komponentModule, komponentModule.getKomponentInfo(), true, true, isKomponent, true);

        writeZipEntry(out, "komponent.json", new ByteArrayInputStream(exportPreset.getBytes()));
        writeZipEntry(out, "komponent_thumb.jpg", new FileInputStream(imgthumbFile));
        // Missing or unreadable resource files are logged and skipped, as in exportPreset.
        for (RenderModule.Resource res : komponentModule.getResources()) {
            File file = res.getFile();
            if (file != null && file.exists() && file.canRead()) {
                KLog.debug(TAG, "Storing %s", file.getAbsolutePath());
                writeZipEntry(out, res.getName(), new FileInputStream(file));
            } else {
                KLog.warn(TAG, "Trying to store an invalid file: "+ file);
            }
        }
        } finally {
            out.close();
        }

        return outputFile;
    }
}
