/*
 * Drives the settings screen, opened under Robolectric as the camera's menu opens it, and follows
 * each stored setting into the place that uses it. The `tap` and `choose` helpers find a
 * preference's row by key, click it, run the main looper and return the dialog shown. Each test
 * then checks the value saved in the default shared preferences and the preference's summary.
 * Several tests go on to build other activities from what the settings store or start: the photo
 * info dialog, the picture-size list, the colour picker, the logo editor with a JPEG report drawn
 * through `ViewerReportTest`, and the help page. `setUp` runs before each test, marks external
 * storage mounted and fixes `prefs`, which the tests share.
 */
package ru.zalritia.android.geocam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import ru.zalritia.android.geocam.cam.CameraActivity;
import ru.zalritia.android.geocam.cam.CameraSession;
import ru.zalritia.android.geocam.logo.LogoEditActivity;
import ru.zalritia.android.geocam.logo.LogoProject;
import ru.zalritia.android.geocam.report.ViewerReportTest;
import ru.zalritia.android.geocam.storage.LogoFiles;

/** Settings as the camera's menu opens them: summaries, camera sizes, colour, report logo, logo editor, help. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = PlatformDialogs.class)
public class AppSettingsTest {
	/**
	 * The same default preference store that `AppSettings` writes to; the assertions read the
	 * stored values back from it.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Shared preferences come from the application context, so values written by any of the
		// activities below are visible here.
		prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
	}

	/**
	 * `setup()` takes the activity through create, start and resume, so its preference list is
	 * built and its rows can be clicked at once.
	 */
	private AppSettings open() {
		Intent intent = new Intent(App.getContext(), AppSettings.class).putExtra("activity", 1);
		return Robolectric.buildActivity(AppSettings.class, intent).setup().get();
	}

	/**
	 * The main looper is paused under Robolectric: shown dialogs, their dismissals and the stores
	 * done on dismiss happen only when the queued tasks run here.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the preference's row in a settings list; returns the dialog it opens once the looper has shown it. */
	private static Dialog tap(ListView rows, String key) {
		// Rows that are not a `Preference`, or that carry another key, are skipped; the key must
		// be in the list, as the scan has no bound of its own.
		int position = 0;
		while (!(rows.getItemAtPosition(position) instanceof Preference)
				|| !key.equals(((Preference) rows.getItemAtPosition(position)).getKey())) {
			position++;
		}
		// The position doubles as the row id; the list's item-click listener is what opens the
		// preference's dialog or toggles its value.
		rows.performItemClick(null, position, position);
		// A dialog takes taps only once the looper has put it on screen: ListPreference posts its dismiss
		// (which stores the value) to the dialog's window, so a tap before that is never completed.
		idle();
		// For a preference that shows no dialog, such as a checkbox, this is whatever dialog was
		// shown last, and callers ignore it.
		return ShadowDialog.getLatestDialog();
	}

	/** Picks the item of a list preference's dialog. */
	private static void choose(ListView rows, String key, int item) {
		((AlertDialog) tap(rows, key)).getListView().performItemClick(null, item, item);
		// Running the looper lets the posted dismiss run, which is the step that writes the picked
		// item's value.
		idle();
	}

	/**
	 * Item 1 of the units list stores "feet" and item 1 of the format list stores the DMS format
	 * string; both values then show as the summaries.
	 */
	@Test
	public void unitsAndCoordinateFormatShowInSummariesAndInThePhotoInfo() throws Exception {
		AppSettings settings = open();
		choose(settings.getListView(), "meter_or_inch", 1);
		choose(settings.getListView(), "format_coordinate", 1);
		assertEquals("feet", prefs.getString("meter_or_inch", null));
		assertEquals("Feet", settings.getPreferenceScreen().findPreference("meter_or_inch").getSummary().toString());
		assertEquals(settings.getString(StringIds.coordinateFormatDms), prefs.getString("format_coordinate", null));
		assertEquals(settings.getString(StringIds.coordinateFormatDms),
				settings.getPreferenceScreen().findPreference("format_coordinate").getSummary().toString());
		// Leaving the settings starts the camera screen, read from the shadow's queue of started
		// activities.
		settings.onBackPressed();
		assertEquals(CameraActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		// A photo's info shows its position in degrees, minutes, seconds and its altitude in feet.
		File file = new File(ProjectFiles.getGeophotosDirByName("default"), "Units.jpg");
		file.getParentFile().mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			// A blank 64x48 picture gives `writePhoto` a valid JPEG to carry the position fields
			// in.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		GeoPhoto photo = new GeoPhoto();
		photo.name = "Units.jpg";
		photo.path = file.getPath();
		photo.lat = 55.7558;
		photo.lon = 37.6;
		photo.alt = 100;
		assertTrue(GeoPhotoManager.writePhoto(photo));
		// `InfoActivity` takes the photo's path from the "string" extra and shows its data in an
		// `AlertDialog`.
		Robolectric.buildActivity(InfoActivity.class, new Intent().putExtra("string", file.getPath())).setup();
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		// Worked example: 0.7558 degrees is 45.348 minutes, so 45'; 0.348 minutes is 20.88
		// seconds, shown as 20", so seconds are cut off rather than rounded. The altitude of 100 m
		// times 3.28084 is 328.08, shown as 328ft.
		assertEquals("N55\u02da 45' 20\"", ((android.widget.TextView) info.findViewById(IdRes.lat)).getText().toString());
		assertEquals("328ft", ((android.widget.TextView) info.findViewById(IdRes.altitude)).getText().toString());
		file.delete();
	}

	@Test
	public void cameraScreenListsThePictureSizes() throws Exception {
		// Three sizes are set on the opened camera's parameters and kept with `saveParameters`.
		// The camera is then released before the settings open.
		Camera camera = CameraSession.getInstance().open();
		Camera.Parameters parameters = camera.getParameters();
		parameters.set("picture-size-values", "640x480,2048x1536,1600x1200");
		camera.setParameters(parameters);
		CameraSession.getInstance().saveParameters();
		CameraSession.getInstance().release();
		AppSettings settings = open();
		// "more_camera" opens a nested screen in a dialog; that dialog's `android.R.id.list` holds
		// the camera rows.
		ListView cameraRows = (ListView) tap(settings.getListView(), "more_camera").findViewById(android.R.id.list);
		ListView list = ((AlertDialog) tap(cameraRows, "pref_camera_picturesize_key")).getListView();
		android.widget.ListAdapter shown = list.getAdapter();
		String megapixels = " " + settings.getString(StringIds.megapixels) + ")";
		// The sizes are listed largest first, each with its megapixels. For example, 2048x1536 is
		// 3,145,728 pixels and shows as 3. 1600x1200 is 1,920,000 and is rounded to 2. 640x480 is
		// 307,200 and keeps one decimal, 0.3.
		assertEquals(Arrays.asList("2048x1536 (3" + megapixels, "1600x1200 (2" + megapixels, "640x480 (0.3" + megapixels),
				Arrays.asList(shown.getItem(0).toString(), shown.getItem(1).toString(), shown.getItem(2).toString()));
		assertEquals(3, shown.getCount());
		// Picking the second row stores its whole label, megapixel text included, as the
		// preference value, and the same text becomes the summary.
		list.performItemClick(null, 1, 1);
		idle();
		assertEquals("1600x1200 (2" + megapixels, prefs.getString("pref_camera_picturesize_key", null));
		assertEquals("1600x1200 (2" + megapixels,
				settings.getPreferenceScreen().findPreference("pref_camera_picturesize_key").getSummary().toString());
	}

	/** Touches the top right corner of the picker's square (left of its 30 dp hue bar): its hue at full saturation and value. */
	private static void touchTopRight(ColorPickerView picker) {
		// The x position is the view's width, less twice the drawing offset and less the 30 dp hue
		// bar converted to pixels by the screen density; y is the square's top edge.
		float x = picker.getWidth() - picker.getDrawingOffset() * 2 - 30 * picker.getResources().getDisplayMetrics().density;
		float y = picker.getDrawingOffset();
		long now = android.os.SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make a single tap.
		picker.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		picker.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * The colour preference opens a `ColorPickerDialog`; a tap on the square changes only the
	 * new-colour panel until the positive button stores the colour as an ARGB int.
	 */
	@Test
	public void colourPickedIsStored() {
		AppSettings settings = open();
		Preference colour = settings.getPreferenceScreen().findPreference("color_bottom");
		colour.performClick(settings.getPreferenceScreen());
		// the picker has its size (and its square) once the looper has laid the shown dialog out
		idle();
		ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		// the white it opens with, at full saturation: red
		touchTopRight((ColorPickerView) dialog.findViewById(ViewIds.colorPicker));
		assertEquals(0xffff0000, ((ColorPanelView) dialog.findViewById(ViewIds.newColorPanel)).getColor());
		// The old panel keeps the colour the dialog opened with, so the two panels differ until
		// the choice is stored.
		assertEquals(0xffffffff, ((ColorPanelView) dialog.findViewById(ViewIds.oldColorPanel)).getColor());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0xffff0000, prefs.getInt("color_bottom", 0));
		// The summary gives the stored colour's four channels in decimal, alpha first.
		assertEquals("A: 255 R: 255 G: 0 B: 0", colour.getSummary().toString());
	}

	/**
	 * In the logo list (`IdRes.bW`), the item at position 2 stores "_gc1" and is summarised as the
	 * standard logo numbered 1; the value is written only when the positive button is pressed.
	 */
	@Test
	public void reportLogoIsPicked() {
		AppSettings settings = open();
		Preference logo = settings.getPreferenceScreen().findPreference("logo");
		logo.performClick(settings.getPreferenceScreen());
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(IdRes.bW);
		shadowOf(list).performItemClick(2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("_gc1", prefs.getString("logo", null));
		assertEquals(settings.getString(StringIds.standardLogo) + " 1", logo.getSummary().toString());
	}

	@Test
	public void logoEditedInTheEditorIsSavedAndUsedByAReport() throws Exception {
		AppSettings settings = open();
		settings.getPreferenceScreen().findPreference("edit_logo").performClick(settings.getPreferenceScreen());
		Intent intent = shadowOf(settings).getNextStartedActivity();
		// `visible()` attaches the editor's window so its views are measured; the following
		// assertion relies on the done button having a height.
		LogoEditActivity editor = Robolectric.buildActivity(LogoEditActivity.class, intent).setup().visible().get();
		idle();
		assertTrue(((android.widget.CheckBox) editor.findViewById(ViewIds.firstEnable)).getText().length() > 0 && editor.findViewById(ViewIds.doneBtn).getHeight() > 0);
		editor.findViewById(ViewIds.firstEnable).performClick();
		((EditText) editor.findViewById(ViewIds.firstText)).setText("Survey team");
		editor.findViewById(ViewIds.secondEnable).performClick();
		((EditText) editor.findViewById(ViewIds.secondText)).setText("North site");
		((SeekBar) editor.findViewById(ViewIds.firstSize)).setProgress(18);
		// B and U keep their letters on and off; the font name sits on a light row
		editor.findViewById(ViewIds.firstBold).performClick();
		// The bold and underline buttons toggle on each click. An odd number of clicks leaves a
		// button on and an even number leaves it off, as the images checked below show.
		editor.findViewById(ViewIds.secondBold).performClick();
		editor.findViewById(ViewIds.secondBold).performClick();
		editor.findViewById(ViewIds.firstUnderline).performClick();
		editor.findViewById(ViewIds.firstUnderline).performClick();
		editor.findViewById(ViewIds.secondUnderline).performClick();
		assertEquals(DrawableIds.bold_on, shownImage(editor, ViewIds.firstBold));
		assertEquals(DrawableIds.bold_off, shownImage(editor, ViewIds.secondBold));
		assertEquals(DrawableIds.underline_off, shownImage(editor, ViewIds.firstUnderline));
		assertEquals(DrawableIds.underline_on, shownImage(editor, ViewIds.secondUnderline));
		// The font spinner's selected row is drawn on a 0xFFEEEEEE background.
		assertEquals(0xFFEEEEEE, ((android.graphics.drawable.ColorDrawable) ((android.widget.Spinner) editor.findViewById(ViewIds.firstFont)).getSelectedView().getBackground()).getColor());
		// first line's colour: the black it opens with, taken to full saturation and value (red)
		editor.findViewById(ViewIds.firstColor).performClick();
		idle();
		ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		touchTopRight((ColorPickerView) picker.findViewById(ViewIds.colorPicker));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// separator: on, 3 px, dashed
		editor.findViewById(ViewIds.checkLegend).performClick();
		((SeekBar) editor.findViewById(ViewIds.logoLineWidth)).setProgress(3);
		((android.widget.Spinner) editor.findViewById(ViewIds.lineStyle)).setSelection(1);
		idle();
		// Going back asks for a logo name in a dialog; confirming it saves the logo and finishes
		// the editor.
		editor.onBackPressed();
		AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(ViewIds.logoNameEdit)).setText("Team");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(editor.isFinishing());

		// Saving writes the project as `Team.lgpt` and its rendered picture as `Team.jpg` in the
		// logo folder, and makes `Team.jpg` the "logo" setting.
		LogoProject saved = LogoFiles.load(new File(App.getLogoDir(), "Team.lgpt"));
		assertEquals("Survey team", saved.getSlot(0).text);
		assertEquals("North site", saved.getSlot(1).text);
		assertTrue(saved.getSlot(0).visible && saved.getSlot(1).visible);
		assertEquals(18, saved.getSlot(0).textSize);
		// The second line's bold was clicked twice, so it is saved off.
		assertTrue(saved.getSlot(0).bold && !saved.getSlot(1).bold);
		assertEquals(0xffff0000, saved.getSlot(0).color);
		// The separator controls land in the style: the `checkLegend` tick in `enabled`, the line
		// width of 3 in `offsetY` and line style item 1 in `fontIndex`.
		assertTrue(saved.getStyle().enabled);
		assertEquals(3, saved.getStyle().offsetY);
		assertEquals(1, saved.getStyle().fontIndex);
		Bitmap logo = BitmapFactory.decodeFile(new File(App.getLogoDir(), "Team.jpg").getPath());
		assertEquals(280, logo.getWidth());
		assertEquals(40, logo.getHeight());
		assertEquals("Team.jpg", prefs.getString("logo", null));

		// A JPEG report carries it at its top left: 3x (the 840x150 logo box at twice the page scale), at (160, 60).
		ViewerReportTest reports = new ViewerReportTest();
		reports.setUp();
		reports.jpegReport("With logo");
		reports.tearDown();
		Bitmap page = BitmapFactory.decodeFile(new File(ProjectFiles.getReportsDirByName("p"), "With logo.jpg").getPath());
		// The 840x120 crop is the 280x40 logo at 3x. Scaled back down to 280x40, it can be
		// compared with the logo pixel by pixel.
		Bitmap shown = Bitmap.createScaledBitmap(Bitmap.createBitmap(page, 160, 60, 840, 120), 280, 40, true);
		long difference = 0;
		for (int x = 0; x < 280; x++) {
			for (int y = 0; y < 40; y++) {
				int a = logo.getPixel(x, y), b = shown.getPixel(x, y);
				difference += Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
						+ Math.abs(Color.blue(a) - Color.blue(b));
			}
		}
		// The sum of channel differences is divided by 280 * 40 * 3 = 33,600 channel samples. This
		// gives the mean difference per channel in integer steps out of 255, and it must stay
		// below 10.
		assertTrue("mean difference " + difference / (280 * 40 * 3), difference / (280 * 40 * 3) < 10);
	}

	private static int shownImage(android.app.Activity activity, int button) {
		// `getCreatedFromResId` gives the drawable resource the image button shows, which is then
		// compared with the on and off images.
		return shadowOf(((android.widget.ImageButton) activity.findViewById(button)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void projectNameUntickedLeavesItOutOfAJpegReport() throws Exception {
		ViewerReportTest reports = new ViewerReportTest();
		reports.setUp();
		// the next report is awaited by its started activity: this one's is taken off first
		shadowOf(reports.jpegReport("Unticked")).getNextStartedActivity();
		File made = new File(ProjectFiles.getReportsDirByName("p"), "Unticked.jpg");
		Bitmap named = BitmapFactory.decodeFile(made.getPath());
		// The first report's picture and its .grpt file are removed, so the second report under
		// the same name is made afresh.
		made.delete();
		new File(made.getParentFile(), "Unticked.grpt").delete();
		AppSettings settings = open();
		idle();
		ListView reportRows = (ListView) tap(settings.getListView(), "screen_report").findViewById(android.R.id.list);
		// Tapping the checkbox row flips "visible_project_name"; it is read with a default of
		// true, so false can only be the stored value.
		tap(reportRows, "visible_project_name");
		assertEquals(false, prefs.getBoolean("visible_project_name", true));
		// made again with the same settings it is the same picture; without the name its lines below move up
		reports.jpegReport("Unticked");
		reports.tearDown();
		assertFalse(named.sameAs(BitmapFactory.decodeFile(made.getPath())));
	}

	@Test
	public void helpShowsTheManual() {
		AppSettings settings = open();
		// The help preference starts `HelpActivity`; the started intent is taken from the shadow
		// and used to build it.
		settings.getPreferenceScreen().findPreference("help").performClick(settings.getPreferenceScreen());
		Intent intent = shadowOf(settings).getNextStartedActivity();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		WebView web = (WebView) help.findViewById(IdRes.webView);
		assertEquals("file:///android_asset/manual.htm", shadowOf(web).getLastLoadedUrl());
	}
}
