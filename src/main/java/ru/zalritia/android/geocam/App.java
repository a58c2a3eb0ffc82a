/*
 * Holds process-wide state and helpers as statics: the application context, paths under the
 * external storage root, one camera controller, and a few dialog and keyboard helpers. onCreate
 * must run first. It stores the context, migrates preferences when the version changes, registers
 * the database schema and creates the camera controller. Last, it copies bundled assets into the
 * storage tree. Until then, getContext returns null, and openRawResource2 and the camera methods
 * throw a NullPointerException. Path getters cache their value on first use, and several also
 * create the directory on every call. The one-time asset copies are guarded by boolean preference
 * flags, so they do not run again on later launches.
 */
package ru.zalritia.android.geocam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import ru.zalritia.android.geocam.cam.CameraController;
import ru.zalritia.android.geocam.db.GeocamDbHelper;
import ru.zalritia.android.geocam.db.ProjectStore;

public class App extends Application {
    public static final com.dropbox.client2.session.Session.AccessType dropboxAccessType = com.dropbox.client2.session.Session.AccessType.DROPBOX;
    /**
     * Entries 0–9 use the palka prefix and 10–29 the pin prefix, each followed by one of the ten
     * colour strings that markerIndex recognises.
     */
    public static final String[] markerNames = {"palka01280", "palka0128255",
            "palka131226198", "palka13918375", "palka21577241", "palka25500",
            "palka2551280", "palka2552550", "palka42204254", "palka640128",
            "pin01280", "pin0128255", "pin131226198", "pin13918375",
            "pin21577241", "pin25500", "pin2551280", "pin2552550",
            "pin42204254", "pin640128", "pin01280", "pin0128255",
            "pin131226198", "pin13918375", "pin21577241", "pin25500",
            "pin2551280", "pin2552550", "pin42204254", "pin640128"};
    /**
     * Keeps the last dialog built by showInfoDialog, so a second call while it is still showing
     * reuses it instead of stacking another.
     */
    protected static AlertDialog infoDialog = null;
    private static Context appContext;
    private static String mainDir;
    private static String tagsDir;
    private static String smapDir;
    private static String modelsDir;
    private static File geophotoDir;
    private static File thumbnailsDir;
    private static File reportDir;
    private static String logoDir;
    private static String fromGeophotoTempDir;
    private static String topTempDir;
    private static String projectionTempDir;
    private static String fontsDir;
    private static File tempDir;
    private static File hashDir;
    protected static ru.zalritia.android.geocam.cam.CameraController camera;
    public static String units = "meter";
    /**
     * Read once when the class loads, and every path getter below builds on it, so a later change
     * to the storage root is not picked up.
     */
    public static String externalStorageRoot = Environment.getExternalStorageDirectory().toString();
    public static final Integer[] iconIdsSet1 = {DrawableRes.al, DrawableRes.an, DrawableRes.ap, DrawableRes.ar, DrawableRes.at, DrawableRes.av, DrawableRes.ax, DrawableRes.az, DrawableRes.aB, DrawableRes.aD, DrawableRes.aI, DrawableRes.aK, DrawableRes.aM, DrawableRes.aO, DrawableRes.aQ, DrawableRes.aS, DrawableRes.aU, DrawableRes.aW, DrawableRes.aY, DrawableRes.ba};
    public static final Integer[] iconIdsSet2 = {DrawableRes.bp, DrawableRes.bq, DrawableRes.br, DrawableRes.bs, DrawableRes.bt, DrawableRes.bu, DrawableRes.bv, DrawableRes.bw, DrawableRes.bx, DrawableRes.by, DrawableRes.aI, DrawableRes.aK, DrawableRes.aM, DrawableRes.aO, DrawableRes.aQ, DrawableRes.aS, DrawableRes.aU, DrawableRes.aW, DrawableRes.aY, DrawableRes.ba};
    public static final Integer[] iconIdsSet3 = {DrawableRes.am, DrawableRes.ao, DrawableRes.aq, DrawableRes.as, DrawableRes.au, DrawableRes.aw, DrawableRes.ay, DrawableRes.aA, DrawableRes.aC, DrawableRes.aE, DrawableRes.aJ, DrawableRes.aL, DrawableRes.aN, DrawableRes.aP, DrawableRes.aR, DrawableRes.aT, DrawableRes.aV, DrawableRes.aX, DrawableRes.aZ, DrawableRes.bb};

