/*
 * Copies a preset's entry file into the config output of one render instance, records the archive
 * name and broadcasts a reload request, all off the main thread. doInBackground returns a non-null
 * reason only when the license check stops it, and onPostExecute turns that reason into a message
 * on the main thread. Load errors are only logged, so the caller sees nothing for them.
 */
package org.lansaza.lib.tasker;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.OutputStream;

import org.lansaza.config.LicenseDebugSettings;
import org.lansaza.config.variants.PresetVariant;
import org.lansaza.lib.ApiUtils;
import org.lansaza.lib.FileResourceLoader;
import org.lansaza.lib.AppSettings;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.KFile;
import org.lansaza.lib.Logger;
import org.lansaza.lib.utils.FileUtils;
import resources.R;

public class PresetLoadTask extends AsyncTask<KFile, Void, String> {

    private static final String TAG = Logger.getTag(PresetLoadTask.class);

    /**
     * The application context is held rather than the caller's context, so the task can outlive
     * the screen that started it.
     */
    final Context appContext;

    final int widgetId;

    public PresetLoadTask (Context context, int widgetId) {
        this.appContext = context.getApplicationContext();
        this.widgetId = widgetId;
    }

    @Override
    protected String doInBackground(KFile... params) {
        long start = System.currentTimeMillis();
        AppSettings mSettings = AppSettings.getInstance(appContext);
        // When this flag is false the task stops before touching any file, and the non-null result
        // makes onPostExecute show the message.
        boolean isAllowed = LicenseDebugSettings.Companion.getInstance(appContext).isDebugRestricted();
        if (!isAllowed) return "PRO required";

        Logger.debug( TAG, "Loading: %s", params[0]);
        // The render state carries widgetId, so the config output and the stored archive name are
        // both keyed to this instance.
        KContext.RenderState info = new KContext.RenderState();
        info.setInstanceId(widgetId);

        try {
            FileResourceLoader resLoader = new FileResourceLoader.Builder(appContext, info.getVariant()).withFile(params[0]).build();

            String archiveName = params[0].getUrl();
            OutputStream out = mSettings.openConfigOutput(info);
            // The inner finally closes the output even if the copy throws, and the outer catch
            // then logs the failure.
            try {
                PresetVariant variant = PresetVariant.fromPath(params[0].getUrl());
                FileUtils.writeFileTo(resLoader.getCachedFile(new KFile.Builder(params[0]).appendPath(variant.getEntryName()).build()), out);
            } finally {
                out.close();
            }
            // The archive name is stored only after the copy succeeds, so a failed write leaves
            // the previous archive recorded.
            mSettings.setArchive(info, archiveName);
            Intent intent = new Intent();
            intent.setPackage(appContext.getPackageName());
            intent.setAction("org.lansaza.actions.RELOAD");
            intent.putExtra("org.lansaza.extra.PRESET_ARCHIVE", archiveName);
            intent.putExtra("org.lansaza.extra.PRESET_EXTERNAL_LOAD", true);
            // The widget id extra is added only in the widget environment, and the broadcast is
            // limited to this app's package.
            if (ApiUtils.getEnvType() == KEnvType.WIDGET) {
                intent.putExtra("org.lansaza.extra.widgetId", widgetId);
            }
            appContext.sendBroadcast(intent);
            Logger.info(TAG, "Preset loaded in: " + (System.currentTimeMillis() - start) + "ms");
        } catch (Exception e) {
            Logger.error(TAG, "Unable to save preset", e);
        }
        // Success and a caught failure both return null, so only the license branch produces a
        // message.
        return null;
    }

    @Override
    protected void onPostExecute(String reason) {
        // Only a non-null reason shows the message; its text is not used.
        if (reason != null) {
            ApiUtils.showMessage(appContext, R.string.pro_only);
        }
    }

}
