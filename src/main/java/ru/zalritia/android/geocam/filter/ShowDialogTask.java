/*
 * Runnable wrapper that opens the editor's dialog with id 1.
 */
package ru.zalritia.android.geocam.filter;

final class ShowDialogTask implements Runnable
{
    final Editor editor;

    ShowDialogTask( Editor editor )
    {
        this.editor = editor;
    }

    @Override
    public final void run()
    {
        editor.showDialog( 1 );
    }
}