    // Maps the colour held in the first three values of the given group of four to a marker colour index.
    public static int markerIndex(int iconStyle, int... props) {
        int mIdx = 0;
        // Joins three decimal values with no separator. For iconStyle 1 it reads props[4],
        // props[5] and props[6], so 0, 128 and 255 give "0128255" and index 1. props must hold at
        // least iconStyle*4+3 values, or this throws ArrayIndexOutOfBoundsException.
        String hash = Integer.toString(props[iconStyle * 4]) +
                Integer.toString(props[iconStyle * 4 + 1]) +
                Integer.toString(props[iconStyle * 4 + 2]);
        if (hash.equals("01280"))
            mIdx = 0;
        else if (hash.equals("0128255"))
            mIdx = 1;
        else if (hash.equals("131226198"))
            mIdx = 2;
        else if (hash.equals("13918375"))
            mIdx = 3;
        else if (hash.equals("21577241"))
            mIdx = 4;
        else if (hash.equals("25500"))
            mIdx = 5;
        else if (hash.equals("2551280"))
            mIdx = 6;
        else if (hash.equals("2552550"))
            mIdx = 7;
        else if (hash.equals("42204254"))
            mIdx = 8;
        else if (hash.equals("640128"))
            mIdx = 9;

        // A string not in the table leaves mIdx at 0, the same result as the first colour, so an
        // unknown colour cannot be told apart from it.
        return mIdx;
    }

