/*
 * Runnable that closes the editor's progress dialog and then clears its saving flag.
 */
package ru.zalritia.android.geocam.filter;

final class DismissProgressTask implements Runnable
{
    final Editor editor;

    DismissProgressTask( Editor editor )
    {
        this.editor = editor;
    }

    @Override
    public final void run()
    {
        editor.progressDialog.dismiss();
        editor.saving = false;
    }
}
