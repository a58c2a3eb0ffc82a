/*
 * Loads the photo named by the intent's path extra and puts a marker for each geoobject on a
 * Google map, one per point for type-3 sites. The user builds numbered polygons whose vertices are
 * geoobject indices. The photo stores them as one flat index array, split into polygons by
 * per-polygon vertex counts. Every edit rebuilds these arrays and then calls updateEditor to
 * refresh the list, the title and the map. The static selection fields are shared with the
 * overlays and reset in onCreate. Confirm saves the polygons, and finish drops the cached photo.
 */
package ru.zalritia.android.geocam.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

import ru.zalritia.android.geocam.DrawableIds;
import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.GeoPhotoManager;
import ru.zalritia.android.geocam.R;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.geoobjects.GeoPoint2;
import ru.zalritia.android.geocam.geoobjects.GeoobjectGoogleOverlay;
import ru.zalritia.android.geocam.marker.TouchOverlay;

/**
 * Polygon editor of a photo: in edit mode each geoobject the user taps on the map becomes the next
 * vertex of the selected polygon; confirm writes the polygons into the photo.
 */
public class GeoEditor extends MapActivity {

    /** Index of the polygon being edited, -1 for none; the overlays draw it highlighted. */
    public static int selectedPolygon = -1;
    /** Index of the geoobject tapped last, -1 for none. */
    public static int selectedGeoobject = -1;

    /**
     * Set together with editing by enterEditMode and cleared by leaveEditMode.
     */
    public boolean selectEnabled;
    boolean editing;
    /**
     * The photo being edited; every polygon edit replaces its polygons, countVertex or
     * polygonsName arrays and keeps countPolygons in step.
     */
    GeoPhoto photo;
    /**
     * Polygon picked in the menu dialog and checked by onPolygonSelected; updateEditor sets it
     * back to selectedPolygon.
     */
    int selectedIndex;

