/*
 * Base class for background tasks that show a titled progress dialog while they run. onPreExecute
 * creates and shows the dialog on the UI thread, and both onPostExecute and onCancelled dismiss
 * it. Subclasses that override these methods need to call super to keep the dialog in step.
 * Exceptions from showing or dismissing the dialog are swallowed.
 */
package org.lansaza.lib.editor.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public abstract class ProgressAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private Context context;
    private Dialog progressDialog;
    private int titleResId;

    public ProgressAsyncTask(Context context, int titleResId) {
        this.context = context;
        this.titleResId = titleResId;
    }

    /**
     * The null check covers the case where onPreExecute never ran or failed before the dialog was
     * assigned.
     */
    private void dismissDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    protected Context getContext() {
        return context;
    }

    @Override
    protected void onCancelled() {
        dismissDialog();
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Result result) {
        dismissDialog();
    }

    @Override
    protected void onPreExecute() {
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(titleResId);
            progressDialog.show();
        } catch (Exception ignored) {
        }
    }
}
