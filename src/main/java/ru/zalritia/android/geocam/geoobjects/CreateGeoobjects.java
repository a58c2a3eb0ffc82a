/*
 * Lets the user place, select and edit geoobject files on a map, working on copies in
 * cacheDir/objects rather than on the project's files. The screen shows two map views (one visible
 * at a time) and keeps its editing state in static fields, so the overlays' static tap callbacks
 * and the dialog listeners share it. onCreate fills the cache one of three ways: from an intent
 * URI through ObjectLoaderThread, by copying the named project objects, or by keeping an unsaved
 * earlier session. A map tap is deferred through a handler so that a tap on an object can cancel
 * it; addPoint then creates or moves the selected object. refreshObjects writes the edited fields
 * to the object's cache file and redraws both overlays.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.DrawableIds;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.R;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.storage.GeoObjectFiles;

/**
 * Creates and edits the geoobjects of a project on a map. The objects are copied into
 * cacheDir/objects; in create mode map taps place the selected object (a site gets one point per
 * tap), taps on an object select it; saving moves the cache back into the project.
 */
public class CreateGeoobjects extends MapActivity {

    /** The colours of App.markerIndex, in its order. */
    private static final int[][] COLOURS = {{0, 128, 0}, {0, 128, 255}, {131, 226, 198},
        {139, 183, 75}, {215, 77, 241}, {255, 0, 0}, {255, 128, 0}, {255, 255, 0},
        {42, 204, 254}, {64, 0, 128}};

    /**
     * Project whose geoobjects directory supplies objects and is checked for name clashes; set to
     * "default" when the screen opens from a URI or without the "string" extra.
     */
    public static String projectName;
    /**
     * Reset on each onCreate, and by onDestroy only when this screen is still the registered one.
     */
    public static boolean createMode;
    /** -1 all types, 0 lines and pins, 1 sites, 2 models. */
    public static int selectionMode = -1;
    /**
     * 1 line, 2 pin, 3 site, above 3 a model; onObjectTap replaces it with the tapped file's
     * version.
     */
    static int objectType = 1;
    public static int selectedItem;
    /**
     * Raw list of GeoPoint2: every vertex for a site, at most one point for any other type.
     */
    static ArrayList points = new ArrayList();
    /**
     * Index into points of the point the dialog 5 editor shows; PointPickListener and addPoint set
     * it.
     */
    static int pointIndex;
    /**
     * Static callbacks check it for null, because onDestroy clears it while they can still run.
     */
    static TextView nameLabel;
    static String objectName = "";
    static String description = "";
    /** [4] = height in metres. */
    static float[] dimensions = new float[5];
    /**
     * Kept as a positive depth: refreshObjects stores -depth in the location's altitude slot and
     * onObjectTap negates it back, so a depth of 2 is stored as -2.
     */
    static float depth;
    /** The names the screen was opened with; those missing from the cache at save are deleted. */
    static ArrayList objectNames = new ArrayList();
    /**
     * An RGB triple from COLOURS; clearSelection leaves it alone, so a new object takes the last
     * colour used.
     */
    static int[] iconCode = COLOURS[0];
    /**
     * The ten marker ids of the current type's block of App.iconIdsSet1, rebuilt by updateType.
     */
    static Integer[] iconIds;

    /** The open screen, reached by the static callbacks of the map overlays. */
    private static CreateGeoobjects current;
    /** Cache file of the selected object, null when none is selected. */
    private static File selectedFile;
    /**
     * Written as the fourth property value (1 or 0) for lines and pins only; for sites that slot
     * holds the point count instead.
     */
    private static boolean flag;
    /**
     * The maps report every touch event of a tap before they report a tap on an object, so the
     * point is added once the events are handled, unless the tap selected an object.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only the latest tap survives, because onMapTap overwrites both values and reposts the same
     * runnable.
     */
    private static float pendingLat, pendingLon;
    private static final Runnable addPending = new Runnable() {
        public void run() {
            addPoint(pendingLat, pendingLon);
        }
    };

    ProgressDialog progressDialog;
    CountDownLatch ready = new CountDownLatch(1);
    /**
     * Read from the "type_map" preference: 0 and 1 use the Google view, 2 uses the osmdroid view.
     */
    int mapType;

