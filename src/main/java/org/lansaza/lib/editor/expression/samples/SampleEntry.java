package org.lansaza.lib.editor.expression.samples;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import expression.parser.function.registry.FunctionRegistry;
import expression.parser.function.registry.RegisteredFunction;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;

import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.parser.BBCodeParser;
import org.lansaza.lib.parser.functions.DocumentedFunction;
import org.lansaza.lib.permission.Permission;

public class SampleEntry  {

    private static final String TAG = KLog.makeLogTag(SampleEntry.class);

    /**
     * Gson field names in the faves JSON file; renaming the Java fields does not change the stored
     * format.
     */
    @SerializedName("expression")
    private final String expression;
    @SerializedName("description")
    private final String description;

    /**
     * Process-wide copy of the last faves read, valid while the file's lastModified is not newer
     * than cacheTimestamp.
     */
    private static transient SampleEntry[] cachedEntries = null;
    private static transient long cacheTimestamp = 0;

    SampleEntry(String expression, String description) {
        this.expression = expression;
        this.description = description;
    }

    /**
     * The new fave goes to the front of the current list and the whole file is rewritten; existing
     * entries are not checked for duplicates.
     */
    public static void addFave(Context context, String expression, String description) throws IOException {
        SampleEntry[] samples = loadFaves(context);
        LinkedList<SampleEntry> list = new LinkedList<>(Arrays.asList(samples));
        SampleEntry newFave = new SampleEntry(expression, description);
        list.addFirst(newFave);
        writeFaves(context, list.toArray(new SampleEntry[list.size()]));
    }

    public String getExpression() {
        return expression;
    }

    public String getDescription() {
        return description;
    }


    static SampleEntry[] loadSamples(Context context, Uri path) {
        if (path.getAuthority().equals("org.lansaza.bbcode")) {
            return loadBBCodeSamples(context);
        } else if (path.getAuthority().equals("org.lansaza.function")) {
            return loadFunctionSamples(context, path.getLastPathSegment());
        } else if (path.getAuthority().equals("org.lansaza.faves")) {
            return loadFaves(context);
        } else if (path.getAuthority().equals("org.lansaza.plugin")) {
            return loadPluginSamples(context, path.getLastPathSegment());
        }
        throw new IllegalArgumentException("Uri not supported");
    }

    /**
     * Only faves get a dedicated empty message.
     */
    static String getEmptyHint(Context context, Uri path) {
        if (path.getAuthority().equals("org.lansaza.faves")) {
            return context.getString(R.string.editor_text_function_faves_empty);
        }
        return context.getString(R.string.list_empty_hint_generic);
    }

    /**
     * The only writable source: a faves URI is written, and every other URI throws
     * IllegalArgumentException.
     */
    static void saveFaves(Context context, Uri path, SampleEntry[] entries) throws IOException {
        if (path.getAuthority().equals("org.lansaza.faves")) {
            writeFaves(context, entries);
        } else {
            throw new IllegalArgumentException("Save not supported on this uri");
        }
    }

    /**
     * Non-function URIs and ids that are missing or not a DocumentedFunction give null, meaning no
     * permission is needed.
     */
    static Permission getPermission(Context context, Uri path) {
        if (!path.getAuthority().equals("org.lansaza.function")) {
            return null;
        }
        RegisteredFunction func = FunctionRegistry.getFunctions().get(path.getLastPathSegment());
        return func instanceof DocumentedFunction ? ((DocumentedFunction) func).getPermission() : null;
    }

    /**
     * BBCode and faves URIs map to fixed names; any other URI gives "Function" plus its last path
     * segment, so a function id x gives Functionx.
     */
    public static String getSampleName(Uri path) {
        if (path.equals(getBBCodeUri())) {
            return "FunctionBBCode";
        } else if (path.equals(getFavesUri())) {
            return "FunctionFaves";
        } else {
            return "Function" + path.getLastPathSegment();
        }
    }

    /**
     * Faves and BBCode URIs have only an authority, so their last path segment is null.
     */
    static Uri getFavesUri() {
        return Uri.parse(String.format("samples://%s", "org.lansaza.faves"));
    }

    static Uri getBBCodeUri() {
        return Uri.parse(String.format("samples://%s", "org.lansaza.bbcode"));
    }

