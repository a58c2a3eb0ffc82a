/*
 * Dialog button handler that closes the editor through finish, whichever dialog or button raised
 * the click.
 */
package ru.zalritia.android.geocam.filter;

import android.content.DialogInterface;

final class ExitListener implements DialogInterface.OnClickListener
{

    final Editor editor;

    ExitListener( Editor editor )
    {
        this.editor = editor;
    }

    @Override
    public final void onClick( DialogInterface dialog, int which )
    {
        editor.finish();
    }
}
