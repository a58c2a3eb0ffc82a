/*
 * Renames one report inside its project's reports folder and updates its database row, returning
 * the final name under "report_name" with RESULT_OK, or RESULT_CANCELED. onCreate checks the
 * extras and shows the name dialog. checkNewName either renames at once or, when files with the
 * new name exist, asks through dialog 1. After confirmation, confirmRename deletes those files and
 * then renames.
 */
package ru.zalritia.android.geocam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import ru.zalritia.android.geocam.storage.ReportFiles;
import ru.zalritia.android.geocam.db.ProjectStore;
import ru.zalritia.android.geocam.coords.FileUtils;

/**
 * Activity that renames a single project report.
 */
public class RenameActivity extends Activity                       
{
    ProjectInfo project;
    File projectDir;
	/**
	 * -1 stands for a missing id. onCreate cancels when it stays negative.
	 */
	long reportId = -1;
    String oldName;
    String newName;
    
    /**
     * The main file is the .pdf when it exists, otherwise the .jpg. A points file, .grpt preferred
     * over .grp, is moved only after the main file move succeeds, and it always ends with .grpt.
     * For example, with a.jpg and a.grp renamed to b: a.jpg becomes b.jpg, a.grp becomes b.grpt,
     * and then renameReport runs on b.grpt. The database row is updated whenever the main move
     * succeeded. When it fails, the old name is returned, still with RESULT_OK.
     */
    private void applyRename (String name) {
		File oldFile = new File(projectDir, oldName + ".pdf");
		File newFile = new File(projectDir, name + ".pdf");
		if (!oldFile.exists()) {
			oldFile = new File(projectDir, oldName + ".jpg");
	        newFile = new File(projectDir, name + ".jpg");
		}
        if (FileUtils.moveFile(oldFile, newFile)) {
            oldFile = new File(projectDir, oldName + ".grpt");
            if (!oldFile.exists()) {
            	oldFile  = new File(projectDir, oldName + ".grp");
            }
            if (oldFile.exists()) {
                // the points file is always renamed to the current extension
                newFile = new File(projectDir, name + ".grpt");
                if (FileUtils.moveFile(oldFile, newFile)) {
                    ReportFiles.renameReport(newFile, name);
                }
            }
			ContentValues values = new ContentValues();
			values.put("name", name);
			ProjectStore.getInstance().updateReport(reportId, values);
        } else {
			name = oldName;
		}
        Intent result = new Intent();
        result.putExtra("report_name", name);
        setResult(RESULT_OK, result);
        finish();
    }
    
    /**
     * The existing files named newName must be deleted before the rename. If the deletion fails,
     * the whole operation is cancelled.
     */
    protected final void confirmRename ()
    {
        boolean ok = false;
        if (ProjectFiles.deletePhotoFiles (projectDir, newName)) {
            ok = true;
        }
        if (ok) {
            applyRename (newName);
        } else {
            cancelRename();
        }
    }
    
    /**
     * An empty or unchanged name cancels. Only .pdf and .jpg files are checked to decide whether a
     * report with that name already exists.
     */
    protected final void checkNewName(String name)
    {
        if (TextUtils.isEmpty(name) ||
            oldName.equals(name))
        {
            cancelRename();
            return;
        }
        File file = new File(projectDir, name + ".pdf");
        File file2 = new File(projectDir, name + ".jpg");
        if (!file.exists() && !file2.exists()) {
            applyRename(name);
        } else {
            newName = name;
            showDialog(1);
        }
    }
    
    protected final void cancelRename ()
    {
    	setResult (RESULT_CANCELED);
        finish();
    }
    
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        
        if (i != null) {
            long projectId = i.getLongExtra("project_id", -1);
            if (projectId >= 0) {
                String projectName = i.getStringExtra("project_name");
                if (projectName != null) {
                    project = new ProjectInfo(projectId, projectName);
                    projectDir = ProjectFiles.getReportsDirByName(projectName);
                }
            }
            if (project != null) {
                reportId = i.getLongExtra("report_id", reportId);
                oldName = i.getStringExtra("report_name");
            }
        }
        // Any missing extra cancels at once. After a recreation only newName is restored, and no
        // dialog is shown from here.
        if (project == null || reportId < 0 || oldName == null) {
            cancelRename ();
        } else if (savedInstanceState != null) {
            newName = savedInstanceState.getString("newName");
            
        } else {
            showDialog (0);
        }
    }
    
    @Override
    protected Dialog onCreateDialog (final int id)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder (this);
    	switch (id) {
    		case 0:
	            final View view = ViewUtils.inflateNameInput (this);
	            final EditText input = (EditText) view.findViewById (IdRes.name_input);
	            // The same listener serves both the cancel button and dismissal with the back key.
	            RenameDialogListener onCancel = new RenameDialogListener (this, input);
	            
	            builder.setTitle (StringIds.rename_report)
	                .setView (view)
	            	.setPositiveButton(android.R.string.ok, new RenameOkListener (this, input))
	            	.setNegativeButton (android.R.string.cancel, onCancel)
	            	.setOnCancelListener (onCancel);
	            break;
            case 1: {
                // No input field is passed, because the confirmation dialog has none.
                onCancel = new RenameDialogListener (this, null);
                builder.setTitle (newName)
                       .setMessage (StringIds.report_exists)
                       .setPositiveButton (StringIds.replace, new RenameCloseListener(this))
                       .setNegativeButton (StringIds.dont_replace, onCancel)
                       .setOnCancelListener (onCancel);
                }
                break;
    	}
    	return builder.create ();
    }
    
    @Override
    protected void onPrepareDialog (int id, Dialog dialog)
    {
        super.onPrepareDialog (id, dialog);
        EditText edit;
        switch (id) {
            case 0:
                edit = (EditText) dialog.findViewById (IdRes.name_input);
                // The old name is put back and fully selected each time, so typing replaces it.
                edit.setText (oldName);
                edit.setSelection (0, oldName.length());
                App.toggleKeyboard(this);
                break;
            case 1:
                dialog.setTitle (newName);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState (Bundle saveInstance)
    {
        super.onSaveInstanceState(saveInstance);
        if (newName != null) {
            saveInstance.putString("newName", newName);
        }
    }
}