    private MapView googleMap;
    private org.osmdroid.views.MapView osmMap;
    private GridView iconGrid;
    private ImageButton iconButton;
    private ObjectTypeAdapter typeAdapter;
    /**
     * The names dialog 7 lists, in row order, handed to its item listener.
     */
    private String[] typeNames;

    /**
     * The views must be looked up before updateType, which sets the grid adapter and the button
     * background.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first, so the static overlay callbacks can reach this screen's maps.
        current = this;
        setContentView(R.layout.create_geoobjects);
        nameLabel = (TextView) findViewById(R.id.createNameLabel);
        googleMap = (MapView) findViewById(ViewIds.editMap);
        osmMap = (org.osmdroid.views.MapView) findViewById(ViewIds.map_osm);
        iconGrid = (GridView) findViewById(R.id.createIconGrid);
        iconButton = (ImageButton) findViewById(R.id.createIconButton);
        iconButton.setOnClickListener(new ToggleGridClickListener(this, iconGrid));
        findViewById(R.id.createRefresh).setOnClickListener(new RefreshClickListener(this));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mapType = prefs.getInt("type_map", 0);
        String type = prefs.getString("geoobject_type", "1");
        // A one-character preference is a type number ("2" gives pins); any longer value is a
        // model name and gives 4.
        objectType = type.length() == 1 ? Integer.parseInt(type) : 4;
        // Static fields outlive the activity, so state left by an earlier screen is reset here.
        createMode = false;
        flag = false;
        updateType();

        File cacheDir = getObjectsDir();
        Uri data = getIntent().getData();
        clearSelection();
        // A URI starts a fresh cache with no opened names, so every project file counts as taken
        // when renaming.
        if (data != null) {
            projectName = "default";
            objectNames = new ArrayList();
            clearDir(cacheDir);
            new ObjectLoaderThread(this, new File(data.getPath())).start();
        } else {
            projectName = getIntent().getStringExtra("string");
            if (projectName == null) {
                projectName = "default";
            }
            String[] names = getIntent().getStringArrayExtra("string_array");
            objectNames = new ArrayList(Arrays.asList(names == null ? new String[0] : names));
            // Files left in the cache mean an earlier session was not saved; dialog 4 asks whether
            // to keep or discard them.
            String[] left = cacheDir.list();
            if (left != null && left.length > 0) {
                showDialog(4);
            } else {
                startSession();
            }
        }
        // Runs in every branch and also reloads the overlays; while ObjectLoaderThread is still
        // copying files, dialog 3 reloads and centres again.
        applyMapType();
        centreOnObjects();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer screen may already have registered itself; only the registered one clears the
        // shared state.
        if (current == this) {
            // the camera's maps read createMode too
            createMode = false;
            current = null;
            nameLabel = null;
        }
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * mkdirs on every call, so callers can list or write the directory without checking that it
     * exists.
     */
    static File getObjectsDir() {
        File dir = new File(App.getContext().getCacheDir(), "objects");
        dir.mkdirs();
        return dir;
    }

    /**
     * Deletes only direct children; File.delete does not remove a non-empty subdirectory.
     */
    private static void clearDir(File dir) {
        String[] children = dir.list();
        if (children != null) {
            for (String child : children) {
                new File(dir, child).delete();
            }
        }
    }

    /** Copies the project's objects named in the intent into the cache. */
    private void startSession() {
        // Clears the cache first, so files from an earlier session cannot mix with the fresh
        // copies.
        File cacheDir = getObjectsDir();
        clearDir(cacheDir);
        File projectDir = ProjectFiles.getGeoobjectsDirByName(projectName);
        for (int i = 0; i < objectNames.size(); i++) {
            String name = objectNames.get(i) + ".gobj";
            File file = new File(projectDir, name);
            // A name from the intent with no file in the project is skipped without a message.
            if (file.exists()) {
                FileUtils.copyFile(file, new File(cacheDir, name));
            }
        }
        reloadObjects(this);
    }

    /** Keeps what an earlier, unsaved session left in the cache. */
    final void resumeSession() {
        reloadObjects(this);
        centreOnObjects();
    }

