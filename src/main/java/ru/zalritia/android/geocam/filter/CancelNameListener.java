/*
 * Dialog button handler that only hides the soft keyboard for nameInput; unlike SaveNameListener,
 * it reads nothing from the input.
 */
package ru.zalritia.android.geocam.filter;

import android.content.DialogInterface;
import android.widget.EditText;

import ru.zalritia.android.geocam.App;

final class CancelNameListener implements DialogInterface.OnClickListener
{

    final Editor editor;
    private final EditText nameInput;

    CancelNameListener( Editor editor, EditText nameInput )
    {
        this.editor = editor;
        this.nameInput = nameInput;
    }

    @Override
    public final void onClick( DialogInterface dialog, int w )
    {
        App.hideKeyboard( editor, nameInput );
    }
}
