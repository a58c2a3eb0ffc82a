/*
 * Runnable posted by EditorSaveThread only after a successful commit; it refreshes the editor's
 * title.
 */
package ru.zalritia.android.geocam.filter;

final class SaveDoneTask implements Runnable
{
    final EditorSaveThread saveThread;

    SaveDoneTask( EditorSaveThread saveThread )
    {
        this.saveThread = saveThread;
    }

    @Override
    public final void run()
    {
        saveThread.editor.updateTitle();
    }
}
