/*
 * Shows a list dialog for browsing external storage from its root, used to pick a folder, a map
 * file or an archive depending on the integer "int" extra. onCreate reads the mode and, if storage
 * is mounted, sets directory and level and builds the dialog; otherwise it shows an info dialog.
 * Item clicks, OK and cancel are handled by separate listener objects given this activity.
 */
package ru.zalritia.android.geocam.maps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.coords.FileUtils;

public class FileViewerActivity extends Activity {
    
           /**
            * Depth below the storage root; zero means no up entry is shown.
            */
           int level;
           File directory;
    private int mode;
    
    /**
     * Rebuilds the whole item list from the current directory and level on each call.
     */
    final Dialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] list;
        ArrayList<String> nameList = new ArrayList<String>();

        FileUtils fu = new FileUtils();
        List<File> childsList = fu.listSorted(directory, (FilenameFilter) null);
       
        // пункт возврата на уровень выше (не в корне)
        if (level != 0) {      
            nameList.add(getString(StringIds.upEntry));
        }
        
        String ext = "";

        // Modes below 2 list only non-files (folders); modes 2 and 3 list folders plus files whose
        // path contains the mode's extension.
        if (mode < 2) {
            // добавляем папки
            for (int i = 0, n = childsList.size(); i < n; i++)
            {
                File f = new File (directory, childsList.get(i).getName());
                if (!f.isFile()) {
                    nameList.add(childsList.get(i).getName());
                }
            }
        } else {
            switch (mode) {
                case 2: ext = ".smap"; break;
                case 3: ext = "zip"; break;
            } 
            // добавляем папки и файлы с нужным расширением
            for (int i = 0, n = childsList.size(); i < n; i++)
            {  
                File f = new File (directory, childsList.get(i).getName());
                // Directories always pass; in mode 2 a file "a.smap" is kept while "a.jpg" is
                // skipped.
                if (f.isFile() && !f.getPath().contains(ext)) continue;
                nameList.add(childsList.get(i).getName());
            }
        }

        list = nameList.toArray(new String[nameList.size()]);

        switch (mode) {
            case 0:
            case 1:
                 builder.setTitle(StringIds.selectFolderTitle);
                 break;
            case 2:
                 builder.setTitle(StringIds.selectMapTitle);
                 break;
            case 3:
                 builder.setTitle(StringIds.selectArchiveTitle);
                 break;
        }

        // The listener gets the same array, so a clicked index maps to a name; index 0 is the up
        // entry when level is nonzero.
        builder.setItems(list, new FileChooserClickListener(this, list));
        
        // Mode 2 gets no confirm button.
        if (mode != 2) {
             builder.setPositiveButton(android.R.string.ok, new FileSelectConfirmListener(this));
        }
        
        builder.setOnCancelListener(new FileViewerCancelListener(this));
        
        return builder.create();
    }
     
    @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);

         // A missing extra gives mode 0.
         mode = getIntent().getIntExtra("int", 0);

        if(App.isExternalStorageMounted()) {
            level = 0;
            directory = Environment.getExternalStorageDirectory();
            createDialog().show();
        } else {
            App.showInfoDialog(this, new FinishOnClickListener(this));
        }
     }
    
}
