/*
 * Dialog button handler for renaming. It hides the keyboard, trims the typed name and passes it to
 * the gallery's renameItem. A name that is empty after trimming, such as "   ", is ignored, so
 * nothing is renamed.
 */
package ru.zalritia.android.geocam.filter;

import android.content.DialogInterface;
import android.widget.EditText;

import ru.zalritia.android.geocam.App;

final class RenameClickListener implements DialogInterface.OnClickListener {
    final FilterGallery gallery;
    private final EditText text;
    
    RenameClickListener(FilterGallery gallery, EditText text) {
        this.gallery = gallery;
        this.text = text;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        EditText textView = text;
        App.hideKeyboard(gallery, textView);
        String name = textView.getText().toString().trim();
        if (name.length() > 0) {
        	gallery.renameItem(name);
        }
    }
    
}
