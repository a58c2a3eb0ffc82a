/*
 * Saves the edited logo into the logo directory as name.lgpt, using the name typed into the dialog
 * field, and records name.jpg as the logo preference. Temporary and renamed projects also get
 * their image copied to name.jpg in the logo directory. Temporary folders are then removed, while
 * a rename reloads the old project from its original path. Every branch ends by closing the dialog
 * and finishing the activity.
 */
package ru.zalritia.android.geocam.logo;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.io.File;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.storage.LogoFiles;
import ru.zalritia.android.geocam.coords.FileUtils;

final class SaveNameListener implements DialogInterface.OnClickListener {
    final LogoEditActivity activity;
    private final EditText input;

    SaveNameListener(LogoEditActivity activity, EditText editText) {
        this.activity = activity;
        this.input = editText;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        String value = this.input.getText().toString();
        File logoDir = new File(App.getLogoDir());
        // The preference is written first, whichever branch follows.
        PreferenceManager.getDefaultSharedPreferences(this.activity.context).edit().putString("logo", new String(new StringBuilder(String.valueOf(value)).append(".jpg").toString())).commit();
        // A path containing Temp marks an unsaved project; a name different from the current one
        // marks a rename.
        if (this.activity.logo.getFilePath().contains("Temp") || !this.activity.logo.name.equals(value)) {
            File imageFile;
            File newFile;
            if (!logoDir.exists()) {
                logoDir.mkdirs();
            }
            imageFile = new File(logoDir, new StringBuilder(String.valueOf(value)).append(".jpg").toString());
            // Example: renaming Logo 3 to Road copies Logo 3.jpg from the project's folder to
            // Road.jpg in the logo directory. This copy must come before the recursive delete
            // below, because for a temporary project the source image sits in the folder being
            // deleted.
            FileUtils.copyFile(new File(new File(this.activity.logo.getFilePath()).getParent(), new StringBuilder(String.valueOf(this.activity.logo.name)).append(".jpg").toString()), imageFile);
            if (this.activity.logo.getFilePath().contains("Temp")) {
                FileUtils.deleteRecursively(new File(this.activity.logo.getFilePath()).getParentFile());
                newFile = new File(logoDir, new StringBuilder(String.valueOf(value)).append(".lgpt").toString());
                this.activity.logo.name = value;
                // filePath is set to the logo directory itself, not to the .lgpt file written
                // next.
                this.activity.logo.setFilePath(logoDir.getPath());
                LogoFiles.save(this.activity.logo, newFile);
            } else {
                // The old path is kept so that, after saving under the new name, the editor can
                // reload the project still stored there.
                String path = this.activity.logo.getFilePath();
                newFile = new File(logoDir, new StringBuilder(String.valueOf(value)).append(".lgpt").toString());
                this.activity.logo.name = value;
                this.activity.logo.setFilePath(logoDir.getPath());
                LogoFiles.save(this.activity.logo, newFile);
                this.activity.logo = LogoFiles.load(new File(path));
                LogoEditActivity.refreshPreview(this.activity);
            }
        } else {
            File saveFile = new File(logoDir, new StringBuilder(String.valueOf(value)).append(".lgpt").toString());
            this.activity.logo.name = value;
            this.activity.logo.setFilePath(logoDir.getPath());
            LogoFiles.save(this.activity.logo, saveFile);
        }
        dialog.dismiss();
        this.activity.finish();
    }
}
