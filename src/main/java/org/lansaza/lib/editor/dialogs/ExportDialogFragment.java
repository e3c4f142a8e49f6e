/*
 * Lets the user export the editor's current preset or komponent as a named archive. A folder and
 * an extension come in through the fragment arguments, and the extension "komp.zip" selects
 * komponent mode. The form fields are filled from the preset or module and from the saved author
 * info. Editing the title rebuilds the shown directory and file name. Save writes the form back
 * into the preset or module and starts an ExportTask, which builds the archive off the UI thread,
 * checks it, copies it into the storage folder, then reports the outcome and closes the dialog.
 */
package org.lansaza.lib.editor.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.atermenji.android.iconicdroid.icon.AndroidIcons;

import java.io.File;
import java.io.IOException;

import org.lansaza.api.FileUtils;
import org.lansaza.lib.KConfig;
import org.lansaza.lib.KEditorEnv;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KLog;
import org.lansaza.lib.MockKContext;
import org.lansaza.lib.R$id;
import org.lansaza.lib.R$layout;
import org.lansaza.lib.R$string;
import org.lansaza.lib.render.KomponentModule;
import org.lansaza.lib.render.RenderPreset;
import org.lansaza.lib.utils.ArchiveHelper;
import org.lansaza.lib.utils.CrashHelper;
import org.lansaza.lib.utils.FileHelper;
import org.lansaza.lib.utils.MenuBuilder;

