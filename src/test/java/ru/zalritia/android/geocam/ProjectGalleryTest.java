/*
 * Robolectric tests of the project gallery screen. Each test starts from a gallery that lists only
 * the "default" project. The tests then drive the options menu, the new-project dialog and the
 * long-press item menu as a user would. They check both the list rows and the folders under the
 * projects directory. The app's worker threads post their results back to the main looper, so
 * every check made after an action goes through waitFor instead of reading the list at once. The
 * other test classes call waitFor for the same reason.
 */
package ru.zalritia.android.geocam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import ru.zalritia.android.geocam.db.ProjectStore;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = PlatformDialogs.class)
public class ProjectGalleryTest {

	/** The tests' one wait: lets the app's worker threads go on and runs what they posted, until the check holds (60 s at most). */
	public static void waitFor(Callable<Boolean> check) throws Exception {
		// Each pass idles the main looper before checking, so results that a worker posted since
		// the last pass run first. The 25 ms sleep gives the worker threads time to work, and
		// after 60000 ms the wait ends in fail.
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(25)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (check.call()) return;
		}
		fail("timed out");
	}

	/**
	 * Builds a new row view from the adapter for the position instead of reading a visible child,
	 * so this works whether or not the list has been laid out.
	 */
	static String rowName(ListView list, int position) {
		android.view.View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(ViewIds.name)).getText().toString();
	}

	/**
	 * Searches the view tree depth first and returns true at the first TextView whose text equals
	 * the given text exactly.
	 */
	static boolean shows(android.view.View v, String text) {
		if (v instanceof TextView) return text.equals(((TextView) v).getText().toString());
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	/** Picks the row showing the given text in the list of the newest dialog. */
	public static void choose(int stringId) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView list = dialog.getListView();
		String text = dialog.getContext().getString(stringId);
		// Rows are built from the adapter, not taken from the list's children. The click passes
		// the row, its position and the adapter's item id, the same arguments a real tap gives the
		// listener.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (shows(row, text)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		fail("no " + text);
	}

	ProjectGallery gallery;

	@Before
	public void open() throws Exception {
		// External storage is marked mounted and given 100000 blocks in StatFs before the activity
		// is built, so the gallery starts with storage available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// the storage paths are static, so folders of an earlier test are still there
		for (File dir : ProjectFiles.getProjectsDir().listFiles())
			if (!dir.getName().equals("default")) ru.zalritia.android.geocam.coords.FileUtils.deleteTree(dir);
		// setup() runs create, start and resume. The list is filled off the UI thread, so the test
		// waits until the adapter holds exactly one row, the default project.
		gallery = Robolectric.buildActivity(ProjectGallery.class).setup().get();
		waitFor(() -> gallery.getListAdapter() != null && gallery.getListAdapter().getCount() == 1);
	}

	/**
	 * Menu item 1 opens the new-project dialog. After OK, the method waits until the list has one
	 * more row than it had right after the click.
	 */
	void addProject(String name, boolean activate) throws Exception {
		shadowOf(gallery).clickMenuItem(1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(IdRes.project_name)).setText(name);
		if (activate) dialog.findViewById(IdRes.append_date).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final int before = gallery.getListAdapter().getCount();
		waitFor(() -> gallery.getListAdapter().getCount() == before + 1);
	}

	@Test
	public void listsDefaultAndAddsProject() throws Exception {
		ListView list = gallery.getListView();
		assertEquals("default", rowName(list, 0));

		// OK with no name adds nothing, and New project opens the dialog again
		shadowOf(gallery).clickMenuItem(1);
		AlertDialog empty = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) empty.findViewById(IdRes.project_name)).setText("");
		empty.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		addProject("Survey", false);
		assertEquals("Survey", rowName(list, 1));
		assertTrue(new File(ProjectFiles.getProjectsDir(), "Survey/data.gprj").isFile());
	}

	@Test
	public void renamesActivatesAndDeletesProjectAndKeepsTheLimit() throws Exception {
		addProject("Survey", false);
		ListView list = gallery.getListView();
		// The id of row 1 is read once and reused after the rename and the activation, so the
		// project is expected to keep its item id through both.
		long id = list.getAdapter().getItemId(1);

		// long press: rename
		gallery.showItemMenu(1, id);
		choose(StringIds.rename);
		AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) rename.findViewById(IdRes.name_input)).setText("Bridge");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Bridge".equals(rowName(list, 1)));
		assertTrue(new File(ProjectFiles.getProjectsDir(), "Bridge").isDirectory());
		assertFalse(new File(ProjectFiles.getProjectsDir(), "Survey").exists());

		// long press: make it the active project
		gallery.showItemMenu(1, id);
		choose(StringIds.activate_project);
		assertEquals("Bridge", ProjectStore.getInstance().getActiveProject().name);

		// the free version holds three projects
		addProject("Third", false);
		shadowOf(gallery).clickMenuItem(1);
		assertEquals(gallery.getString(StringIds.project_limit), ShadowToast.getTextOfLatestToast());

		// long press: delete, confirmed in DeleteDialog
		gallery.showItemMenu(1, id);
		choose(StringIds.delete);
		// Delete goes through DeleteDialog, started for a result. The test acts as its
		// confirmation by sending back RESULT_OK with the same long_array and string_array extras
		// it was given.
		android.content.Intent ask = shadowOf(gallery).getNextStartedActivityForResult().intent;
		assertEquals(DeleteDialog.class.getName(), ask.getComponent().getClassName());
		shadowOf(gallery).receiveResult(ask, android.app.Activity.RESULT_OK, new android.content.Intent()
				.putExtra("long_array", ask.getLongArrayExtra("long_array"))
				.putExtra("string_array", ask.getStringArrayExtra("string_array")));
		// The count falls from 3 to 2, and Third moves up into row 1.
		waitFor(() -> gallery.getListAdapter().getCount() == 2);
		assertFalse(new File(ProjectFiles.getProjectsDir(), "Bridge").exists());
		assertEquals("Third", rowName(list, 1));
	}
}
