/*
 * Runnable posted by EditorLoadThread when loading is done: it opens editor dialog 0 and then
 * clears the saving flag.
 */
package ru.zalritia.android.geocam.filter;

final class LoadDoneTask implements Runnable
{
    final EditorLoadThread loadThread;

    LoadDoneTask( EditorLoadThread loadThread )
    {
        this.loadThread = loadThread;
    }

    @Override
    public final void run()
    {
        loadThread.editor.showDialog( 0 );
        loadThread.editor.saving = false;
    }
}
