/*
 * Dialog button handler for the name prompt: it hides the keyboard, trims the typed text, and asks
 * the editor to rename only when something remains.
 */
package ru.zalritia.android.geocam.filter;

import android.content.DialogInterface;
import android.widget.EditText;

import ru.zalritia.android.geocam.App;

final class SaveNameListener implements DialogInterface.OnClickListener
{

    final Editor editor;
    private final EditText nameInput;

    SaveNameListener( Editor editor, EditText nameInput )
    {
        this.editor = editor;
        this.nameInput = nameInput;
    }

    @Override
    public final void onClick( DialogInterface dialog, int which )
    {
        App.hideKeyboard( editor, nameInput );
        String name = nameInput.getText().toString().trim();
        // Whitespace-only input trims to empty, so no rename is requested.
        if ( name.length() > 0 )
        {
            editor.requestRename( name );
        }
    }
}
