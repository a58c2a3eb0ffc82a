/*
 * Dialog button handler that forwards a confirming click to Editor.applyRename, ignoring the
 * dialog and button.
 */
package ru.zalritia.android.geocam.filter;

import android.content.DialogInterface;

final class ConfirmListener implements DialogInterface.OnClickListener
{

    final Editor editor;

    ConfirmListener( Editor editor )
    {
        this.editor = editor;
    }

    @Override
    public final void onClick( DialogInterface dialog, int w )
    {
        editor.applyRename();
    }
}