    /** Starts a new object: the selection is dropped and create mode is on. */
    final void onConfirmed() {
        clearSelection();
        createMode = true;
        refreshObjects();
    }

    final void setFlagEnabled(boolean enabled) {
        // Takes effect in the selected object's file at once, through refreshObjects.
        flag = enabled;
        refreshObjects();
    }

    /** The type changed: the colour grid shows the icons of the type. */
    final void updateType() {
        // Lines use the block at offset 0 and pins the block at 10; sites and models fall back to
        // offset 0, and the colour button is hidden for them.
        int set = objectType < 3 ? (objectType - 1) * 10 : 0;
        iconIds = Arrays.copyOfRange(App.iconIdsSet1, set, set + 10);
        iconGrid.setAdapter(new GeoobjectTypeAdapter(this));
        iconGrid.setOnItemClickListener(new GridItemClickListener(this, iconGrid, iconButton, set));
        // The button shows the marker at the block offset plus the colour's position from
        // App.markerIndex, e.g. pin offset 10 plus position 3 selects iconIdsSet2[13].
        iconButton.setBackgroundResource(App.iconIdsSet2[set + App.markerIndex(0, iconCode)]);
        iconButton.setVisibility(objectType < 3 ? View.VISIBLE : View.GONE);
    }

    /** 0 map, 1 satellite (Google), 2 OpenStreetMap. */
    final void applyMapType() {
        // Google's view serves both map (0) and satellite (1); osmdroid is shown only for 2.
        googleMap.setVisibility(mapType < 2 ? View.VISIBLE : View.GONE);
        googleMap.setSatellite(mapType == 1);
        osmMap.setVisibility(mapType < 2 ? View.GONE : View.VISIBLE);
        // Rebuilt so the osmdroid overlay is attached or left off to match the new type.
        reloadObjects(this);
    }

    /** Centres the maps on the first object in the cache, else on the project's first one. */
    private void centreOnObjects() {
        // listFiles is not sorted, so "first" is whatever order the directory lists.
        File[] files = getObjectsDir().listFiles();
        File projectDir = ProjectFiles.getGeoobjectsDirByName(projectName);
        // When the cache is empty the project's own files are tried; a file that does not parse
        // leaves the maps where they are.
        if ((files == null || files.length == 0) && projectDir != null) {
            files = projectDir.listFiles();
        }
        if (files != null && files.length > 0) {
            GeoobjectData data = GeoObjectCache.getGeoObject(files[0], false);
            if (data != null && data.weights.length >= 3) {
                googleMap.getController().setZoom(17);
                // weights[0] is latitude and weights[2] longitude; both maps take integer
                // microdegrees, e.g. 55.75 becomes 55750000.
                googleMap.getController().setCenter(new com.google.android.maps.GeoPoint(
                        (int) (data.weights[0] * 1E6), (int) (data.weights[2] * 1E6)));
                osmMap.getController().setZoom(17);
                osmMap.getController().setCenter(new org.osmdroid.util.GeoPoint(
                        (int) (data.weights[0] * 1E6), (int) (data.weights[2] * 1E6)));
            }
        }
    }