public class ExportDialogFragment extends BaseDialogFragment
        implements TextWatcher {

    /**
     * Log tag shared with the nested ExportTask for its failure messages.
     */
    static final String TAG = KLog.makeLogTag(ExportDialogFragment.class);

    /**
     * Assigned only in komponent mode by onViewCreated, and read only in that mode by the export
     * task, so it stays null for preset exports.
     */
    CheckBox readOnlyCheck;

    private EditText titleEdit;
    private EditText descriptionEdit;
    private EditText authorNameEdit;
    private EditText authorEmailEdit;
    private TextView filenameText;
    private TextView directoryText;
    private MockKContext mockContext;

    final RenderPreset getRenderPreset() {
        return getEditorActivity().getRenderPreset();
    }

    final String getFolder() {
        return getArguments().getString("org.lansaza.editor.export.FOLDER");
    }

    private String getExtension() {
        return getArguments().getString("org.lansaza.editor.export.EXTENSION");
    }

    /**
     * Every komponent-versus-preset branch in this class and in ExportTask depends on this exact
     * extension comparison.
     */
    final boolean isKomponentExport() {
        return getExtension().equals("komp.zip");
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R$string.action_export);
    }

    /**
     * Created lazily on first use and reused afterwards, so the dialog and a later preset export
     * share one instance.
     */
    public MockKContext getMockContext() {
        if (mockContext == null) {
            mockContext = new MockKContext(getEditorActivity());
        }
        return mockContext;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public String getSubtitle(Context context) {
        return isKomponentExport() ?
                context.getString(R$string.module_komponent_title) :
                context.getString(R$string.toolbar_subtitle);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Routes the dialog's context to the mock context instead of the editor's live one.
     */
    @Override
    public KContext getKContext() {
        return getMockContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuBuilder b = new MenuBuilder(getEditorActivity(), menu);
        b.addItem(R$id.action_cancel, R$string.action_cancel, AndroidIcons.CANCEL);
        b.addItem(R$id.action_save, R$string.action_save, AndroidIcons.TICK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to inflate into, so no view is returned.
        return container == null ? null : inflater.inflate(R$layout.kw_dialog_export, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int i = item.getItemId();

        if (i == R$id.action_cancel) {
            close();
        } else if (i == R$id.action_save) {
            // Refuses to save when the title is empty or the file name is no longer than
            // "komp.zip" (8 characters), which is roughly an extension with no name in front; the
            // error is shown on the title field.
            if (titleEdit.getText().toString().length() == 0
                    || filenameText.length() <= "komp.zip".length()) {
                titleEdit.setFocusableInTouchMode(true);
                titleEdit.requestFocus();
                titleEdit.setError(getString(R$string.export_error_empty_title));
            } else {
                // Author name and email are copied onto the preset and then stored in the config
                // in both modes, so the next export starts with them filled in.
                KConfig config = KConfig.getInstance(getEditorActivity());
                RenderPreset preset = getEditorActivity().getRenderPreset();
                preset.setAuthorEmail(authorEmailEdit.getText().toString());
                preset.setAuthorName(authorNameEdit.getText().toString());
                config.setAuthorInfo(preset.getPresetInfo());

                if (isKomponentExport()) {
                    // The module gets the form values before the task starts, because the
                    // background export reads it through getRenderModule.
                    final KomponentModule komp = (KomponentModule) getRenderModule();
                    komp.setTitle(titleEdit.getText().toString());
                    komp.setDescription(descriptionEdit.getText().toString());
                    komp.setAuthorName(authorNameEdit.getText().toString());
                    komp.setAuthorEmail(authorEmailEdit.getText().toString());
                    new ExportTask(this, filenameText.getText().toString()).execute();
                } else {
                    preset.setTitle(titleEdit.getText().toString());
                    preset.setDescription(descriptionEdit.getText().toString());
                    new ExportTask(this, filenameText.getText().toString()).execute();
                }
            }

        }
        // The super result is returned whatever was handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fires on every title edit and on the initial setText in onViewCreated; the file name comes
     * from the current title text and the extension argument.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String directory = String.format("/sdcard/%s/%s/", "Kustom", getFolder());
        directoryText.setText(directory);
        filenameText.setText(FileUtils.buildFileName(s.toString(), getExtension()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleEdit = (EditText) view.findViewById(R$id.edit_title);
        descriptionEdit = (EditText) view.findViewById(R$id.edit_description);
        authorNameEdit = (EditText) view.findViewById(R$id.edit_author_name);
        authorEmailEdit = (EditText) view.findViewById(R$id.edit_author_email);
        filenameText = (TextView) view.findViewById(R$id.edit_filename);
        directoryText = (TextView) view.findViewById(R$id.edit_directory);
        // The listener is registered before the title is filled in, so the setText calls below
        // already produce the directory and file name; filenameText and directoryText must be
        // looked up before this point.
        titleEdit.addTextChangedListener(this);

        KConfig config = KConfig.getInstance(getEditorActivity());
        if (isKomponentExport()) {
            KomponentModule komp = (KomponentModule) getRenderModule();
            titleEdit.setText(komp.getTitle());
            descriptionEdit.setText(komp.getKomponentInfo().getDescription());
            view.findViewById(R$id.komponent_options_header).setVisibility(View.VISIBLE);
            readOnlyCheck = (CheckBox) view.findViewById(R$id.komponent_options_readonly);
            readOnlyCheck.setVisibility(View.VISIBLE);
        } else {
            titleEdit.setText(getRenderPreset().getPresetInfo().getTitle());
            descriptionEdit.setText(getRenderPreset().getPresetInfo().getDescription());
        }
        authorNameEdit.setText(config.getAuthorInfo().getAuthorName());
        authorEmailEdit.setText(config.getAuthorInfo().getAuthorEmail());
    }

    /**
     * Runs the export off the UI thread; doInBackground and onPostExecute only forward to the
     * typed helpers below.
     */
    static class ExportTask extends ProgressAsyncTask {
    	final ExportDialogFragment owner;
    	private final String fileName;

    	public ExportTask(final ExportDialogFragment owner, final String fileName) {
    		super(owner.getEditorActivity(), R$string.export_dialog_exporting);
    		this.owner = owner;
    		this.fileName = fileName;
    	}

    	/**
    	 * Any exception is reported, logged and returned instead of thrown, and a null return
    	 * means success; the archive is checked with verifyArchive before it is copied to the
    	 * target name and the intermediate file is deleted.
    	 */
    	protected Throwable exportInBackground(final Void... params) {
    		Exception error = null;
    		try {
    			File exportedFile = null;
    			if (owner.isKomponentExport()) {
    				exportedFile =	owner.getRenderPreset().exportKomponent(
    						owner.getEditorActivity(),
    						(KomponentModule) owner.getRenderModule(),
    						owner.readOnlyCheck.isChecked()
    				);

    			} else {
    				exportedFile = owner.getRenderPreset().exportPreset(owner.getEditorActivity(), owner.getMockContext());
    			}

    			// A check that fails turns into an IOException so it follows the same error path
    			// as the other failures.
    			if (!ArchiveHelper.verifyArchive(exportedFile, 30000)) {
    				throw new IOException("ZIP is corrupted, please retry");
    			}

    			FileHelper.copyFile(exportedFile, new File(KEnv.getStorageFolder(owner.getFolder()), fileName));
    			exportedFile.delete();
    		} catch (Exception e) {
    			error = e;
    			CrashHelper.reportException(owner.getEditorActivity(), e);
    			KLog.error(ExportDialogFragment.TAG, "Unable to export: " + fileName, e);
    		}
    		return error;
    	}

    	/**
    	 * Runs after the background step and shows a toast on success or the error otherwise; the
    	 * dialog is closed in both cases.
    	 */
    	protected void finishExport(final Throwable error) {
    		super.onPostExecute(error);

    		if (error == null) {
    			KEditorEnv.showToast(owner.getEditorActivity(), R$string.export_dialog_saved);
    		} else {
    			KEditorEnv.showError(owner.getEditorActivity(), error);
    		}
    		owner.close();
    	}

    	@Override
    	protected Object doInBackground(final Object[] params) {
    		return exportInBackground();
    	}

    	@Override
    	protected void onPostExecute(final Object result) {
    		finishExport((Throwable) result);
    	}
    }
}