    /**
     * The function id becomes the last path segment, read back by loadSamples and getPermission.
     */
    static Uri getFunctionUri(String id) {
        return Uri.parse(String.format("samples://%s/%s", "org.lansaza.function", id));
    }

    static boolean isFavesUri(Uri path) {
        return path.getAuthority().equals("org.lansaza.faves");
    }

    static Uri getPluginUri(String authority) {
        return Uri.parse(String.format("samples://%s/%s", "org.lansaza.plugin", authority));
    }

    private static SampleEntry[] loadBBCodeSamples(Context context) {
        ArrayList<SampleEntry> entries = new ArrayList<>();

        // One entry per parser span, pairing its example markup with its localized description.
        for (BBCodeParser.Span span : BBCodeParser.getSpans()) {
            entries.add(new SampleEntry(
                    span.getExample(),
                    context.getString(span.getDescriptionRes())
                ));
        }

        return entries.toArray(new SampleEntry[entries.size()]);
    }

    private static SampleEntry[] loadFunctionSamples(Context context, String path) {
        ArrayList<SampleEntry> entries = new ArrayList<>();

        Map<String, RegisteredFunction> functions = FunctionRegistry.getFunctions();
        // An id that is missing or not documented yields an empty array, which the detail page
        // shows with the generic empty hint.
        if (functions.get(path) instanceof DocumentedFunction) {
            DocumentedFunction function = (DocumentedFunction) functions.get(path);
            for (DocumentedFunction.Example example : function.getExamples()) {
                entries.add(new SampleEntry(
                        example.getExpression(),
                        example.getDescription(context)
                    ));
            }
        }

        return entries.toArray(new SampleEntry[entries.size()]);
    }

    private static SampleEntry[] loadPluginSamples(Context context, String path) {
        ArrayList<SampleEntry> entries = new ArrayList<>();
        Uri samplesUri = Uri.parse(String.format("content://%s/all", path));
        // Column 0 is read as the expression and column 1 as the description; try-with-resources
        // closes the cursor.
        try (Cursor cursor = context.getContentResolver().query(samplesUri, null, null, null, null)) {
            if (cursor != null) {
                // On an empty cursor moveToFirst leaves it after the last row, so the loop body
                // never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    entries.add(new SampleEntry(
                            cursor.getString(0),
                            cursor.getString(1))
                        );
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // Any failure is logged and the rows read so far are still returned.
            KLog.error(TAG, "Unable to load samples from plugin", e);
        }
        return entries.toArray(new SampleEntry[entries.size()]);
    }

    /**
     * Never returns null: a missing, unreadable, empty or unparseable file gives an empty array.
     */
    public static SampleEntry[] loadFaves(Context context) {
        File favesFile = getFavesFile(context);
        if (favesFile.exists() && favesFile.canRead()) {
            // Reuse the cached faves unless the file changed since it was last read
            if (cachedEntries != null && favesFile.lastModified() <= cacheTimestamp) {
                return cachedEntries;
            }
            try (FileReader fr = new FileReader(favesFile)) {
                // Gson yields null for an empty file; the cache then stays null and the empty
                // array below is returned.
                cachedEntries = KEnv.getGson().fromJson(fr, SampleEntry[].class);
                if (cachedEntries != null) {
                    // Stamps the cache with the file time, so a later write that advances
                    // lastModified forces a reread.
                    cacheTimestamp = favesFile.lastModified();
                    return cachedEntries;
                }
            } catch (Exception e) {
                KLog.error(TAG, "Unable to read faves", e);
            }
        }
        return new SampleEntry[0];
    }

    private static void writeFaves(Context context, SampleEntry[] fave) throws IOException {
        // Overwrites the whole file; the cache is not touched, and loadFaves notices the change
        // through the file's newer modification time.
        try (FileWriter fw = new FileWriter(getFavesFile(context), false)) {
            KEnv.getWriterGson().toJson(fave, fw);
        }
    }

    private static File getFavesFile(Context context) {
        // getDir returns the app-private editor directory, creating it if needed.
        return new File(context.getDir("editor", Context.MODE_PRIVATE), "fave_formulas.json");
    }

}
