package ru.zalritia.android.geocam.filter;

/**
 * Saves the filter off the UI thread, then posts title and reload work back.
 */
final class EditorSaveThread extends Thread
{

    final Editor editor;

    EditorSaveThread( Editor editor )
    {
        this.editor = editor;
    }

    @Override
    public final void run()
    {
        // An existing filter is deleted under its old name before commit writes it again; when
        // the commit fails, the filter is written back as it was last saved.
        if ( !editor.isNew() )
        {
            FilterFiles.deleteFilter( editor.values.getAsString( "name" ) );
        }
        if ( editor.commit() )
        {
            editor.runOnUiThread( new SaveDoneTask( this ) );
        }
        else if ( !editor.isNew() )
        {
            FilterFiles.exportFilter( editor, editor.savedValues );
        }
        // Runs whether or not commit succeeded.
        editor.updateProgress();
        if ( editor.reloading )
        {
            editor.runOnUiThread( editor.uiUpdater );
        }
    }
}
