package org.lansaza.lib.editor.dialogs;

import java.io.File;
import java.io.IOException;

import org.lansaza.lib.KEditorEnv;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R$string;
import org.lansaza.lib.render.KomponentModule;
import org.lansaza.lib.utils.ArchiveHelper;
import org.lansaza.lib.utils.CrashHelper;
import org.lansaza.lib.utils.FileHelper;

/**
 * Runs the export off the UI thread behind a progress dialog. Errors are returned as the result
 * rather than thrown.
 */
class ExportDialogFragment$ExportTask extends ProgressAsyncTask {
	final ExportDialogFragment owner;
	private final String fileName;

	public ExportDialogFragment$ExportTask(final ExportDialogFragment owner, final String fileName) {
		super(owner.getEditorActivity(), R$string.export_dialog_exporting);
		this.owner = owner;
		this.fileName = fileName;
	}

	protected Throwable exportInBackground(final Void... params) {
		Exception error = null;
		try {
			// Every failure, including a failed archive check, falls into the single catch. It is
			// reported, logged and handed to finishExport.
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

			// The archive is checked before anything is copied to storage, so a file that fails
			// the check is never placed in the target folder.
			if (!ArchiveHelper.verifyArchive(exportedFile, 30000)) {
				throw new IOException("ZIP is corrupted, please retry");
			}

			FileHelper.copyFile(exportedFile, new File(KEnv.getStorageFolder(owner.getFolder()), fileName));
			// The exported file is deleted only after the copy succeeded; if the copy throws, this
			// line is skipped.
			exportedFile.delete();
		} catch (Exception e) {
			error = e;
			CrashHelper.reportException(owner.getEditorActivity(), e);
			KLog.error(ExportDialogFragment.TAG, "Unable to export: " + fileName, e);
		}
		return error;
	}

	/**
	 * A null error means success. The dialog is closed in both cases.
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
		return exportInBackground((Void[]) params);
	}

	@Override
	protected void onPostExecute(final Object result) {
		finishExport((Throwable) result);
	}
}
