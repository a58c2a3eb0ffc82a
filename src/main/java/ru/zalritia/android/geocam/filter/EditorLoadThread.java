/*
 * Background thread that loads a suggested name only when the editor has none yet, then posts
 * LoadDoneTask to the UI thread to open dialog 0.
 */
package ru.zalritia.android.geocam.filter;

final class EditorLoadThread extends Thread
{

    final Editor editor;

    EditorLoadThread( Editor editor )
    {
        this.editor = editor;
    }


    @Override
    public final void run()
    {
        if ( editor.suggestedName == null )
        {
            editor.loadSuggestedName();
        }
        editor.runOnUiThread( new LoadDoneTask( this ) );
    }
}
