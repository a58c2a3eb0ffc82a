/*
 * Background thread that runs GeoPhotoTab.fixProjectImage on the tab's project instead of the
 * calling thread.
 */
package ru.zalritia.android.geocam.project;

final class GeoPhotoTabRefresher extends Thread
{
	final GeoPhotoTab tab;

	GeoPhotoTabRefresher(final GeoPhotoTab activity)
	{
		super();
		tab = activity;
	}

	@Override
	public final void run()
	{
		GeoPhotoTab.fixProjectImage(tab.project);
	}
}
