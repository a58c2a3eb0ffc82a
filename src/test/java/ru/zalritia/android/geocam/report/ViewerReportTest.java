package ru.zalritia.android.geocam.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.GeoPhotoManager;
import ru.zalritia.android.geocam.PlatformDialogs;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.db.GeocamDbHelper;
import ru.zalritia.android.geocam.db.ProjectStore;
import ru.zalritia.android.geocam.view.GeoPhotoViewer;

/** Reports made from the photo viewer's Report menu, as the user picks them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = PlatformDialogs.class)
public class ViewerReportTest {
	private long projectId;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// Robolectric reports a mobile network, for which the map waits 8 s per tile before its snapshot.
		shadowOf((android.net.ConnectivityManager) App.getContext().getSystemService("connectivity"))
				.setActiveNetworkInfo(null);
		java.lang.reflect.Field instance = ProjectStore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		ProjectStore.getInstance().setSchema(new GeocamDbHelper(App.getContext()));
		ContentValues values = new ContentValues();
		values.put("name", "p");
		projectId = ProjectStore.getInstance().insertProject(values);
		new File(ProjectFiles.getProjectsDir(), "p").mkdirs();
		File file = new File(ProjectFiles.getGeophotosDirByName("p"), "GP0001.jpg");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		GeoPhoto photo = new GeoPhoto();
		photo.path = file.getPath();
		photo.name = "GP0001.jpg";
		photo.lat = 55.75;
		photo.lon = 37.62;
		photo.dateTime = "2024:05:01 12:00:00";
		GeoPhotoManager.writePhoto(photo);
	}

	private GeoPhotoViewer open() throws Exception {
		Intent intent = new Intent(App.getContext(), GeoPhotoViewer.class).putExtra("activity_mode", 0)
				.putExtra("project_id", projectId).putExtra("project_name", "p").putExtra("name", "GP0001.jpg");
		GeoPhotoViewer viewer = Robolectric.buildActivity(GeoPhotoViewer.class, intent).setup().get();
		for (int i = 0; i < 100 && org.robolectric.util.ReflectionHelpers.getField(viewer, "photo") == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		viewer.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST + 7));
		return viewer;
	}

	/** Report, JPEG, a name and OK in the viewer of project p's photo; returns once the report is made. */
	public GeoPhotoViewer jpegReport(String name) throws Exception {
		GeoPhotoViewer viewer = open();
		ShadowDialog.getLatestDialog().findViewById(ViewIds.button_jpeg).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(ViewIds.reportNameEdit)).setText(name);
		edit.findViewById(ViewIds.reportOkButton).performClick();
		for (int i = 0; i < 500 && shadowOf(viewer).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return viewer;
	}

	@Test
	public void jpegReportIsWrittenWithItsGrptAndRow() throws Exception {
		GeoPhotoViewer viewer = jpegReport("Gate");
		File reports = ProjectFiles.getReportsDirByName("p");
		assertTrue(new File(reports, "Gate.jpg").length() > 0);
		assertTrue(new File(reports, "Gate.grpt").exists());
		Cursor rows = ProjectStore.getInstance().queryReports(projectId, new String[] {"name"});
		assertTrue(rows.moveToFirst());
		assertEquals("Gate", rows.getString(0));
		rows.close();
		Intent created = shadowOf(viewer).getNextStartedActivity();
		assertEquals(ReportCreatedDialog.class.getName(), created.getComponent().getClassName());
		assertEquals("Gate.jpg", created.getStringExtra("report_name"));
	}

	@Test
	public void licensedFormShowsThePurchasePromptAndMakesNothing() throws Exception {
		GeoPhotoViewer viewer = open();
		ShadowDialog.getLatestDialog().findViewById(ViewIds.button_pdf).performClick();
		Dialog forms = ShadowDialog.getLatestDialog();
		ListView list = (ListView) forms.findViewById(ViewIds.report_form_list);
		list.performItemClick(null, 5, 5);
		assertTrue(ShadowDialog.getLatestDialog() != forms);
		assertTrue(forms.isShowing());
		assertEquals(-1, viewer.getSharedPreferences("ru.zalritia.android.geocam.report_preferences", 0)
				.getInt("report_form", -1));
	}

	@Test
	public void pdfReportOfFormZeroOpensInPdfinfo() throws Exception {
		GeoPhotoViewer viewer = open();
		ShadowDialog.getLatestDialog().findViewById(ViewIds.button_pdf).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(ViewIds.report_form_list)).performItemClick(null, 0, 0);
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(ViewIds.reportNameEdit)).setText("Yard");
		edit.findViewById(ViewIds.reportOkButton).performClick();
		for (int i = 0; i < 500 && shadowOf(viewer).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		File pdf = new File(ProjectFiles.getReportsDirByName("p"), "Yard.pdf");
		assertTrue(pdf.length() > 0);
		Process process = new ProcessBuilder("pdfinfo", pdf.getPath()).redirectErrorStream(true).start();
		String info = new java.util.Scanner(process.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		assertEquals(info, 0, process.waitFor());
		assertTrue(info, info.matches("(?s).*\\nPages: +1\\n.*"));
	}
}
