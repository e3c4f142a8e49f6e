/*
 * Two-step picker for launcher shortcuts. The first step lists the apps that can create shortcuts.
 * Tapping one starts its shortcut-creation activity for a result. The returned shortcut intent is
 * tagged with the label captured at tap time, stored as an intent: URI through setResult, and the
 * dialog then closes. The label is kept in the instance state, so it survives if this fragment is
 * recreated while the other activity is open.
 */
package org.lansaza.lib.editor.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import java.net.URISyntaxException;

import org.lansaza.lib.R;
import org.lansaza.lib.Logger;
import org.lansaza.lib.ApiUtils;
import org.lansaza.lib.utils.ActivityListHelper;

public class ShortcutPickerDialog extends BasePrefDialog implements AdapterView.OnItemClickListener {

    private static final String TAG = Logger.makeTag(ShortcutPickerDialog.class);

    private static final Intent SHORTCUT_INTENT = new Intent(Intent.ACTION_CREATE_SHORTCUT);
    /**
     * Request code matched in onActivityResult to recognise the shortcut app's reply.
     */
    private static int REQUEST_PICK_SHORTCUT = 1;
    /**
     * Carries the chosen app's label from onItemClick to onActivityResult.
     */
    private String label = "";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("label", label);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActivityListHelper.IntentListTask loader = new ActivityListHelper.IntentListTask(getEditorActivity(), (ViewGroup) getView());
        loader.execute(SHORTCUT_INTENT);
        ((ListView) getView().findViewById(android.R.id.list)).setOnItemClickListener(this);
        // The label is restored after the list is wired up. It can be null if the saved bundle
        // lacked it.
        if (savedInstanceState != null) {
            label = savedInstanceState.getString("label");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or any other request code is ignored, and the dialog stays open.
        if (requestCode == REQUEST_PICK_SHORTCUT && resultCode == Activity.RESULT_OK) {
            // The shortcut app returns the intent to launch inside EXTRA_SHORTCUT_INTENT.
            Intent shortcutIntent = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            if (shortcutIntent != null) {
                shortcutIntent.putExtra("org.lansaza.intent.label", label);
                // When the code runs in a service environment, a view intent is fixed to the
                // component of its default handler. If resolving fails, for example when no
                // activity matches, the error is logged and the intent stays implicit.
                if (Intent.ACTION_VIEW.equals(shortcutIntent.getAction()) && ApiUtils.getEnvType().isService()) {
                    try {
                        ResolveInfo resolveInfo = getEditorActivity().getPackageManager().resolveActivity(shortcutIntent, 0);
                        shortcutIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                    } catch (Exception e) {
                        Logger.error(TAG, "Unable to get default resolve info for: " + shortcutIntent);
                    }
                }
                // Stored as an intent: scheme URI, so the full intent, including the label extra,
                // can be parsed back later.
                setResult(shortcutIntent.toUri(Intent.URI_INTENT_SCHEME));
            } else {
                // A reply without a shortcut intent only shows a toast, but the dialog is still
                // closed.
                ApiUtils.showToast(getContext(), "Invalid shortcut!");
            }
            dismissDialog();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ResolveInfo info = (ResolveInfo) adapterView.getAdapter().getItem(position);
        try {
            // The picked entry is turned into a URI and then parsed back into an Intent to start.
            // The label is read from that intent's extras and is null when the extra is absent.
            Intent shortDlgIntent = Intent.parseUri(
                    ActivityListHelper.buildIntentUri(getEditorActivity(), SHORTCUT_INTENT, info, info.activityInfo),
                    Intent.URI_INTENT_SCHEME);
            label = shortDlgIntent.getStringExtra("org.lansaza.intent.label");
            startActivityForResult(shortDlgIntent, REQUEST_PICK_SHORTCUT);
        } catch (URISyntaxException e) {
            // If the URI does not parse, the error is logged and nothing is launched.
            Logger.errorWithThrowable(TAG, "Unable to start shortcut picker", e);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        return inflater.inflate(R.layout.kw_fragment_list_with_progress, null);
    }

}
