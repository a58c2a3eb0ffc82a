/*
 * Checks that the tabs screen builds four tabs in a set order. Each tab is tagged and titled with
 * its localized name and opens its own gallery activity, and the projects tab is selected first.
 */
package ru.zalritia.android.geocam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import ru.zalritia.android.geocam.attribute.GroupTagsGalleryTab;
import ru.zalritia.android.geocam.filter.FilterGallery;
import ru.zalritia.android.geocam.maps.MapsGalleryActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = PlatformDialogs.class)
public class TabsPagerTest {

	@Test
	public void opensWithProjectsFiltersMapsAndTagsTabs() {
		// Reports external storage as mounted before the pager is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TabsPager pager = Robolectric.buildActivity(TabsPager.class).setup().get();
		TabHost host = pager.getTabHost();
		// names and screens are parallel arrays: entry i of one belongs with entry i of the other.
		int[] names = {StringIds.projects, StringIds.filters, StringIds.maps, StringIds.tags};
		Class<?>[] screens = {ProjectGallery.class, FilterGallery.class, MapsGalleryActivity.class, GroupTagsGalleryTab.class};
		for (int i = 0; i < 4; i++) {
			String name = pager.getString(names[i]);
			// Tabs are looked up by tag, and the tag is the localized string, so the check depends
			// on the current locale's strings.
			TabHost.TabSpec tab = shadowOf(host).getSpecByTag(name);
			assertNotNull(name, tab);
			assertEquals(name, ((TextView) shadowOf(tab).getIndicatorAsView().findViewById(IdRes.tab_title)).getText().toString());
			assertEquals(screens[i].getName(), shadowOf(tab).getContentAsIntent().getComponent().getClassName());
		}
		assertEquals(pager.getString(StringIds.projects), host.getCurrentTabTag());
	}
}
