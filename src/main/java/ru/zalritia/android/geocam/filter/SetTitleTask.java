/*
 * Runnable that sets the gallery title to the project name that FilterLoadThread looked up.
 */
package ru.zalritia.android.geocam.filter;

final class SetTitleTask implements Runnable
{
    final FilterLoadThread loader;
    private final String name;

    SetTitleTask( FilterLoadThread loader, String name )
    {
        this.loader = loader;
        this.name = name;
    }

    @Override
    public final void run()
    {
        loader.gallery.setTitle( name );
    }
}