    /**
     * Returns the installed package's versionCode, or 0 when the package lookup fails. onCreate
     * treats 0 as unknown and skips all version handling.
     */
    public static int getVersionCode(Context context) {
        int version = 0;
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getApplicationInfo().packageName;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }
        return version;
    }

    public static Context getContext() {
        return appContext;
    }

    public static InputStream openRawResource2(int resId) {
        return appContext.getResources().openRawResource(resId);
    }

    /**
     * SHOW_FORCED makes this a toggle: it shows the soft keyboard when hidden and hides it when
     * shown.
     */
    public static void toggleKeyboard(Activity activity) {
        InputMethodManager m = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        m.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void hideKeyboard(Activity activity, EditText editText) {
        InputMethodManager m = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * The dialog cannot be cancelled, so Back does not close it. Only the OK button dismisses it,
     * and that click goes to a FinishActivityListener built with the given activity.
     */
    public static void showAlert(Activity activity, String title, String message) {
        final FinishActivityListener listener = new FinishActivityListener(activity);

        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title).setMessage(message)
                .setNeutralButton(android.R.string.ok, listener)
                .show();
    }

    public static void showInfoDialog(final Context context, final DialogInterface.OnClickListener listener) {
        AlertDialog dialog = infoDialog;
        // A new dialog is built only when none exists or the last one is no longer showing.
        if (dialog == null || !dialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(StringIds.aa)
                    .setMessage(StringIds.Z)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setNeutralButton(android.R.string.ok, new DismissClickListener(listener));
            // A cancel listener wrapping the same listener is installed only when a listener is
            // given. With null, the OK button still has its DismissClickListener.
            if (listener != null) {
                builder.setOnCancelListener(new CancelToClickListener(listener));
            }

            dialog = builder.show();
        }
        // Stores either the new dialog or the one still showing, so the next call sees the current
        // one.
        infoDialog = dialog;
    }

    /**
     * Reads up to 1024 bytes per pass and writes only the count read, so a final short read of 300
     * bytes writes 300. Neither stream is closed here; the caller closes them.
     */
    private static void copyStream(InputStream in,
            OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int read = in.read(buffer);
            if (read == -1)
                return;
            out.write(buffer, 0, read);
        }
    }

    /**
     * Overwrites target when it exists. Any failure is ignored, including a missing parent
     * directory, which makes FileOutputStream throw. In that case the target may be absent or only
     * partly written.
     */
    private void copyAsset(String assetName, File target) {
        AssetManager assetManager = getAssets();
        try {
            InputStream in = assetManager.open(assetName);
            FileOutputStream out = new FileOutputStream(target);
            copyStream(in, out);
            in.close();
            out.flush();
            out.close();
            return;
        } catch (Exception e) {
        }
    }

    private void copyAssetDir(String assetPath, String targetDir) {
        AssetManager assetManager = getAssets();
        try {
            String[] entries = assetManager.list(assetPath);
            // A missing or empty listing returns before any directory is made. AssetManager.list
            // also returns an empty array for a plain file.
            if ((entries == null) || (entries.length <= 0))
                return;
            File dir = new File(targetDir, assetPath);
            dir.mkdirs();
            int count = entries.length;
            for (int i = 0; i < count; i++) {
                String name = entries[i];
                // An entry with a dot is treated as a file, and one without as a subdirectory. A
                // dotless file therefore lists as empty on recursion and is skipped.
                if (name.indexOf(".") != -1)
                    copyAsset(assetPath + "/" + name, new File(dir, name));
                else
                    copyAssetDir(assetPath + "/" + name, targetDir);
            }
        } catch (IOException e) {
        }
    }

    /**
     * Caches the path string on first use but checks and creates the directory on every call.
     * Other getters depend on that, such as getTempDir, whose single-level mkdir needs the geocam
     * folder to exist.
     */
    public static String getMainDir() {
        String path = mainDir;
        if (path == null) {
            path = externalStorageRoot + "/geocam/";
            mainDir = path;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    public static String getAuthor(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string when no author has been saved.
        String authorName = prefs.getString("author", "");
        return authorName;
    }

    /**
     * Same pattern as getMainDir. mkdirs also creates the geocam parent, so this works even if
     * getMainDir was never called.
     */
    public static String getModelsDir() {
        String path = modelsDir;
        if (path == null) {
            path = externalStorageRoot + "/geocam/models/";
            modelsDir = path;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    public static void showDefaultInfoDialog(Context context) {
        App.showInfoDialog(context, null);
    }

    public static String getSmapDir() {
        String path = smapDir;
        if (path == null) {
            path = externalStorageRoot + "/geocam/smap/";
            smapDir = path;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    public static String getTagsDir() {
        String path = tagsDir;
        if (path == null) {
            path = externalStorageRoot + "/geocam/tags/";
            tagsDir = path;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * Used by copyAssets as the target for the .txt model files, so it must exist before those
     * copies run, which the mkdirs here ensures.
     */
    public static String getFromGeophotoTempDir() {
        String path = fromGeophotoTempDir;
        if (path == null) {
            path = externalStorageRoot + "/geocam/temp/from_geophoto/";
            fromGeophotoTempDir = path;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    public static String getTopTempDir() {
        String path = topTempDir;
        if (path == null) {
            path = externalStorageRoot + "/geocam/temp/top/";
            topTempDir = path;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    public static String getProjectionTempDir() {
        String path = projectionTempDir;
        if (path == null) {
            path = externalStorageRoot + "/geocam/temp/projection/";
            projectionTempDir = path;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * Its trailing slash does not affect File.getParent, which copyAssets uses to find the folder
     * above Fonts.
     */
    public static String getFontsDir() {
        String path = fontsDir;
        if (path == null) {
            path = externalStorageRoot + "/geocam/Param/Fonts/";
            fontsDir = path;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * Only builds and caches the File; the directory is not created. The same holds for
     * getThumbnailsDir and getReportDir, so callers must create it themselves.
     */
    public static File getGeophotoDir() {
        if (geophotoDir == null) {
            geophotoDir = new File(externalStorageRoot + "/geocam/geophoto/");
        }
        return geophotoDir;
    }

    public static File getThumbnailsDir() {
        if (thumbnailsDir == null) {
            thumbnailsDir = new File(externalStorageRoot + "/geocam/.thumbnails/");
        }
        return thumbnailsDir;
    }

    public static File getReportDir() {
        if (reportDir == null) {
            reportDir = new File(externalStorageRoot + "/geocam/report/");
        }
        return reportDir;
    }

    public static String getLogoDir() {
        String path = logoDir;
        if (path == null) {
            path = externalStorageRoot + "/geocam/logo/";
            logoDir = path;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * mkdir creates one level only, so temp appears only if the geocam folder already exists, for
     * example after any getter that calls mkdirs.
     */
    public static File getTempDir() {
        if (tempDir == null) {
            tempDir = new File(externalStorageRoot + "/geocam/temp/");
        }
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }
        return tempDir;
    }

    /**
     * Same single-level mkdir, so hash is created only when temp already exists. Calling
     * getTempDir first guarantees that.
     */
    public static File getHashDir() {
        if (hashDir == null) {
            hashDir = new File(externalStorageRoot + "/geocam/temp/hash/");
        }
        if (!hashDir.exists()) {
            hashDir.mkdir();
        }
        return hashDir;
    }

    public static void pauseCamera() {
        camera.stopSensors();
    }

    public static void resumeCamera() {
        camera.startSensors();
    }

    public static ru.zalritia.android.geocam.cam.CameraController getCamera() {
        return camera;
    }

    /**
     * Clears gpsEnabled after stopping location updates, so a later startGps starts them again
     * instead of skipping.
     */
    public static void stopCamera() {
        final CameraController cam = camera;
        cam.stopSensors();
        cam.stopLocationUpdates();
        cam.gpsEnabled = false;
    }

    /**
     * The flag guard keeps location updates from being started twice when GPS is already on.
     * stopGps uses the same guard to avoid a second stop.
     */
    public static void startGps() {
        if (!camera.gpsEnabled) {
            camera.startLocationUpdates(true);
        }
        camera.gpsEnabled = true;
    }

    public static void stopGps() {
        if (camera.gpsEnabled) {
            camera.stopLocationUpdates();
        }
        camera.gpsEnabled = false;
    }

    public static boolean isExternalStorageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return Environment.getExternalStorageState().equals("mounted");
    }

    /**
     * Runs in four phases. Models and their companion files are copied once under the "assets"
     * flag, and the sample map project once under "assets_maps". Fonts are copied whenever their
     * folder is empty. Logos are copied on every launch, overwriting files of the same name.
     */
    private void copyAssets() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean model = prefs.getBoolean("assets", false);
        if (!model) {
            String[] models = {
                    "vincent.3DS", "vin.png", "rainbow_texture.png",
                    "rainbow.mtl", "rainbow.obj", "2x2.obj", "2x2.mtl",
                    "text2.png",
            };

            for (int i = 0; i < models.length; i++) {
                copyAsset(models[i], new File(getModelsDir(), models[i]));
            }

            String[] models_proj = {
                    "rainbow.txt", "2x2.txt", "vincent.txt"
            };

            for (int i = 0; i < models_proj.length; i++) {
                copyAsset(models_proj[i], new File(getProjectionTempDir(), models_proj[i]));
            }

            String[] models_top = {
                    "rainbow.png", "2x2.png", "vincent.png",
            };

            for (int i = 0; i < models_top.length; i++) {
                copyAsset(models_top[i], new File(getTopTempDir(), models_top[i]));
            }

            // Stored as one comma-separated value, "2x2.obj,rainbow.obj,vincent.3ds".
            String default_list_model = "2x2.obj," + "rainbow.obj," + "vincent.3ds".toString();
            // The flag is committed even if some copies failed, because copyAsset ignores errors,
            // so this phase never retries.
            prefs.edit().putBoolean("assets", true).putString("list_model", default_list_model).commit();
        }

        String parisDir = "Paris";
        model = prefs.getBoolean("assets_maps", false);
        if (!model) {
            // Copies the Paris asset folder to getSmapDir()/Paris/...
            copyAssetDir(parisDir, getSmapDir());
            // Runs before the default project's directories are looked up below.
            ProjectFiles.ensureDefaultProject(this);
            copyAsset("Paris.smap", new File(getSmapDir(), "Paris.smap"));
            // Failures creating these folders are ignored. The PDF and GRP copies below then fail
            // silently as well, because FileOutputStream needs the parent directory.
            try {
                File geophotoDir = ProjectFiles.getGeophotosDirByName("default");
                if (!geophotoDir.exists()) {
                    geophotoDir.mkdirs();
                }
                File reportDir = ProjectFiles.getReportsDirByName("default");
                if (!reportDir.exists()) {
                    reportDir.mkdirs();
                }
            } catch (Exception exc) {
            }
            copyAsset("Paris.pdf", new File(ProjectFiles.getReportsDirByName("default"), "Paris.pdf"));
            copyAsset("Paris.grp", new File(ProjectFiles.getReportsDirByName("default"), "Paris.grp"));

            File projectDataFile = ProjectFiles.getProjectDataFile(ProjectFiles.getProjectDir("default"));
            String[] projectMaps = new String[]{"Paris.smap"};
            // Records Paris.smap as the only map in the default project's data file.
            ru.zalritia.android.geocam.storage.ProjectFiles.setProjectMaps(projectDataFile, projectMaps);

            prefs.edit().putBoolean("assets_maps", true).commit();
        }

        File fontsDir = new File(getFontsDir());
        String[] array = fontsDir.list();
        // getFontsDir has just created the folder, so list is normally empty rather than null on
        // first run. Either case triggers the copy.
        if (array == null || array.length == 0) {
            // The target is the parent of the fonts folder. For a path ending /geocam/Param/Fonts/
            // that parent is /geocam/Param, so asset "Fonts/x" lands back in .../Param/Fonts/x.
            copyAssetDir("Fonts", (new File(getFontsDir())).getParent());
        }

        copyAsset("geocam.png", new File(getLogoDir(), "geocam.png"));
        copyAsset("Logo 1.jpg", new File(getLogoDir(), "Logo 1.jpg"));
        copyAsset("Logo 1.lgpt", new File(getLogoDir(), "Logo 1.lgpt"));
        copyAsset("Logo 2.jpg", new File(getLogoDir(), "Logo 2.jpg"));
        copyAsset("Logo 2.lgpt", new File(getLogoDir(), "Logo 2.lgpt"));
        copyAsset("Logo 3.jpg", new File(getLogoDir(), "Logo 3.jpg"));
        copyAsset("Logo 3.lgpt", new File(getLogoDir(), "Logo 3.lgpt"));
        copyAsset("Logo 4.jpg", new File(getLogoDir(), "Logo 4.jpg"));
        copyAsset("Logo 4.lgpt", new File(getLogoDir(), "Logo 4.lgpt"));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, because the static helpers and later steps read appContext.
        appContext = this.getApplicationContext();
        // OpenCV's native library, once, before photos and reports use it
        nu.pattern.OpenCV.loadLocally();
        units = getResources().getString(StringIds.cl);
        // With readAgain false, defaults from the XML are applied only on the first run. After
        // that, keys the user has set are left alone.
        PreferenceManager.setDefaultValues(this, XmlIds.preferences, false);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor pe = prefs.edit();

        int previousVersion = -1;

        int curVersionCode = App.getVersionCode(this);
        // A version code of 0 means the lookup failed, and the version handling is then skipped.
        if (curVersionCode > 0) {
            previousVersion = prefs.getInt("version", -1);
            if (curVersionCode != previousVersion) {
                // Reset some preferences
                if (previousVersion != -1) {
                    pe.remove("up_r_db");
                    pe.remove("c_t");
                    pe.remove("pro_info");
                }

                pe.putBoolean("show_info", true);
                pe.putInt("version", curVersionCode);
            }
        }

        if (prefs.getString("prefix", null) == null) {
            Random random = new Random();
            char[] buffer = new char[3];
            for (int i = 0; i < buffer.length; i++) {
                // nextInt(26) gives 0–25, added to 'A' for a letter A–Z. For example, 2 gives 'C'.
                // The result is three such letters.
                buffer[i] = (char) (random.nextInt('Z' - 'A' + 1) + 'A');
            }
            pe.putString("prefix", new String(buffer));
        }

        if (prefs.getString("geoobject_type", null) == null) {
            pe.putString("geoobject_type", "1");
        }

        if (prefs.getString("format_coordinate", null) == null) {
            pe.putString("format_coordinate", getString(StringIds.coordinateFormatDegrees));
        }

        // Reads committed values only, so the "1" queued above is not seen. A missing key yields
        // "2", which matches neither legacy value. The inner commit writes every edit queued on pe
        // so far.
        String s = prefs.getString("geoobject_type", "2");
        if (s.equals("pin")) {
            pe.putString("geoobject_type", "2").commit();
        } else if (s.equals("line")) {
            pe.putString("geoobject_type", "1").commit();
        }

        pe.commit();

        // The database schema is registered before the camera and asset steps below.
        ProjectStore.getInstance().setSchema(new GeocamDbHelper(appContext));

        // The camera controller is created here, and every App camera and GPS method dereferences
        // it.
        camera = new CameraController(
                (SensorManager) getSystemService(SENSOR_SERVICE),
                (LocationManager) getSystemService(LOCATION_SERVICE));

        // Runs last, once the preference edits are committed and the camera exists.
        this.copyAssets();
    }
}
