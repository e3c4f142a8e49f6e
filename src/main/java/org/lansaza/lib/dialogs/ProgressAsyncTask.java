/*
 * Shows a progress dialog titled from a string resource while a background task runs, and
 * dismisses it when the task finishes or is cancelled. The dialog is built in onPreExecute and
 * kept in a field that onPostExecute and onCancelled both close through dismissDialog.
 */
package org.lansaza.lib.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Infinite progress dialog async task
 */
public abstract class ProgressAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private Context context;
    private int titleResId;
    private Dialog dialog;

    public ProgressAsyncTask(Context context, int titleResId) {
        this.context = context;
        this.titleResId = titleResId;
    }

    /**
     * The dialog stays null when building it in onPreExecute threw, and any exception from dismiss
     * is ignored so the completion callbacks still finish.
     */
    private void dismissDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ignore) {
            }
        }
    }

    protected Context getContext2() {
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
            dialog = new ProgressDialog(context);
            dialog.setTitle(titleResId);
            dialog.show();
        } catch (Exception ignore) {
        }
    }
}
