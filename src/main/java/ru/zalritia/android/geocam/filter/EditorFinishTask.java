/*
 * Runnable wrapper around Editor.finish, so the editor can be closed through a posted task.
 */
package ru.zalritia.android.geocam.filter;

final class EditorFinishTask implements Runnable
{
    final Editor editor;

    EditorFinishTask( Editor editor )
    {
        this.editor = editor;
    }

    @Override
    public final void run()
    {
        editor.finish();
    }
}
