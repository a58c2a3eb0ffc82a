/*
 * Each test starts from a fresh ProjectStore holding project p with one report row named Gate,
 * backed by Gate.jpg and a Gate.grpt file. open starts ReportCreatedDialog with the extras a
 * finished report carries, checks that the first resume opened the report in a viewer chooser,
 * then shows action dialog 0. The assertions show item 0 opens, item 1 renames through
 * RenameActivity, item 2 shares and item 3 deletes. Two more tests check that recreating the
 * activity does not reopen the report and that the activity closes when no project is given.
 */
package ru.zalritia.android.geocam.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.IdRes;
import ru.zalritia.android.geocam.PlatformDialogs;
import ru.zalritia.android.geocam.ProjectGalleryTest;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.RenameActivity;
import ru.zalritia.android.geocam.db.GeocamDbHelper;
import ru.zalritia.android.geocam.db.ProjectStore;

/** The actions after a report: the dialog as GeoPhotoViewer.onReportCreated starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = PlatformDialogs.class)
public class ReportCreatedDialogTest {
	private long projectId;
	private long reportId;
	private File reports;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clears ProjectStore's static instance field by reflection so getInstance builds a new
		// store for each test, with its schema set just after.
		java.lang.reflect.Field instance = ProjectStore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		ProjectStore.getInstance().setSchema(new GeocamDbHelper(App.getContext()));
		ContentValues values = new ContentValues();
		values.put("name", "p");
		projectId = ProjectStore.getInstance().insertProject(values);
		// The project's folder is created under the projects folder before its reports folder is
		// resolved and created.
		new File(ProjectFiles.getProjectsDir(), "p").mkdirs();
		reports = ProjectFiles.getReportsDirByName("p");
		reports.mkdirs();
		Files.write(new File(reports, "Gate.jpg").toPath(), new byte[] {(byte) 0xff, (byte) 0xd8});
		// Gate.grpt lies beside the JPEG; the delete test checks that no .grpt under the new name
		// remains.
		Files.write(new File(reports, "Gate.grpt").toPath(), "{}".getBytes());
		ContentValues report = new ContentValues();
		report.put("name", "Gate");
		report.put("project_id", projectId);
		// The row stores the name without extension, while the intent extras carry the file name
		// Gate.jpg.
		reportId = ProjectStore.getInstance().insertReport(report);
	}

	private ReportCreatedDialog open() {
		Intent intent = new Intent().putExtra("project_id", projectId).putExtra("project_name", "p")
				.putExtra("report_id", reportId).putExtra("report_name", "Gate.jpg")
				.putExtra("report_file_type", "jpeg");
		ReportCreatedDialog dialog = Robolectric.buildActivity(ReportCreatedDialog.class, intent).setup().get();
		// the first resume opens the report with a viewer chooser
		Intent view = shadowOf(dialog).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(new File(reports, "Gate.jpg")), view.getData());
		// Dialog 0 is the action list the tests click through by item index.
		dialog.showDialog(0);
		return dialog;
	}

	@Test
	public void sharesTheReportAsItsOwnType() {
		// the format setting says pdf, the report is a JPEG
		android.preference.PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit()
				.putString("ext_report", "pdf").commit();
		ReportCreatedDialog dialog = open();
		// Item 2 shares; the MIME type follows the JPEG file, not the pdf setting.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
		Intent send = shadowOf(dialog).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpg", send.getType());
		assertEquals(Uri.fromFile(new File(reports, "Gate.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void renamesInRenameActivityThenDeletesFilesAndRow() throws Exception {
		ReportCreatedDialog dialog = open();
		// Item 1 starts RenameActivity with the name stripped of its extension.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		Intent ask = shadowOf(dialog).getNextStartedActivityForResult().intent;
		assertEquals(RenameActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals("Gate", ask.getStringExtra("report_name"));
		RenameActivity rename = Robolectric.buildActivity(RenameActivity.class, ask).setup().get();
		AlertDialog named = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) named.findViewById(IdRes.name_input)).setText("North gate");
		named.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ProjectGalleryTest.waitFor(() -> rename.isFinishing());
		// RenameActivity's code and intent are forwarded by hand, since Robolectric does not route
		// results between activities.
		shadowOf(dialog).receiveResult(ask, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());

		// the actions come back under the new name, and Open and Share hand over the renamed file
		AlertDialog actions = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The action list reappears titled with the new name and the original extension.
		assertEquals("North gate.jpg", shadowOf(actions).getTitle().toString());
		File renamed = new File(reports, "North gate.jpg");
		assertTrue(renamed.exists());
		shadowOf(actions).clickOnItem(0);
		Intent view = shadowOf(dialog).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(renamed), view.getData());
		shadowOf(actions).clickOnItem(2);
		Intent send = shadowOf(dialog).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(renamed), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// Item 3 deletes the renamed file and the database row, shows a toast with the name, and
		// finishes the activity.
		shadowOf(actions).clickOnItem(3);
		assertFalse(renamed.exists());
		assertFalse(new File(reports, "North gate.grpt").exists());
		Cursor rows = ProjectStore.getInstance().queryReports(projectId, new String[] {"_id"});
		assertEquals(0, rows.getCount());
		rows.close();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("North gate"));
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void turningTheScreenDoesNotOpenTheReportAgain() {
		Intent intent = new Intent().putExtra("project_id", projectId).putExtra("project_name", "p")
				.putExtra("report_id", reportId).putExtra("report_name", "Gate.jpg")
				.putExtra("report_file_type", "jpeg");
		org.robolectric.android.controller.ActivityController<ReportCreatedDialog> controller =
				Robolectric.buildActivity(ReportCreatedDialog.class, intent).setup();
		// The first setup opens the report once.
		assertTrue(shadowOf(controller.get()).getNextStartedActivity() != null);
		controller.recreate();
		// After recreate, the new activity instance must not start the viewer again.
		assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void closesWithoutAProject() {
		// Without project_id and project_name, the activity finishes during setup and leaves the
		// report file in place.
		Intent intent = new Intent().putExtra("report_id", reportId).putExtra("report_name", "Gate.jpg")
				.putExtra("report_file_type", "jpeg");
		ReportCreatedDialog dialog = Robolectric.buildActivity(ReportCreatedDialog.class, intent).setup().get();
		assertTrue(dialog.isFinishing());
		assertTrue(new File(reports, "Gate.jpg").exists());
	}
}
