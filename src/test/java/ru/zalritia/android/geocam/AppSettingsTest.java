package ru.zalritia.android.geocam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.CheckBox;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import ru.zalritia.android.geocam.cam.CameraActivity;
import ru.zalritia.android.geocam.cam.CameraSession;
import ru.zalritia.android.geocam.coords.GeoUtils;
import ru.zalritia.android.geocam.logo.LogoEditActivity;

/** Settings as the camera's menu opens them: summaries, camera sizes, colour, report logo, logo editor, help. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
	}

	private AppSettings open() {
		Intent intent = new Intent(App.getContext(), AppSettings.class).putExtra("activity", 1);
		return Robolectric.buildActivity(AppSettings.class, intent).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void choose(AppSettings settings, String key, int item) {
		ListPreference preference = (ListPreference) settings.getPreferenceScreen().findPreference(key);
		// What the list dialog does with a tapped row.
		String value = preference.getEntryValues()[item].toString();
		if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
			preference.setValue(value);
		}
	}

	@Test
	public void unitsAndCoordinateFormatShowInSummariesAndAreUsed() {
		AppSettings settings = open();
		assertEquals("10.0", GeoUtils.formatDistance(10));
		String degrees = GeoUtils.formatCoordinates(55.7558, 37.6);
		choose(settings, "meter_or_inch", 1);
		choose(settings, "format_coordinate", 1);
		assertEquals("Feet", settings.getPreferenceScreen().findPreference("meter_or_inch").getSummary().toString());
		assertEquals(settings.getString(StringIds.coordinateFormatDms),
				settings.getPreferenceScreen().findPreference("format_coordinate").getSummary().toString());
		assertEquals("32.8", GeoUtils.formatDistance(10));
		assertTrue(!degrees.equals(GeoUtils.formatCoordinates(55.7558, 37.6)));
		settings.onBackPressed();
		assertEquals(CameraActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cameraScreenListsThePictureSizes() throws Exception {
		Camera camera = CameraSession.getInstance().open();
		Camera.Parameters parameters = camera.getParameters();
		parameters.set("picture-size-values", "640x480,2048x1536,1600x1200");
		camera.setParameters(parameters);
		CameraSession.getInstance().saveParameters();
		CameraSession.getInstance().release();
		AppSettings settings = open();
		ListPreference sizes = (ListPreference) settings.getPreferenceScreen().findPreference("pref_camera_picturesize_key");
		assertEquals(Arrays.asList("2048x1536 (3 " + settings.getString(StringIds.megapixels) + ")",
				"1600x1200 (2 " + settings.getString(StringIds.megapixels) + ")",
				"640x480 (0.3 " + settings.getString(StringIds.megapixels) + ")"),
				Arrays.asList(toStrings(sizes.getEntries())));
	}

	private static String[] toStrings(CharSequence[] values) {
		String[] out = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			out[i] = values[i].toString();
		}
		return out;
	}

	@Test
	public void colourPickedIsStored() {
		AppSettings settings = open();
		Preference colour = settings.getPreferenceScreen().findPreference("color_bottom");
		colour.performClick(settings.getPreferenceScreen());
		ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		((ColorPickerView) dialog.findViewById(ViewIds.colorPicker)).setColor(0xffff0000);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0xffff0000, prefs.getInt("color_bottom", 0));
		assertEquals("A: 255 R: 255 G: 0 B: 0", colour.getSummary().toString());
	}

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
	public void logoEditedInTheEditorIsSavedAndChosen() throws Exception {
		AppSettings settings = open();
		settings.getPreferenceScreen().findPreference("edit_logo").performClick(settings.getPreferenceScreen());
		Intent intent = shadowOf(settings).getNextStartedActivity();
		LogoEditActivity editor = Robolectric.buildActivity(LogoEditActivity.class, intent).setup().get();
		((EditText) editor.findViewById(ViewIds.firstText)).setText("Survey team");
		((EditText) editor.findViewById(ViewIds.secondText)).setText("North site");
		((CheckBox) editor.findViewById(ViewIds.firstEnable)).setChecked(true);
		((CheckBox) editor.findViewById(ViewIds.secondEnable)).setChecked(true);
		((SeekBar) editor.findViewById(ViewIds.firstSize)).setProgress(18);
		editor.findViewById(ViewIds.firstColor).performClick();
		ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		((ColorPickerView) picker.findViewById(ViewIds.colorPicker)).setColor(0xff0000ff);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((CheckBox) editor.findViewById(ViewIds.checkLegend)).setChecked(true);
		((SeekBar) editor.findViewById(ViewIds.logoLineWidth)).setProgress(2);
		idle();
		editor.onBackPressed();
		AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(ViewIds.logoNameEdit)).setText("Team");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		File lgpt = new File(App.getLogoDir(), "Team.lgpt");
		File jpg = new File(App.getLogoDir(), "Team.jpg");
		assertTrue(lgpt.exists());
		String saved = new String(java.nio.file.Files.readAllBytes(lgpt.toPath()), "UTF-8");
		assertTrue(saved, saved.contains("Survey team") && saved.contains("North site") && saved.contains("\"size\":18")
				&& saved.contains("\"color\":-16776961") && saved.contains("\"view line\":true"));
		Bitmap image = BitmapFactory.decodeFile(jpg.getPath());
		assertEquals(280, image.getWidth());
		assertEquals(40, image.getHeight());
		assertEquals("Team.jpg", prefs.getString("logo", null));
		assertTrue(editor.isFinishing());
	}

	@Test
	public void helpShowsTheManual() {
		AppSettings settings = open();
		settings.getPreferenceScreen().findPreference("help").performClick(settings.getPreferenceScreen());
		Intent intent = shadowOf(settings).getNextStartedActivity();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		WebView web = (WebView) help.findViewById(IdRes.webView);
		assertEquals("file:///android_asset/manual.htm", shadowOf(web).getLastLoadedUrl());
	}
}
