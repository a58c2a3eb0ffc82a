/*
 * Dialog button handler that only hides the soft keyboard for the name field; it reads no text, so
 * pressing it leaves the gallery unchanged.
 */
package ru.zalritia.android.geocam.filter;

import android.content.DialogInterface;
import android.widget.EditText;

import ru.zalritia.android.geocam.App;

final class NameInputClickListener implements DialogInterface.OnClickListener {
    final FilterGallery gallery;
    private final EditText text;
    
    NameInputClickListener(FilterGallery gallery, EditText text) {
        this.gallery = gallery;
        this.text = text;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        App.hideKeyboard(gallery, text);
    }
    
}
