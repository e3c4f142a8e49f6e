package org.lansaza.lib.editor.expression.samples;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.lansaza.config.AppSettings;
import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.R;
import org.lansaza.lib.parser.BBCodeParser;
import org.lansaza.lib.parser.ExpressionEvaluator;
import org.lansaza.lib.parser.functions.DocumentedFunction;
import java.util.Arrays;
import java.util.stream.Collectors;

public class SampleItem {
    private final static String bbcodeAuthority = "org.lansaza.bbcode";
    private final static String functionAuthority = "org.lansaza.function";
    private final static String pluginAuthority = "org.lansaza.plugin";
    private final static String favesAuthority = "org.lansaza.faves";
    private final static String favesFileName = "fave_formulas.json";
    private static final String logTag = AppLogger.tagFor(SampleItem.class);
    /**
     * lastModified of the local faves file when cachedSamples was built; a newer file makes
     * loadFaves rebuild.
     */
    private static long cacheTimestamp;
    /**
     * Last merged faves, shared by every caller; null until the first successful load.
     */
    private static SampleItem[] cachedSamples;

    /**
     * JSON names used by both the local file and the backup, so renaming them stops existing faves
     * from being read.
     */
    @SerializedName("expression")
    private final String expression;

    @SerializedName("description")
    private final String description;

    SampleItem(String expression, String description) {
        this.expression = expression;
        this.description = description;
    }

    /**
     * One sample per parser tag, with the tag's default text as the expression and its localized
     * label as the description.
     */
    private static SampleItem[] loadBbcodeSamples(Context context) {
        final List<SampleItem> functions = new ArrayList<>();
        for (BBCodeParser.BBCodeTag tag : BBCodeParser.getTags()) {
            SampleItem function = new SampleItem(
                    tag.getDefaultText(),
                    context.getString(tag.getLabelRes())
            );
            functions.add(function);
        }
        return functions.toArray(new SampleItem[functions.size()]);
    }

    static Uri bbcodeUri() {
        return Uri.parse(String.format("samples://%s", bbcodeAuthority));
    }

    /**
     * Only the faves source has its own empty message; every other uri gets the generic hint.
     */
    static String emptyHint(Context context, Uri uri) {
        if (Objects.equals(uri.getAuthority(), favesAuthority)) {
            return context.getString(R.string.editor_text_function_faves_empty);
        }
        return context.getString(R.string.list_empty_hint_generic);
    }

    static SampleItem[] loadSamples(Context context, Uri uri) {
        if (Objects.equals(uri.getAuthority(), bbcodeAuthority)) {
            return loadBbcodeSamples(context);
        } else if (uri.getAuthority().equals(functionAuthority)) {
            return loadFunctionSamples(context, uri.getLastPathSegment());
        } else if (uri.getAuthority().equals(favesAuthority)) {
            return SampleItem.loadFaves(context);
        } else if (uri.getAuthority().equals(pluginAuthority)) {
            return loadPluginSamples(context, uri.getLastPathSegment());
        }
        throw new IllegalArgumentException("Uri not supported");
    }

    public static SampleItem[] loadFaves(Context context) {
        File favesFile = getFavesFile(context);
        // A missing file reports lastModified 0, so a cache built while the file did not exist
        // stays valid until the file appears.
        if ((cachedSamples != null) && (favesFile.lastModified() <= cacheTimestamp)) {
            return cachedSamples;
        }
        // Keyed by description, so entries sharing a description collapse into one, and the later
        // one in the local file wins; entries with a null description are dropped.
        Map<String, SampleItem> faves = new HashMap<>();
        boolean loaded = false;
        if (favesFile.exists()) {
            if (favesFile.canRead()) {
                try {
                    Reader reader = new FileReader(favesFile);
                    try {
                        SampleItem[] items = AppEnvironment.getGson().fromJson(reader, SampleItem[].class);
                        // JSON that parses to null, such as an empty file, does not count as
                        // loaded.
                        if (items != null) {
                            for (SampleItem item : items) {
                                if (item.description != null) {
                                    faves.put(item.description, item);
                                }
                            }
                            loaded = true;
                        }
                    } finally {
                        reader.close();
                    }
                } catch (Exception e) {
                    AppLogger.warnWithException(logTag, "Unable to read faves", e);
                }
            }
        }
        // The backup copy only adds entries missing from the local file
        DocumentFile backupFaves = AppSettings.DEFAULT.getInstance(context)
                .getStorageFile("application/json", favesFileName);
        // getStorageFile can return null, and then only the local file is used.
        if (backupFaves != null) {
            Uri uri = backupFaves.getUri();
            // A failed backup read is logged, and the local entries are kept.
            try {
                Reader reader = new InputStreamReader(context.getContentResolver().openInputStream(uri));
                try {
                    SampleItem[] items = AppEnvironment.getGson().fromJson(reader, SampleItem[].class);
                    for (SampleItem item : items) {
                        if (item.description != null && !faves.containsKey(item.description)) {
                            faves.put(item.description, item);
                        }
                    }
                    loaded = true;
                } finally {
                    reader.close();
                }
            } catch (Exception e) {
                AppLogger.warnWithException(logTag, "Unable to read faves backup", e);
            }
        }
        // The cache is updated only when at least one copy was read; otherwise an empty array is
        // returned and the earlier cache is left unchanged.
        if (loaded) {
            cacheTimestamp = favesFile.lastModified();
            // Values come out in HashMap order, not in file order.
            cachedSamples = faves.values().toArray(new SampleItem[0]);
            return cachedSamples;
        }
        return new SampleItem[0];
    }

