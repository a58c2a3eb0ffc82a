/*
 * Dialog button handler that starts an editor reload by passing true to startReload, whichever
 * button was pressed.
 */
package ru.zalritia.android.geocam.filter;

import android.content.DialogInterface;

final class SaveAndExitListener implements DialogInterface.OnClickListener
{

    final Editor editor;

    SaveAndExitListener( Editor editor )
    {
        this.editor = editor;
    }

    @Override
    public final void onClick( DialogInterface dialog, int which )
    {
        editor.startReload( true );
    }
}
