package ru.zalritia.android.geocam.filter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.zalritia.android.geocam.ProjectGalleryTest.waitFor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.DatePicker;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.PlatformDialogs;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.db.ProjectStore;

/** A filter made in the editor: area on the map, a date range; saved to the database and a .gdom, listed in the gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = PlatformDialogs.class)
public class FilterEditorTest {
	ActivityController<? extends Activity> shownTab;

	/**
	 * Robolectric's TabHost starts no tab activity: start it as the platform does, as the editor's
	 * child, pausing the tab shown before while it is still the current one.
	 */
	<T extends Activity> T openTab(Editor editor, int tab, Class<T> type) {
		editor.getTabHost().setCurrentTab(tab);
		if (shownTab != null) shownTab.pause();
		ActivityController<T> controller = Robolectric.buildActivity(type, new Intent(editor, type));
		((ShadowActivity) Shadow.extract(controller.get())).setParent(editor);
		((ShadowActivityGroup) Shadow.extract(editor)).setCurrentActivity(controller.get());
		controller.create().start().postCreate(null).resume();
		shownTab = controller;
		return controller.get();
	}

	@Test
	public void createsFilterWithAreaAndDateRange() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
		FilterGallery gallery = Robolectric.buildActivity(FilterGallery.class).setup().get();
		waitFor(() -> gallery.adapter != null && !gallery.busy);
		int before = gallery.adapter.getCount();

		shadowOf(gallery).clickMenuItem(1);
		Intent open = shadowOf(gallery).getNextStartedActivity();
		Editor editor = Robolectric.buildActivity(Editor.class, open).setup().get();
		waitFor(() -> editor.values != null && !editor.saving);

		// area tab: the user moves the map to Paris
		LocationPicker area = openTab(editor, 0, LocationPicker.class);
		waitFor(() -> area.values != null);
		area.googleMap.getController().setZoom(12);
		area.googleMap.getController().setCenter(new com.google.android.maps.GeoPoint(48856000, 2352000));

		// date tab: 1 to 3 March 2024, turned on with the check box
		TimePicker dates = openTab(editor, 1, TimePicker.class);
		waitFor(() -> dates.values != null);
		// both start as today, and the end may not precede the start: the start is moved back first
		((DatePicker) dates.findViewById(ViewIds.startDate)).updateDate(2024, 2, 1);
		((DatePicker) dates.findViewById(ViewIds.endDate)).updateDate(2024, 2, 3);
		editor.findViewById(ViewIds.option_toggle).performClick();

		editor.findViewById(ViewIds.save_button).performClick();
		waitFor(() -> !editor.saving && !editor.isNew());

		ContentValues row = ProjectStore.getInstance().getProjectValues(editor.rowId);
		assertEquals(48856000, (int) row.getAsInteger("lat"));
		assertEquals(2352000, (int) row.getAsInteger("lon"));
		assertTrue(row.getAsInteger("lat_span") < 1000000);
		assertEquals(3, (int) row.getAsInteger("states"));
		Calendar start = Calendar.getInstance();
		start.clear();
		start.set(2024, 2, 1);
		assertEquals(start.getTimeInMillis(), (long) row.getAsLong("start"));
		start.add(Calendar.DATE, 3);
		assertEquals(start.getTimeInMillis() - 1, (long) row.getAsLong("end"));
		assertTrue(new File(App.getMainDir(), "filters/" + row.getAsString("name") + ".gdom").isFile());

		// back in the gallery the new filter is listed
		FilterGallery again = Robolectric.buildActivity(FilterGallery.class).setup().get();
		waitFor(() -> again.adapter != null && again.adapter.getCount() == before + 1);
		Cursor last = (Cursor) again.adapter.getItem(before);
		assertEquals(row.getAsString("name"), last.getString(1));
	}
}