    private static File getFavesFile(Context context) {
        // Context.getDir creates the editor directory when needed, but the file inside it may not
        // exist yet.
        return new File(context.getDir("editor", Context.MODE_PRIVATE), favesFileName);
    }

    static Uri favesUri() {
        return Uri.parse(String.format("samples://%s", SampleItem.favesAuthority));
    }

    private static SampleItem[] loadFunctionSamples(Context context, String name) {
        final List<SampleItem> functions = new ArrayList<>();
        // When names repeat, the first function is kept; an unknown or null name matches nothing
        // and yields an empty array.
        Map<String, DocumentedFunction> map = Arrays.stream(ExpressionEvaluator.getDocumentedFunctions()).collect(Collectors.toMap(DocumentedFunction::getName, f -> f, (a, b) -> a));
        if (map.get(name) != null) {
            for (DocumentedFunction.Detail example : map.get(name).getExamples()) {
                functions.add(new SampleItem(example.getText(), example.getLabel(context)));
            }
        }
        return functions.toArray(new SampleItem[functions.size()]);
    }

    static Uri functionUri(String name) {
        return Uri.parse(String.format("samples://%s/%s", functionAuthority, name));
    }

    // Plugin rows hold the expression in column 0 and its description in column 1
    private static SampleItem[] loadPluginSamples(Context context, String authority) {
        final List<SampleItem> samples = new ArrayList<>();
        Uri pluginUri = Uri.parse(String.format("content://%s/all", authority));
        try {
            Cursor cursor = context.getContentResolver().query(pluginUri, null, null, null, null);
            if (cursor != null) {
                try {
                    // An empty cursor already reports isAfterLast, so the loop reads no rows.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        samples.add(new SampleItem(cursor.getString(0), cursor.getString(1)));
                        cursor.moveToNext();
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // A provider that throws gives the rows read so far, or an empty array.
            AppLogger.warnWithException(logTag, "Unable to load samples from plugin", e);
        }
        return samples.toArray(new SampleItem[samples.size()]);
    }

    static Uri pluginUri(String authority) {
        return Uri.parse(String.format("samples://%s/%s", pluginAuthority, authority));
    }

    public static String toFunctionName(Uri uri) {
        // Example: the BBCode uri gives FunctionBBCode, the faves uri gives FunctionFaves, and the
        // uri for a function X gives FunctionX.
        if (uri.equals(SampleItem.bbcodeUri())) {
            return "FunctionBBCode";
        }
        if (uri.equals(SampleItem.favesUri())) {
            return "FunctionFaves";
        }
        return "Function" + uri.getLastPathSegment();
    }

    static void saveFaves(Context context, Uri uri, SampleItem[] samples) throws IOException {
        // Only the faves uri can be saved; every other source is read-only here.
        if (!Objects.equals(uri.getAuthority(), favesAuthority)) {
            throw new IllegalArgumentException("Save not supported on this uri");
        }
        writeFaves(context, samples);
    }

    public static void addFave(Context context, String expression, String title) throws IOException {
        // Starts from the merged list, so entries found only in the backup are written into the
        // local file too, and the new fave goes in front.
        SampleItem[] items = loadFaves(context);
        LinkedList<SampleItem> list = new LinkedList<>(Arrays.asList(items));
        list.addFirst(new SampleItem(expression, title));
        writeFaves(context, list.toArray(new SampleItem[list.size()]));
    }

    private static void writeFaves(Context context, SampleItem[] items) throws IOException {
        // The local file is overwritten first, and its IOException reaches the caller; a failure
        // on the backup is only logged.
        Writer writer = new FileWriter(getFavesFile(context), false);
        try {
            AppEnvironment.getGsonPretty().toJson(items,writer);
        } finally {
            writer.close();
        }

        DocumentFile backupFaves = AppSettings.DEFAULT.getInstance(context)
                .getStorageFile("application/json", SampleItem.favesFileName);
        if (backupFaves != null) {
            Uri uri = backupFaves.getUri();
            try {
                // Mode wt truncates the backup, so a shorter list leaves no old data behind.
                try (OutputStreamWriter backupWriter = new OutputStreamWriter(context.getContentResolver().openOutputStream(uri, "wt"))) {
                    AppEnvironment.getGsonPretty().toJson(items, backupWriter);
                    writer.close();
                }
            } catch (Exception e) {
                AppLogger.warnWithException(logTag, "Unable to save backup json", e);
            }
        }
    }

    /**
     * Uses the same authority test as emptyHint and saveFaves.
     */
    static boolean isFavesUri(Uri uri) {
        return Objects.equals(uri.getAuthority(), favesAuthority);
    }

    public String getExpression() {
        return expression;
    }

    public String getDescription() {
        return description;
    }
}
