/*
 * Runnable wrapper that refreshes the editor's title through updateTitle.
 */
package ru.zalritia.android.geocam.filter;

final class EditorRefreshTask implements Runnable
{
    final Editor editor;

    EditorRefreshTask( Editor editor )
    {
        this.editor = editor;
    }

    @Override
    public final void run()
    {
        editor.updateTitle();
    }
}