    private MapView mapView;
    private TextView polygonTitle;
    private PolygonListAdapter polygonAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.geo_editor);
        mapView = (MapView) findViewById(ViewIds.map_google);
        polygonTitle = (TextView) findViewById(R.id.polygonTitle);
        String path = getIntent().getStringExtra("path");
        // A missing path extra or a photo that fails to load leads to dialog 3, whose OK finishes
        // the activity; the rest of setup is skipped.
        photo = path == null ? null : GeoPhotoManager.loadPhotoByPath(path, true);
        if (photo == null) {
            showDialog(3);
            return;
        }
        // Starts on the last polygon, or -1 when the photo has none.
        selectedPolygon = photo.countPolygons - 1;
        selectedGeoobject = -1;
        findViewById(ViewIds.editButton).setOnClickListener(new ToggleModeClickListener(this));
        findViewById(R.id.addPolygonButton).setOnClickListener(new AddPolygonClickListener(this));
        findViewById(ViewIds.undo).setOnClickListener(new ToolClickListener(this));
        findViewById(ViewIds.rename).setOnClickListener(new ToolClickListener(this));
        findViewById(R.id.polygonMenuButton).setOnClickListener(new ShowMenuClickListener(this));
        findViewById(ViewIds.infoButton).setOnClickListener(new InfoClickListener(this));
        findViewById(ViewIds.save_button).setOnClickListener(new ConfirmClickListener(this));
        polygonAdapter = new PolygonListAdapter(this, photo);

        Drawable marker = getResources().getDrawable(DrawableIds.geoobject_marker);
        GeoobjectGoogleOverlay overlay = new GeoobjectGoogleOverlay(marker);
        overlay.setPhoto(photo);
        overlay.setEditor(this);
        // point walks pointsGeoobject across all type-3 geoobjects; each takes the next
        // propertyGeoobject[i * 4 + 3] entries, so their points lie back to back in the list.
        int point = 0;
        for (int i = 0; i < photo.countGeoobjects; i++) {
            if (photo.typeGeoobject[i] == 3) {
                // a site's own points: title the point, snippet the site
                for (int j = 0; j < photo.propertyGeoobject[i * 4 + 3]; j++) {
                    GeoPoint2 p = (GeoPoint2) photo.pointsGeoobject.get(point++);
                    // GeoPoint takes microdegrees: 55.75 becomes 55750000, and digits past the
                    // sixth are cut off by the int cast.
                    overlay.addItem(new OverlayItem(new GeoPoint((int) (p.latitude * 1E6),
                            (int) (p.longitude * 1E6)), p.name, photo.nameGeoobject[i]));
                }
            } else {
                // Other geoobjects keep latitude at offset 0 and longitude at offset 2 of their
                // six-value slot; the empty snippet makes selectObject match them by title.
                overlay.addItem(new OverlayItem(new GeoPoint((int) (photo.locationGeoobject[i * 6] * 1E6),
                        (int) (photo.locationGeoobject[i * 6 + 2] * 1E6)), photo.nameGeoobject[i], ""));
            }
        }
        mapView.getOverlays().add(overlay);
        mapView.getOverlays().add(new TouchOverlay(this));
        double lat = photo.lat, lon = photo.lon;
        // The map centres on the first geoobject if there is one, otherwise on the photo's own
        // position.
        if (photo.countGeoobjects > 0) {
            lat = photo.locationGeoobject[0];
            lon = photo.locationGeoobject[2];
        }
        mapView.getController().setZoom(17);
        mapView.getController().setCenter(new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)));
        leaveEditMode();
        updateEditor(this, photo);
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    /** A geoobject was tapped: in edit mode it becomes the next vertex of the selected polygon. */
    public final void selectObject(String snippet, String title) {
        // A type-3 point carries its site's name as snippet, so tapping it selects the site; other
        // markers are looked up by title. The first geoobject with that name wins.
        String name = snippet != null && snippet.length() > 0 ? snippet : title;
        int index = -1;
        for (int i = 0; i < photo.countGeoobjects; i++) {
            if (photo.nameGeoobject[i].equals(name)) {
                index = i;
                break;
            }
        }
        // The tapped object is remembered even outside edit mode; only the insertion needs editing
        // and a valid polygon.
        selectedGeoobject = index;
        if (index < 0 || !editing || selectedPolygon < 0 || selectedPolygon >= photo.countPolygons) {
            return;
        }
        // at is where the selected polygon ends in the flat array: with countVertex {3, 2} and
        // polygon 0 selected, at is 3, so the new index goes after its three vertices and before
        // polygon 1's.
        int at = 0;
        for (int i = 0; i <= selectedPolygon; i++) {
            at += photo.countVertex[i];
        }
        // A null array counts as empty; with no vertices yet at is 0, so the loop only writes the
        // new index.
        int len = photo.polygons == null ? 0 : photo.polygons.length;
        int[] polygons = new int[len + 1];
        for (int i = 0, j = 0; i <= len; i++) {
            polygons[i] = i == at ? index : photo.polygons[j++];
        }
        photo.polygons = polygons;
        // The count must grow with the array, or later offsets would point into the next polygon.
        photo.countVertex[selectedPolygon]++;
        updateEditor(this, photo);
    }

    /** Called when a finger leaves the map: the map is redrawn with the current polygons. */
    public final void onMapTouched(boolean touched) {
        // Only a true touch triggers a redraw; postInvalidate lets the call come from any thread.
        if (touched) {
            mapView.postInvalidate();
        }
    }

    /** Closes the selected polygon; one without vertices is dropped. */
    final void finishPolygon() {
        // An empty polygon is removed; one with vertices is kept and the list is only refreshed.
        if (selectedPolygon >= 0 && selectedPolygon < photo.countPolygons
                && photo.countVertex[selectedPolygon] == 0) {
            removePolygon(selectedPolygon);
        }
        updateEditor(this, photo);
    }

    final void leaveEditMode() {
        editing = false;
        selectEnabled = false;
        findViewById(R.id.addPolygonButton).setVisibility(View.GONE);
        findViewById(ViewIds.undo).setVisibility(View.GONE);
        findViewById(ViewIds.rename).setVisibility(View.GONE);
    }

    /**
     * Shows the add, undo and rename tools. With no polygon yet one is added at once, since
     * selectObject ignores taps while no polygon is selected.
     */
    static void enterEditMode(GeoEditor editor) {
        editor.editing = true;
        editor.selectEnabled = true;
        editor.findViewById(R.id.addPolygonButton).setVisibility(View.VISIBLE);
        editor.findViewById(ViewIds.undo).setVisibility(View.VISIBLE);
        editor.findViewById(ViewIds.rename).setVisibility(View.VISIBLE);
        if (editor.photo.countPolygons == 0) {
            new AddPolygonClickListener(editor).onClick(null);
        }
    }

    final void showMenu() {
        // Removing the dialog first makes onCreateDialog rebuild the list with the current
        // selectedPolygon checked; a kept dialog would show the old check.
        removeDialog(1);
        showDialog(1);
    }

    /** Writes the polygons into the photo and goes back to the photo. */
    final void confirm() {
        // An open edit is closed first, so an empty selected polygon is not saved.
        if (editing) {
            finishPolygon();
            leaveEditMode();
        }
        GeoPhotoManager.savePolygonData(photo);
        // With a names extra, the same intent, extras included, goes on to GeoPhotoViewer; without
        // it the editor just closes.
        if (getIntent().hasExtra("names")) {
            Intent intent = getIntent();
            intent.setClass(this, GeoPhotoViewer.class);
            startActivity(intent);
        }
        finish();
    }

    final void setPolygonTitle(String title) {
        polygonTitle.setText(title);
    }

    static void onPolygonSelected(GeoEditor editor, int previous) {
        // An out-of-range pick is undone by restoring previous; a valid one becomes the selected
        // polygon.
        if (editor.selectedIndex >= 0 && editor.selectedIndex < editor.photo.countPolygons) {
            selectedPolygon = editor.selectedIndex;
        } else {
            editor.selectedIndex = previous;
        }
        updateEditor(editor, editor.photo);
    }

    /** Undo: drops the last vertex of the selected polygon, or the polygon when it has none. */
    static void removeLastPolygon(GeoEditor editor) {
        GeoPhoto photo = editor.photo;
        if (selectedPolygon < 0 || selectedPolygon >= photo.countPolygons) {
            return;
        }
        if (photo.countVertex[selectedPolygon] == 0) {
            editor.removePolygon(selectedPolygon);
        } else {
            // at starts at -1 so the sum lands on the selected polygon's last vertex: countVertex
            // {3, 2} with polygon 1 selected gives -1 + 5 = 4, the last slot.
            int at = -1;
            for (int i = 0; i <= selectedPolygon; i++) {
                at += photo.countVertex[i];
            }
            editor.removeVertices(at, 1);
            photo.countVertex[selectedPolygon]--;
        }
        updateEditor(editor, photo);
    }

    static void renameSelected(GeoEditor editor) {
        if (selectedPolygon >= 0 && selectedPolygon < editor.photo.countPolygons) {
            editor.removeDialog(2);
            editor.showDialog(2);
        }
    }

    /** One more than the highest polygon number in use, 1 for the first. */
    static int nextPolygonNumber(int[] names) {
        // For names {1, 4, 2} the result is 5; null or empty gives 1, and numbers below 1 never
        // raise it.
        int next = 1;
        if (names != null) {
            for (int name : names) {
                if (name >= next) {
                    next = name + 1;
                }
            }
        }
        return next;
    }

    static void updateEditor(GeoEditor editor, GeoPhoto photo) {
        ArrayList labels = new ArrayList();
        for (int i = 0; i < photo.countPolygons; i++) {
            // Labels follow polygon order, so list position i is polygon i.
            labels.add(editor.getString(StringIds.polygon) + " " + photo.polygonsName[i]);
        }
        editor.polygonAdapter.setData(labels, photo);
        // Clamps after removals; with no polygons selectedPolygon becomes -1 and the title is
        // empty.
        if (selectedPolygon >= photo.countPolygons) {
            selectedPolygon = photo.countPolygons - 1;
        }
        editor.selectedIndex = selectedPolygon;
        editor.setPolygonTitle(selectedPolygon < 0 ? "" :
                editor.getString(StringIds.polygon) + photo.polygonsName[selectedPolygon]);
        editor.mapView.postInvalidate();
    }

    private void removePolygon(int index) {
        // at is where the polygon starts: with countVertex {3, 2, 4} and index 2 it is 5.
        int at = 0;
        for (int i = 0; i < index; i++) {
            at += photo.countVertex[i];
        }
        removeVertices(at, photo.countVertex[index]);
        // Needs at least one polygon; callers pass only indices they checked to be in range.
        int[] names = new int[photo.countPolygons - 1];
        int[] counts = new int[photo.countPolygons - 1];
        for (int i = 0, j = 0; i < photo.countPolygons; i++) {
            if (i != index) {
                names[j] = photo.polygonsName[i];
                counts[j++] = photo.countVertex[i];
            }
        }
        photo.countPolygons--;
        photo.polygonsName = names;
        photo.countVertex = counts;
        // After a removal the last polygon is selected, not the removed one's neighbour.
        selectedPolygon = photo.countPolygons - 1;
    }

    private void removeVertices(int at, int count) {
        // Returning early also leaves a null polygons array untouched when an empty polygon is
        // removed.
        if (count == 0) {
            return;
        }
        int[] polygons = new int[photo.polygons.length - count];
        for (int i = 0, j = 0; i < photo.polygons.length; i++) {
            // Keeps the slots outside [at, at + count): {7, 8, 9, 4, 5} with at 3 and count 2
            // becomes {7, 8, 9}.
            if (i < at || i >= at + count) {
                polygons[j++] = photo.polygons[i];
            }
        }
        photo.polygons = polygons;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
        // Dialog ids: 1 polygon list, 2 renumber, 3 no photo, and 0, through default, the discard
        // question from onBackPressed.
        case 1:
            builder.setTitle(StringIds.polygon);
            builder.setSingleChoiceItems(polygonAdapter, selectedPolygon, new ChoiceDialogListener(this));
            break;
        case 2:
            // Built anew each time renameSelected removes and reshows dialog 2, so it opens with
            // the current number; selectedPolygon must be in range here.
            final TextView number = new android.widget.EditText(this);
            number.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
            number.setText(String.valueOf(photo.polygonsName[selectedPolygon]));
            builder.setTitle(StringIds.polygon);
            builder.setView(number);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Empty input keeps the old number; the number input type limits the field to
                    // digits.
                    if (number.getText().length() > 0) {
                        photo.polygonsName[selectedPolygon] = Integer.parseInt(number.getText().toString());
                        updateEditor(GeoEditor.this, photo);
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            break;
        case 3:
            builder.setMessage(R.string.editorNoPhoto);
            builder.setPositiveButton(android.R.string.ok, new FinishOnClickListener(this));
            builder.setCancelable(false);
            break;
        default:
            builder.setMessage(R.string.editorDiscard);
            builder.setPositiveButton(android.R.string.ok, new CloseDialogClickListener(this));
            builder.setNegativeButton(android.R.string.cancel, null);
            break;
        }
        return builder.create();
    }

    /** The editor works on the cached photo: edits not saved must not stay there for the other screens. */
    @Override
    public void finish() {
        if (photo != null) {
            GeoPhotoManager.removeCachedPhoto(photo.path);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // With polygons present, Back asks first through dialog 0; with none it closes without
        // asking.
        if (photo != null && photo.countPolygons > 0) {
            showDialog(0);
        } else {
            super.onBackPressed();
        }
    }
}
