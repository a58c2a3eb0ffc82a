/*
 * Shows the app's preference screen and keeps each preference's summary in step with its stored
 * value. initSummary sets the first summary and registers this activity as change listener. For
 * list preferences it records the key, so onPreferenceChange maps the raw value to its display
 * entry in the same way. The email_pass value is never shown; its summary becomes a mask. Camera
 * parameters survive configuration changes through onRetainNonConfigurationInstance and are read
 * back in onCreate. On Back, the activity applies the GPS setting and may reopen the camera
 * screen.
 */
package ru.zalritia.android.geocam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;

import ru.zalritia.android.geocam.cam.CameraActivity;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.view.LogoAdapter;

public class AppSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    Context context;
    Preference logoPref;
    SharedPreferences prefs;
    /**
     * Keys registered as list preferences by initSummary; onPreferenceChange reads it to decide
     * whether to map a value to its entry label.
     */
    private HashSet listKeys;
    private Camera.Parameters cameraParams;
    private Dialog dialog;
    /**
     * When set, onResume clears it and shows the logo list dialog.
     */
    private boolean pendingDialog;

    private void initSummary(Preference p, boolean isList) {
        if (p != null) {
            String key = p.getKey();
            // Reads the value with getString, so every preference passed here must store a String.
            String summary = prefs.getString(key, "");
            CharSequence listItem = null;

            if (isList) {
                if (listKeys == null) {
                    listKeys = new HashSet();
                }
                listKeys.add(key);

                ListPreference listPref = (ListPreference) p;

                // Looks up the stored value among the entry values, and on a match the summary
                // becomes the matching human-readable entry instead of the raw value.
                int index = ViewUtils.indexOf(listPref.getEntryValues(), summary);
                if (index >= 0) {
                    listItem = listPref.getEntries()[index];
                }
            }

            // email_pass gets no summary at start, so its stored value is never displayed.
            if (!(key.equals("email_pass"))) {
                if (listItem == null) {
                    listItem = summary;
                }
                p.setSummary(listItem);
            }

            p.setOnPreferenceChangeListener(this);
        }
    }

    public final void showListDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LogoAdapter adapter = new LogoAdapter(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // The list lives in an inflated layout, which also holds a text view for the empty case.
        // The built dialog is kept in the dialog field.
        View root = inflater.inflate(LayoutIds.T, null);

        ListView listView = (ListView) root.findViewById(IdRes.bW);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new LogoItemClickListener(this, adapter));
        listView.setOnItemLongClickListener(new LogoItemLongClickListener(this, adapter));

        TextView nullView = (TextView) root.findViewById(IdRes.ei);
        nullView.setText(StringIds.aL);
        builder.setView(root);
        builder.setPositiveButton(android.R.string.ok,
                new LogoSummaryClickListener(this, adapter));
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Applies the GPS choice when leaving. use_gps defaults to true, so a missing key turns
        // GPS on.
        if (prefs.getBoolean("use_gps", true)) {
            App.startGps();
        } else {
            App.stopGps();
        }

        // When save_model is on, the ext preference is forced back to "jpg".
        if (prefs.getBoolean("save_model", true)) {
            SharedPreferences.Editor pe = prefs.edit();
            pe.putString("ext", "jpg").commit();
        }

        Intent i = getIntent();
        if (i != null) {
            // An extra "activity" of 1 asks to reopen CameraActivity after this screen closes.
            if (i.getIntExtra("activity", 0) == 1) {
                i = new Intent(this, CameraActivity.class);
                startActivity(i);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Non-null only after a configuration change, when it returns what
        // onRetainNonConfigurationInstance gave. Otherwise the parameters come from the camera
        // session and may still be null.
        cameraParams = (Camera.Parameters) getLastNonConfigurationInstance();

        if (cameraParams == null) {
            ru.zalritia.android.geocam.cam.CameraSession session = ru.zalritia.android.geocam.cam.CameraSession.getInstance();
            cameraParams = session.getParameters();
        }

        addPreferencesFromResource(XmlIds.preferences);

        PreferenceScreen preferenceScreen = getPreferenceScreen();
        ListPreference listPreference = (ListPreference) preferenceScreen.findPreference("meter_or_inch");
        initSummary(listPreference, true);

        listPreference = (ListPreference) preferenceScreen.findPreference("format_coordinate");
        initSummary(listPreference, true);

        PreferenceScreen moreCameraScreen = (PreferenceScreen) preferenceScreen.findPreference("more_camera");
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Configures the camera sub-screen from the parameters and the display size before their
        // summaries are set below.
        ru.zalritia.android.geocam.cam.CameraPrefs.configure(moreCameraScreen, cameraParams, width, height);
        initSummary(moreCameraScreen.findPreference("pref_camera_jpegquality_key"), true);

        // Picture size, flash and focus summaries are set only when camera parameters exist.
        if (cameraParams != null) {
            initSummary(moreCameraScreen.findPreference("pref_camera_picturesize_key"), false);

            initSummary(moreCameraScreen.findPreference("pref_camera_flashmode_key"), true);

            initSummary(moreCameraScreen.findPreference("pref_camera_focusmode_key"), true);
        }

        EditTextPreference edp = (EditTextPreference) moreCameraScreen.findPreference("hview");
        String title = (String) edp.getTitle();
        // Drops the title's last character. This requires a non-empty String title, or substring
        // throws.
        title = title.substring(0, title.length() - 1);
        edp.setTitle(title);
        initSummary(edp, false);

        edp = (EditTextPreference) moreCameraScreen.findPreference("vview");
        title = (String) edp.getTitle();
        title = title.substring(0, title.length() - 1);
        edp.setTitle(title);
        initSummary(edp, false);

        EditTextPreference prefixPreference = (EditTextPreference) preferenceScreen.findPreference("prefix");
        // Limits the prefix to three characters, with an uppercase filter applied first.
        prefixPreference.getEditText().setFilters(new InputFilter[]{new UpperCaseFilter(), new InputFilter.LengthFilter(3)});
        initSummary(prefixPreference, false);

        listPreference = (ListPreference) preferenceScreen.findPreference("ext");
        initSummary(listPreference, false);

        Preference aboutPref = preferenceScreen.findPreference("about_app");
        Resources resources = getResources();
        // Fills the about summary by formatting one resource string with another.
        aboutPref.setSummary(
                String.format(resources.getString(StringIds.a),
                        resources.getString(StringIds.g)));

        Preference feedbackPref = preferenceScreen.findPreference("feedback");
        feedbackPref.setOnPreferenceClickListener(new FeedbackClickListener(this, resources));

        PreferenceScreen screen = (PreferenceScreen) preferenceScreen.findPreference("screen_report");
        edp = (EditTextPreference) screen.findPreference("author");
        initSummary(edp, false);

        logoPref = screen.findPreference("logo");
        String logo = prefs.getString("logo", "_gc");
        String summaryText = null;

        // Chooses the logo summary. The three built-in keys use a resource label plus an optional
        // number, "text_logo" shows the saved text, and anything else is treated as a file name
        // passed through stripExtension.
        if (logo.equals("_gc")) {
            summaryText = getString(StringIds.by);
        } else if (logo.equals("_gc1")) {
            summaryText = getString(StringIds.by) + " 1";
        } else if (logo.equals("_gc2")) {
            summaryText = getString(StringIds.by) + " 2";
        } else if (logo.equals("text_logo")) {
            summaryText = prefs.getString("text_logo", "");
        } else {
            summaryText = FileUtils.stripExtension(logo);
        }
        logoPref.setSummary(summaryText);
        logoPref.setOnPreferenceClickListener(new SettingsPreferenceClickListener(this));

        PreferenceCategory category = (PreferenceCategory) preferenceScreen.findPreference("category_map_upload_time");

        listPreference = (ListPreference) category.findPreference("wifi_map_upload_time");
        // Entries and values are the same strings, so isList false still shows a readable summary.
        String[] entryValues = {"1", "2", "3", "4", "5", "6"};
        listPreference.setEntries(entryValues);
        listPreference.setEntryValues(entryValues);
        initSummary(listPreference, false);

        listPreference = (ListPreference) category.findPreference("mobile_map_upload_time");
        entryValues = new String[]{"4", "5", "6", "7", "8", "9"};
        listPreference.setEntries(entryValues);
        listPreference.setEntryValues(entryValues);
        initSummary(listPreference, false);

        category = (PreferenceCategory) preferenceScreen.findPreference("category_geoobjects");
        Preference colorPreference = category.findPreference("color_bottom");
        title = "A: ";
        // The default Color.WHITE gives the summary "A: 255 R: 255 G: 255 B: 255".
        int color = prefs.getInt("color_bottom", Color.WHITE);
        title = title + Color.alpha(color);
        title = title + " R: ";
        title = title + Color.red(color);
        title = title + " G: ";
        title = title + Color.green(color);
        title = title + " B: ";
        title = title + Color.blue(color);
        colorPreference.setSummary(title);
        colorPreference.setOnPreferenceClickListener(new ColorPreferenceClickListener(this, colorPreference));

        category = (PreferenceCategory) preferenceScreen.findPreference("category_grid");
        listPreference = (ListPreference) category.findPreference("s_spc");
        entryValues = new String[]{"1", "5", "10", "15", "20", "50", "100"};
        listPreference.setEntries(entryValues);
        listPreference.setEntryValues(entryValues);
        initSummary(listPreference, false);

        listPreference = (ListPreference) category.findPreference("s_cnt");
        // Builds the values "1" to "10" for the s_cnt list.
        entryValues = new String[10];
        for (int i = 0; i < 10; i++) {
            entryValues[i] = String.valueOf(i + 1);
        }
        listPreference.setEntries(entryValues);
        listPreference.setEntryValues(entryValues);
        initSummary(listPreference, false);
    }

    @Override
    public boolean onPreferenceChange(Preference p, Object newValue) {
        String key = p.getKey();
        // Casts the new value to CharSequence, so every preference wired to this listener must
        // deliver text.
        CharSequence summary = (CharSequence) newValue;

        if (listKeys != null && listKeys.contains(key)) {
            ListPreference listPref = (ListPreference) p;
            int index = ViewUtils.indexOf(listPref.getEntryValues(), summary);
            if (index >= 0) {
                summary = listPref.getEntries()[index];
            }
        }

        if (!(key.equals("email_pass"))) {
            p.setSummary(summary);
        } else {
            if (summary.length() > 0) {
                // Any non-empty password is shown as "xxxxx", and an empty one clears the summary.
                p.setSummary("xxxxx");
            } else {
                p.setSummary("");
            }
        }

        // Returning true lets the new value be saved.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingDialog) {
            pendingDialog = false;
            showListDialog();
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Hands the camera parameters to the next instance, which reads them in onCreate through
        // getLastNonConfigurationInstance.
        return cameraParams;
    }
}