    /** Rebuilds the map overlays from the objects in the cache. */
    static void reloadObjects(CreateGeoobjects owner) {
        Drawable marker = owner.getResources().getDrawable(DrawableIds.geoobject_marker);
        GeoobjectGoogleOverlay google = new GeoobjectGoogleOverlay(marker);
        GeoobjectOsmOverlay osm = new GeoobjectOsmOverlay(marker,
                new org.osmdroid.DefaultResourceProxyImpl(owner));
        File[] files = getObjectsDir().listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                GeoobjectData data = GeoObjectCache.getGeoObject(file, false);
                if (data == null) continue;
                String name = FileUtils.stripExtension(file.getName());
                ArrayList at = new ArrayList();
                // A site with vertices gets one item per vertex, titled with the vertex name and
                // carrying the object name as snippet; every other object gets one item titled
                // with its own name and an empty snippet.
                if (data.version == 3 && data.normals != null && data.normals.size() > 0) {
                    for (int i = 0; i < data.normals.size(); i++) {
                        GeoPoint2 p = (GeoPoint2) data.normals.get(i);
                        at.add(new Object[] {new float[] {p.latitude, p.longitude}, p.name, name});
                    }
                } else if (data.weights.length >= 3) {
                    // a file made by createFile holds no location yet: nothing to draw
                    at.add(new Object[] {new float[] {data.weights[0], data.weights[2]}, name, ""});
                }
                for (int i = 0; i < at.size(); i++) {
                    Object[] item = (Object[]) at.get(i);
                    float[] ll = (float[]) item[0];
                    // Both overlays receive the same items, so switching map type shows the same
                    // objects.
                    google.addItem(new OverlayItem(new com.google.android.maps.GeoPoint(
                            (int) (ll[0] * 1E6), (int) (ll[1] * 1E6)), (String) item[1], (String) item[2]));
                    osm.addItem(new org.osmdroid.views.overlay.OverlayItem((String) item[1], (String) item[2],
                            new org.osmdroid.util.GeoPoint((int) (ll[0] * 1E6), (int) (ll[1] * 1E6))));
                }
            }
        }
        // Overlays are replaced, not added to, so repeated reloads do not stack copies.
        owner.googleMap.getOverlays().clear();
        owner.googleMap.getOverlays().add(google);
        owner.googleMap.invalidate();
        owner.osmMap.getOverlays().clear();
        // The Google overlay is attached for every map type, the osmdroid one only while that map
        // is chosen.
        if (owner.mapType >= 2) {
            owner.osmMap.getOverlays().add(osm);
        }
        owner.osmMap.invalidate();
    }

    /** An object on the map was tapped: it becomes the selected one. */
    public static void onObjectTap(int position, String snippet, String title) {
        handler.removeCallbacks(addPending);
        // A site vertex carries the object name in its snippet, while other objects have it in the
        // title, as set up in reloadObjects.
        String name = snippet != null && snippet.length() > 0 ? snippet : title;
        File file = new File(getObjectsDir(), name + ".gobj");
        GeoobjectData data = GeoObjectCache.getGeoObject(file, false);
        // A file that does not parse leaves the current selection unchanged.
        if (data == null) {
            return;
        }
        selectedFile = file;
        objectName = name;
        description = data.notes == null ? "" : data.notes;
        dimensions = new float[5];
        dimensions[4] = data.scale;
        // Negated to undo the -depth written by refreshObjects.
        depth = -data.weights[4];
        objectType = data.version;
        if (data.indices != null && data.indices.length >= 3) {
            iconCode = new int[] {data.indices[0], data.indices[1], data.indices[2]};
            // For sites the fourth index holds the point count, so the flag is read for lines and
            // pins only.
            flag = data.version < 3 && data.indices.length > 3 && data.indices[3] == 1;
        }
        points = new ArrayList();
        if (data.version == 3 && data.normals != null) {
            points.addAll(data.normals);
        } else {
            // Non-site objects are edited through one point built from weights 0, 2 and 4
            // (latitude, longitude, altitude).
            GeoPoint2 p = new GeoPoint2();
            p.name = name;
            p.latitude = data.weights[0];
            p.longitude = data.weights[2];
            p.altitude = data.weights[4];
            points.add(p);
        }
        pointIndex = 0;
        if (nameLabel != null) {
            nameLabel.setText(name);
        }
    }

    public static void onGoogleMapTap(com.google.android.maps.GeoPoint point) {
        // Microdegree integers back to degrees, e.g. 55750000 becomes 55.75f.
        onMapTap(point.getLatitudeE6() / 1E6f, point.getLongitudeE6() / 1E6f);
    }

    public static void onOsmMapTap(org.osmdroid.util.GeoPoint point) {
        onMapTap(point.getLatitudeE6() / 1E6f, point.getLongitudeE6() / 1E6f);
    }

    private static void onMapTap(float lat, float lon) {
        // Removing before posting collapses several tap reports into one queued add.
        pendingLat = lat;
        pendingLon = lon;
        handler.removeCallbacks(addPending);
        handler.post(addPending);
    }

    /**
     * Places the selected object (a new one when none is selected) at the tapped point; a site
     * gets the point appended; a repeated point is skipped.
     */
    private static void addPoint(float lat, float lon) {
        // Nothing selected: a new file is created and named by type with the lowest free number,
        // e.g. "pin3" when pin1 and pin2 exist.
        if (selectedFile == null) {
            String prefix = objectType == 1 ? "line" : objectType == 2 ? "pin" : objectType == 3 ? "site"
                    : FileUtils.stripExtension(PreferenceManager.getDefaultSharedPreferences(App.getContext())
                            .getString("geoobject_type", "model"));
            objectName = nameFor(prefix);
            File file = new File(getObjectsDir(), objectName + ".gobj");
            // When the file cannot be created the tap does nothing and no object stays selected.
            if (GeoObjectFiles.createFile(App.getContext(), file, objectName, description, objectType, "") == null) {
                return;
            }
            if (objectType > 3) {
                // Models also record the path of their model file in the models directory, taken
                // from the same preference as the prefix.
                GeoObjectFiles.setUris(file, "", new File(App.getModelsDir(), PreferenceManager
                        .getDefaultSharedPreferences(App.getContext()).getString("geoobject_type", "")).getPath());
            }
            selectedFile = file;
            points = new ArrayList();
            // A new object gets height 1 unless a height is already set.
            if (dimensions[4] == 0) {
                dimensions[4] = 1;
            }
            if (nameLabel != null) {
                nameLabel.setText(objectName);
            }
        }
        if (points.size() > 0) {
            GeoPoint2 last = (GeoPoint2) points.get(points.size() - 1);
            // Only the last point is compared, by exact float equality, so a repeated report of
            // the same tap adds nothing.
            if (last.latitude == lat && last.longitude == lon) {
                return;
            }
        }
        GeoPoint2 p = new GeoPoint2();
        p.latitude = lat;
        p.longitude = lon;
        p.latitudeAccuracy = 1;
        p.longitudeAccuracy = 1;
        p.altitudeAccuracy = 1;
        // Site vertices are named "1", "2", … in tap order; other types keep one point, so a
        // further tap moves them.
        if (objectType == 3) {
            p.name = Integer.toString(points.size() + 1);
            points.add(p);
        } else {
            p.name = objectName;
            points.clear();
            points.add(p);
        }
        pointIndex = points.size() - 1;
        refreshObjects();
    }

    /** The point editor works on the selected object's points; without one it has nothing to edit. */
    static void prepareEdit() {
        createMode = false;
        if (pointIndex >= points.size()) {
            pointIndex = points.size() - 1;
        }
    }

    /** Writes the selected object's fields into its cache file and redraws the maps; false when a taken name was refused. */
    static boolean refreshObjects() {
        // The write runs only while a selected file exists; the overlays are reloaded either way.
        boolean refused = false;
        File file = selectedFile;
        if (file != null && file.exists()) {
            String oldName = FileUtils.stripExtension(file.getName());
            // Renaming happens here, driven by objectName as set by the edit dialog.
            if (objectName != null && objectName.length() > 0 && !objectName.equals(oldName)) {
                File renamed = new File(file.getParentFile(), objectName + ".gobj");
                // a name taken in the project counts too, unless this screen opened that object (saving replaces it)
                boolean taken = !objectNames.contains(objectName) && new File(ProjectFiles
                        .getGeoobjectsDirByName(projectName), objectName + ".gobj").exists();
                if (renamed.exists() || taken) {
                    Toast.makeText(App.getContext(), StringIds.file_conflict_message, Toast.LENGTH_SHORT).show();
                    // The refused name is rolled back in the field and the label, and the caller
                    // sees false.
                    objectName = oldName;
                    if (nameLabel != null) {
                        nameLabel.setText(oldName);
                    }
                    refused = true;
                } else if (GeoObjectFiles.setName(file, objectName, renamed)) {
                    file.delete();
                    GeoObjectCache.remove(file);
                    file = renamed;
                    selectedFile = renamed;
                }
            }
            GeoObjectFiles.setDescription(file, description);
            GeoObjectFiles.setHeight(file, dimensions[4]);
            if (points.size() > 0) {
                GeoPoint2 p = (GeoPoint2) points.get(0);
                // Latitude, longitude and negated depth sit at the even indices, the same slots
                // onObjectTap reads as weights 0, 2 and 4.
                GeoObjectFiles.setLocation(file, new float[] {p.latitude, 1, p.longitude, 1, -depth, 1});
            }
            if (objectType == 3) {
                GeoObjectFiles.setPoints(file, points);
            }
            GeoObjectFiles.setProperties(file, new int[] {iconCode[0], iconCode[1], iconCode[2],
                objectType == 3 ? points.size() : (flag ? 1 : 0)}, objectType);
            // Dropped from GeoObjectCache so the reload below parses the file just written.
            GeoObjectCache.remove(file);
        }
        // current is null once the screen is gone; the file is still written.
        if (current != null) {
            reloadObjects(current);
        }
        return !refused;
    }

    /** Nothing is selected afterwards; the next tap in create mode starts a new object. */
    static void clearSelection() {
        // objectType, iconCode and flag are kept, so the next new object reuses them.
        selectedFile = null;
        objectName = "";
        description = "";
        dimensions = new float[5];
        depth = 0;
        points = new ArrayList();
        pointIndex = 0;
        if (nameLabel != null) {
            nameLabel.setText("");
        }
    }

    /** The RGB colour whose marker is drawableId (see App.markerIndex). */
    static int[] iconCodeOf(int drawableId) {
        // Both icon sets are ten-entry colour blocks per type, so i % 10 gives the colour: an id
        // at index 13 maps to COLOURS[3].
        for (int i = 0; i < App.iconIdsSet1.length; i++) {
            if (App.iconIdsSet1[i].intValue() == drawableId || App.iconIdsSet2[i].intValue() == drawableId) {
                // A copy, so callers can change the triple without altering the table.
                return COLOURS[i % 10].clone();
            }
        }
        return COLOURS[0].clone();
    }

    /** Copies a shared .gobj into the cache (runs on ObjectLoaderThread). */
    static void loadObjects(CreateGeoobjects owner, File file) {
        // Accepts a single file or a directory; entries not ending in .gobj are counted in the
        // progress but not copied.
        File[] files = file.isDirectory() ? file.listFiles() : new File[] {file};
        int total = files == null ? 0 : files.length;
        for (int i = 0; i < total; i++) {
            // This runs off the UI thread, so every progress update is posted to it.
            owner.runOnUiThread(new ProgressMessageRunnable(owner, i, total));
            if (files[i].getName().endsWith(".gobj")) {
                File copy = new File(getObjectsDir(), files[i].getName());
                FileUtils.copyFile(files[i], copy);
                // The stale cache entry is dropped before the copy is parsed again.
                GeoObjectCache.remove(copy);
                GeoObjectCache.getGeoObject(copy, true);
            }
        }
        // A final total of total is posted before the progress dialog is dismissed.
        owner.runOnUiThread(new ProgressMessageRunnable(owner, total, total));
        owner.runOnUiThread(new DismissProgressRunnable(owner));
    }

    /** Draws a site's outline in its colour into a 64x64 PNG thumbnail. */
    public static void createGeoobjectImage(File png, ArrayList points, int[] rgb) {
        int size = 64;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // With no points the PNG is left fully transparent.
        if (points.size() > 0) {
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            for (int i = 0; i < points.size(); i++) {
                GeoPoint2 p = (GeoPoint2) points.get(i);
                minX = Math.min(minX, p.longitude);
                maxX = Math.max(maxX, p.longitude);
                minY = Math.min(minY, p.latitude);
                maxY = Math.max(maxY, p.latitude);
            }
            // The larger of the two spans is fitted into 56 pixels inside a 4-pixel margin; the
            // 1e-9 floor avoids dividing by zero for one point or points that coincide. A span of
            // 0.002 gives scale 28000.
            float scale = (size - 8) / Math.max(Math.max(maxX - minX, maxY - minY), 1e-9f);
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                GeoPoint2 p = (GeoPoint2) points.get(i);
                float x = 4 + (p.longitude - minX) * scale;
                // y is flipped so north is up; with scale 28000 the easternmost point gets x = 4 +
                // 0.002 × 28000 = 60.
                float y = size - 4 - (p.latitude - minY) * scale;
                if (i == 0) path.moveTo(x, y);
                else path.lineTo(x, y);
            }
            // The outline is closed back to the first vertex.
            path.close();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
            new Canvas(bitmap).drawPath(path, paint);
        }
        try {
            FileOutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            // A partly written thumbnail is removed.
            png.delete();
        }
    }

    /** prefix + the lowest number not yet taken in the cache or the projects. */
    public static String nameFor(String prefix) {
        // Cache, default project and current project are all checked, so the name is free wherever
        // the object may be saved.
        File[] dirs = {getObjectsDir(), ProjectFiles.getGeoobjectsDirByName("default"),
            ProjectFiles.getGeoobjectsDirByName(projectName == null ? "default" : projectName)};
        // The lowest free number wins, so gaps are reused: with only line2 present the result is
        // "line1".
        for (int n = 1; ; n++) {
            boolean taken = false;
            for (File dir : dirs) {
                taken |= new File(dir, prefix + n + ".gobj").exists();
            }
            if (!taken) {
                return prefix + n;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // These item ids are the ones onPrepareOptionsMenu and onOptionsItemSelected switch on.
        menu.add(Menu.NONE, 1, 0, R.string.createModeOption);
        menu.add(Menu.NONE, 2, 1, R.string.createTypeOption);
        menu.add(Menu.NONE, 3, 2, R.string.edit);
        menu.add(Menu.NONE, 4, 3, R.string.createPointsOption);
        menu.add(Menu.NONE, 5, 4, R.string.map);
        menu.add(Menu.NONE, 6, 5, R.string.createDeleteOption);
        menu.add(Menu.NONE, 7, 6, R.string.save);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Item 1 toggles, so its title follows createMode.
        menu.findItem(1).setTitle(createMode ? R.string.createModeOff : R.string.createModeOption);
        menu.findItem(3).setEnabled(selectedFile != null);
        // Edit and delete need a selection; the point list also needs at least one point.
        menu.findItem(4).setEnabled(selectedFile != null && points.size() > 0);
        menu.findItem(6).setEnabled(selectedFile != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 1:
            // Leaving create mode also drops the selection; with an object selected, dialog 6
            // confirms before a new one starts.
            if (createMode) {
                createMode = false;
                clearSelection();
            } else if (selectedFile != null) {
                showDialog(6);
            } else {
                onConfirmed();
            }
            break;
        case 2:
            // Android caches a dialog per id, so dialogs built from current state are removed
            // first to force onCreateDialog to rebuild them.
            removeDialog(7);
            showDialog(7);
            break;
        case 3:
            removeDialog(2);
            showDialog(2);
            break;
        case 4:
            removeDialog(1);
            showDialog(1);
            break;
        case 5:
            showDialog(8);
            break;
        case 6:
            // Deletes only the cache copy; the project file is removed at save, when its name is
            // missing from the cache.
            selectedFile.delete();
            GeoObjectCache.remove(selectedFile);
            clearSelection();
            reloadObjects(this);
            break;
        case 7:
            showDialog(0);
            break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back always shows the save, discard or cancel prompt.
        showDialog(0);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringIds.createGeoobjects);
        switch (id) {
        case 0:
            builder.setMessage(R.string.createSavePrompt);
            builder.setPositiveButton(R.string.save, new SaveCacheClickListener(this));
            builder.setNegativeButton(R.string.createDiscard, new ClearCacheClickListener(this));
            builder.setNeutralButton(android.R.string.cancel, new DismissClickListener(this));
            break;
        case 1: {
            builder.setAdapter(new GeoPointAdapter(this, points), new PointPickListener(this));
            builder.setNegativeButton(android.R.string.cancel, new DismissClickListener(this));
            break;
        }
        case 2: {
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            boolean metres = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("meter_or_inch", App.units).equals(App.units);
            // Height and depth are shown in feet when the units preference differs from App.units:
            // 10 m shows as 32.8084.
            float k = metres ? 1 : 3.28084f;
            EditText name = addField(layout, R.id.createNameEdit, objectName);
            EditText desc = addField(layout, R.id.createDescriptionEdit, description);
            EditText height = addField(layout, R.id.createHeightEdit, Float.toString(dimensions[4] * k));
            EditText dep = addField(layout, R.id.createDepthEdit, Float.toString(depth * k));
            // Depth is offered for lines and pins only.
            dep.setVisibility(objectType < 3 ? View.VISIBLE : View.GONE);
            builder.setView(layout);
            builder.setPositiveButton(R.string.save, new SaveEditsClickListener(this, name, desc, height, dep));
            builder.setNegativeButton(android.R.string.cancel, new DismissClickListener(this));
            break;
        }
        case 3:
            builder.setMessage(R.string.createLoaded);
            builder.setPositiveButton(android.R.string.ok, new DismissClickListener(this));
            // Building this dialog reloads and recentres the maps after the loader thread has
            // copied the files.
            reloadObjects(this);
            centreOnObjects();
            break;
        case 4:
            builder.setMessage(R.string.createResumePrompt);
            builder.setPositiveButton(R.string.createResume, new ResumeClickListener(this));
            builder.setNegativeButton(R.string.createDiscard, new ClearCacheClickListener(this));
            // Not cancelable, so the user must keep or discard the leftover cache.
            builder.setCancelable(false);
            break;
        case 5: {
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            // Needs a valid pointIndex, which PointPickListener sets before showing it.
            GeoPoint2 p = (GeoPoint2) points.get(pointIndex);
            EditText lat = addField(layout, R.id.createLatitudeEdit, Float.toString(p.latitude));
            EditText lon = addField(layout, R.id.createLongitudeEdit, Float.toString(p.longitude));
            builder.setView(layout);
            builder.setPositiveButton(android.R.string.ok, new EditPointClickListener(this, lat, lon));
            builder.setNegativeButton(android.R.string.cancel, new DismissClickListener(this));
            break;
        }
        case 6:
            builder.setMessage(R.string.createNewPrompt);
            builder.setPositiveButton(android.R.string.ok, new CreateConfirmListener(this));
            builder.setNegativeButton(android.R.string.cancel, new CreateConfirmListener(this));
            break;
        case 7: {
            // The three built-in types come first, then the comma-separated model names from
            // "list_model".
            ArrayList types = new ArrayList(Arrays.asList("line", "pin", "site"));
            String models = PreferenceManager.getDefaultSharedPreferences(this).getString("list_model", "");
            if (models.length() > 0) {
                types.addAll(Arrays.asList(models.split(",")));
            }
            typeNames = (String[]) types.toArray(new String[types.size()]);
            typeAdapter = new ObjectTypeAdapter(this, types);
            typeAdapter.setDisplayMode(selectionMode);
            // Types 1 to 3 map to rows 0 to 2; a model maps to its row, floored at 3, so a name
            // not in the list selects the first model row.
            int selected = objectType < 4 ? objectType - 1 : Math.max(3, types.indexOf(
                PreferenceManager.getDefaultSharedPreferences(this).getString("geoobject_type", "")));
            typeAdapter.setSelectedIndex(selected);
            builder.setSingleChoiceItems(typeAdapter, selected, new TypeSelectClickListener(this, typeAdapter, typeNames));
            builder.setPositiveButton(android.R.string.ok, new DismissClickListener(this));
            // Cancel hands the listener the row selected on opening, to restore it.
            builder.setNegativeButton(android.R.string.cancel, new SetSelectionClickListener(this, typeAdapter, selected));
            break;
        }
        default:
            builder.setSingleChoiceItems(new CharSequence[] {getString(R.string.map),
                getString(R.string.map_satellite), "OpenStreetMap"}, mapType, new MapTypeClickListener(this));
            break;
        }
        return builder.create();
    }

    /**
     * The id lets the save listeners find the field; the field is appended to the layout in call
     * order.
     */
    private EditText addField(LinearLayout layout, int id, String text) {
        EditText edit = new EditText(this);
        edit.setId(id);
        edit.setText(text);
        layout.addView(edit);
        return edit;
    }

    /** A row of the point list opens the latitude/longitude editor of that point. */
    static final class PointPickListener implements android.content.DialogInterface.OnClickListener {
        final CreateGeoobjects owner;

        PointPickListener(CreateGeoobjects owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            // which is the row index, which matches the index in points because dialog 1 lists
            // that list.
            pointIndex = which;
            // Removed first so dialog 5 is rebuilt for the newly picked point.
            owner.removeDialog(5);
            owner.showDialog(5);
        }
    }
}
