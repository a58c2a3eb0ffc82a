/*
 * Drives ReportTab, whose report list is loaded from ProjectStore in the background. One test
 * holds the store's monitor while the tab is created and its delete menu is used, then checks the
 * menu still works once the list arrives. The other writes two report files into default's reports
 * folder and goes through listing, opening, renaming in RenameActivity and deleting through
 * DeleteDialog, checking the files and the count text. row finds a report by name in the
 * cursor-backed adapter, and menu taps that row and picks an entry from the menu it opens.
 */
package ru.zalritia.android.geocam.project;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.DeleteDialog;
import ru.zalritia.android.geocam.IdRes;
import ru.zalritia.android.geocam.PlatformDialogs;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.ProjectGalleryTest;
import ru.zalritia.android.geocam.RenameActivity;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.db.ProjectStore;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = PlatformDialogs.class)
public class ReportTabTest {

	static int row(ListView list, String name) {
		// Compares column 1 of each cursor row with the name and returns −1 when no row matches.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((Cursor) list.getAdapter().getItem(i)).getString(1))) return i;
		return -1;
	}

	/** Taps the report's row and picks an entry of its menu. */
	static void menu(ReportTab tab, String report, int entry) {
		ListView list = tab.getListView();
		int position = row(list, report);
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		// entry is the string id of the wanted menu entry, such as StringIds.open.
		ProjectGalleryTest.choose(entry);
	}

	@Test
	public void menuWorksBeforeTheListIsLoaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ReportTab tab;
		// the list query waits on the store until the menu has been used
		synchronized (ProjectStore.getInstance()) {
			ActivityController<ReportTab> controller = Robolectric.buildActivity(ReportTab.class,
					new Intent().putExtra("project_id", 0L)).setup();
			tab = controller.get();
			// Using the menu while the list query is still blocked must not fail.
			shadowOf(tab).clickMenuItem(12); // delete
		}
		// Leaving the synchronized block releases the store, and the list adapter arrives.
		ProjectGalleryTest.waitFor(() -> tab.getListAdapter() != null);
		shadowOf(tab).clickMenuItem(12); // delete
		// Once the list is loaded, the same delete item puts the tab into selection mode.
		assertTrue(tab.isSelecting());
	}

	@Test
	public void listsOpensRenamesAndDeletesReports() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File reports = ProjectFiles.getReportsDirByName("default");
		// Emptying and recreating the folder leaves exactly the two reports written below, listed
		// by file name without extension.
		FileUtils.deleteTree(reports);
		reports.mkdirs();
		Files.write(new File(reports, "Gate.pdf").toPath(), "%PDF-1.4".getBytes());
		Files.write(new File(reports, "Wall.jpg").toPath(), new byte[] {(byte) 0xff, (byte) 0xd8});

		// as a tab of the project screen: its menu is prepared once the list is there, not at start
		ActivityController<ReportTab> controller = Robolectric.buildActivity(ReportTab.class,
				new Intent().putExtra("project_id", 0L)).create().start().postCreate(null).resume();
		ReportTab tab = controller.get();
		ListView list = tab.getListView();
		// Visibility is withheld until the list holds both reports, so the menu is prepared with
		// the list present.
		ProjectGalleryTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		controller.visible();
		// The plural form is used for 2.
		assertEquals("2 reports", ((TextView) tab.findViewById(IdRes.countText)).getText().toString());

		// open the JPEG report: a viewer chooser for the file
		menu(tab, "Wall", StringIds.open);
		// Open starts a chooser; the wrapped view intent points at Wall.jpg.
		Intent view = shadowOf(tab).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(new File(reports, "Wall.jpg")), view.getData());

		// rename the PDF report in RenameActivity
		menu(tab, "Gate", StringIds.rename);
		Intent ask = shadowOf(tab).getNextStartedActivityForResult().intent;
		RenameActivity rename = Robolectric.buildActivity(RenameActivity.class, ask).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(IdRes.name_input)).setText("North gate");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ProjectGalleryTest.waitFor(() -> rename.isFinishing());
		// The result carries the new name without extension, while the file on disk keeps its .pdf
		// extension.
		assertEquals("North gate", shadowOf(rename).getResultIntent().getStringExtra("report_name"));
		assertTrue(new File(reports, "North gate.pdf").exists());
		assertFalse(new File(reports, "Gate.pdf").exists());
		// The list refreshes asynchronously after the rename, so the test waits for the new row.
		ProjectGalleryTest.waitFor(() -> row(list, "North gate") >= 0);

		// delete it, confirmed in DeleteDialog
		menu(tab, "North gate", StringIds.delete);
		ask = shadowOf(tab).getNextStartedActivityForResult().intent;
		assertEquals(DeleteDialog.class.getName(), ask.getComponent().getClassName());
		// Confirms by returning both the id array and the name array DeleteDialog was given.
		shadowOf(tab).receiveResult(ask, Activity.RESULT_OK, new Intent()
				.putExtra("long_array", ask.getLongArrayExtra("long_array"))
				.putExtra("string_array", ask.getStringArrayExtra("string_array")));
		ProjectGalleryTest.waitFor(() -> list.getAdapter().getCount() == 1);
		assertFalse(new File(reports, "North gate.pdf").exists());
		// The singular "1 report" is shown once one row remains.
		assertEquals("1 report", ((TextView) tab.findViewById(IdRes.countText)).getText().toString());
	}
}
