/*
 * Runs off the main thread to apply a preset archive: if the billing config reports pro, it copies
 * the archive's preset.json into the config output for the widget's render info, stores the
 * archive name in the render settings, and broadcasts a reload request to this app. The returned
 * string is only a flag; onPostExecute shows the pro-only toast when it is non-null.
 */
package org.lansaza.lib.tasker;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.OutputStream;

import org.lansaza.config.BillingConfig;
import org.lansaza.engine.R;
import org.lansaza.lib.KConfig;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.KFile;
import org.lansaza.lib.KFileManager;
import org.lansaza.lib.KLog;
import org.lansaza.lib.utils.FileHelper;

/**
 * Task to load the JSON of a preset archive into the config and ask for a reload
 */
public class PresetLoaderTask extends AsyncTask<KFile, Void, String>
{
    private static final String TAG = KLog.makeLogTag(PresetLoaderTask.class);

    final Context context;
    final int widgetId;

    public PresetLoaderTask(Context context, int widgetId)
    {
        this.context = context;
        this.widgetId = widgetId;
    }

    @Override
    protected String doInBackground(KFile... params)
    {
        final long startTime = System.currentTimeMillis();
        final KConfig config = KConfig.getInstance(context);

        // Any non-null return triggers the toast, so the message text itself is never displayed.
        if(!BillingConfig.Companion.getInstance(context).isPro())
        {
            return "PRO required";
        }

        // execute must receive at least one KFile; only the first is loaded.
        KFile preset = params[0];
        KLog.i(TAG, "Loading: %s", preset);
        KContext.RenderInfo ri = new KContext.RenderInfo();
        ri.setAppWidgetId(widgetId);
        try
        {
            KFileManager kfm = new KFileManager(context, preset.getArchive());
            String presetArchiveName = preset.getArchive();
            OutputStream output = config.openConfigOutput(ri);
            try
            {
                // Points at preset.json inside the same archive as the given preset.
                KFile.Builder presetBuilder = new KFile.Builder(preset).setPath("preset.json");
                FileHelper.copyFileToStream(kfm.resolve(presetBuilder.build()), output);
            }
            finally
            {
                // Closing here, before settings are updated, means a failed copy never reaches
                // setRenderInfoSettings or the broadcast.
                output.close();
            }
            config.setRenderInfoSettings(ri, presetArchiveName);

            Intent intent = new Intent();
            // Setting the package limits the broadcast to receivers inside this app.
            intent.setPackage(context.getPackageName());
            intent.setAction("org.lansaza.actions.RELOAD");
            intent.putExtra("org.lansaza.extra.PRESET_ARCHIVE", presetArchiveName);
            if (KEnv.getEnvType() == KEnvType.WIDGET)
            {
                intent.putExtra("org.lansaza.extra.widgetId", widgetId);
            }
            context.sendBroadcast(intent);
            KLog.i(TAG, "Preset loaded in: " + (System.currentTimeMillis() - startTime) + "ms");
        }
        catch (Exception e)
        {
            // Load failures are only logged; null is returned, so no toast appears.
            KLog.i(TAG,"Unable to save preset", e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null)
        {
            KEnv.showToast(context, R.string.pro_only);
        }
    }
}
