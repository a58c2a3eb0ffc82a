/*
 * Writes a project's geotagged photos to a semicolon-separated CSV file in the project directory,
 * then offers to open, send or delete that file. onCreate reads the project name and either asks
 * for a CSV name with dialog 1 or takes a name stored under "created_csv" in preferences.
 * startExport starts a CsvExportThread for this activity. exportPhotos writes a header row and
 * then one row per photo file, and reports progress, success or error through Runnables posted
 * with runOnUiThread. The fields projectName, csvName and prefs are shared state: the CSV path,
 * the action dialog and the delete step all rebuild the file location from projectName and csvName
 * each time.
 */
package ru.zalritia.android.geocam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import ru.zalritia.android.geocam.attribute.AttributeCache;
import ru.zalritia.android.geocam.attribute.TagInfo;
import ru.zalritia.android.geocam.attribute.TagFileData;
import ru.zalritia.android.geocam.coords.GeoUtils;
import ru.zalritia.android.geocam.geoobjects.AreaOverlay;
import ru.zalritia.android.geocam.geoobjects.GeoPoint2;

public class ExportProjectToCSV extends Activity implements
        DialogInterface.OnClickListener {

    /**
     * Unit suffixes are resolved once, when the class loads, from the application context; they
     * label the polygon area and perimeter text.
     */
    public static final String meterUnit = App.getContext().getResources()
            .getString(StringIds.unitMeter);
    public static final String footUnit = App.getContext().getResources()
            .getString(StringIds.unitFoot);

    ProgressDialog progressDialog;
    /**
     * A new latch with a count of one is made by each startExport call before the worker thread
     * starts.
     */
    CountDownLatch latch;

    String projectName;
    private File projectDir;
    /**
     * Base file name without ".csv"; it stays empty until preferences or the name dialog set it,
     * and every CSV path here is the project dir plus csvName + ".csv".
     */
    String csvName = "";

    SharedPreferences prefs;

    /**
     * Linear search by exact name where the first match wins; returns -1 for a null list or no
     * match, e.g. names [a, b, b] searched for b give 1.
     */
    private static int indexOfAttribute(ArrayList<TagInfo> attrs, String name) {
        int index = -1;

        if (attrs != null) {
            int count = attrs.size();
            for (int i = 0; i < count; i++) {
                if (attrs.get(i).name.equals(name)) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Fields holding the delimiter, a quote, CR or LF are wrapped in quotes with inner quotes
     * doubled, and null becomes empty; every field, the last included, is followed by the
     * delimiter, e.g. ["a;b", x"y, null] with ";" gives "a;b";"x""y";; plus a newline.
     */
    private static String joinCsvRow(String[] row, String delimeter) {

        StringBuilder builder = new StringBuilder();

        for (String str : row) {
            if (str == null) {
                str = "";
            }
            if (str.contains(delimeter) || str.contains("\"") || str.contains("\n")
                    || str.contains("\r")) {
                str = '"' + str.replace("\"", "\"\"") + '"';
            }
            builder.append(str).append(delimeter);
        }

        return builder.append("\n").toString();
    }

    /**
     * Rebuilds the target file from the project dir and csvName on every call and opens a new
     * writer per row; append false truncates (used for the header), append true adds a row;
     * IOExceptions propagate to the caller.
     */
    private void writeCsv(String[] row, String delimeter, boolean append)
            throws IOException {

        File csv = new File(ProjectFiles.getProjectDir(projectName), csvName
                + ".csv");

        if (!csv.exists()) {
            csv.createNewFile();
        }

        FileWriter writer = new FileWriter(csv, append);
        writer.write(joinCsvRow(row, delimeter));
        writer.close();
    }

    /**
     * Returns right after starting the thread and does not wait on the latch.
     */
    public final void startExport() {
        latch = new CountDownLatch(1);

        new CsvExportThread(this).start();
    }

    /**
     * Header columns are 22 fixed ones plus one per tag attribute; each photo then adds 7 columns
     * per geometry object and one per polygon. Any exception, including IOExceptions rethrown from
     * writeCsv, ends the loop and posts ExportErrorRunnable; the success Runnable is posted only
     * after the last row.
     */
    public final void exportPhotos() {
        File[] photos = GeoPhotoManager.listPhotoFiles(projectDir);

        try {

            SharedPreferences prefs1 = PreferenceManager
                    .getDefaultSharedPreferences(App.getContext());
            // An unset "meter_or_inch" preference counts as metric because the default is
            // App.units itself.
            boolean isMetric = prefs1.getString("meter_or_inch", App.units)
                    .equals(App.units);

            ProjectInfo tag = ProjectFiles.loadProject(ProjectFiles
                    .getProjectDir(projectName));
            // tagFile stays null without project info; the condition below tests tag first, so
            // tagFile.exists() is only reached when tagFile was built.
            File tagFile = (tag != null) ? new File(App.getTagsDir(), tag.tagName + ".gtag") : null;

            // Starts as an empty instance so it is non-null when no tag file applies, in which
            // case tagsCount stays 0.
            TagFileData tagFileData = new TagFileData();
            int tagsCount = 0;
            if (tag != null && tag.tagName != null && tag.tagName.length() > 0
                    && tagFile.exists()) {
                tagFileData = AttributeCache.get(tagFile);
                if (tagFileData != null && tagFileData.tags != null) {
                    tagsCount = tagFileData.tags.size();
                }
            }

            // Layout: 0–19 fixed photo fields, 20 to 19+tagsCount tag attributes in tag-file
            // order, then geoobject count and polygon count; e.g. tagsCount 3 puts attributes at
            // 20–22, counts at 23 and 24, length 25.
            String[] header = new String[22 + tagsCount];
            header[0] = getString(StringIds.headerName);
            header[1] = getString(StringIds.headerDateTime);
            header[2] = getString(StringIds.headerGpsDate);
            header[3] = getString(StringIds.headerLatitude);
            header[4] = getString(StringIds.headerLongitude);
            // Index 6 is altitude and 5 is accuracy, assigned out of order; the data rows use the
            // same positions.
            header[6] = getString(StringIds.headerAltitude) + " "
                    + getString((isMetric ? StringIds.headerMetersUnit : StringIds.headerFeetUnit));
            header[5] = getString(StringIds.headerAccuracy) + " "
                    + getString((isMetric ? StringIds.headerMetersUnit : StringIds.headerFeetUnit));
            header[7] = getString(StringIds.headerSatellites);
            header[8] = getString(StringIds.headerAzimuth);
            header[9] = getString(StringIds.headerAzimuthAccuracy);
            header[10] = getString(StringIds.headerPitch);
            header[11] = getString(StringIds.headerPitchAccuracy);
            header[12] = getString(StringIds.headerRoll);
            header[13] = getString(StringIds.headerRollAccuracy);
            header[14] = getString(StringIds.headerHorizontalViewAngle);
            header[15] = getString(StringIds.headerVerticalViewAngle);
            header[16] = getString(StringIds.headerUserAzimuth);
            header[17] = getString(StringIds.headerUserLatitude);
            header[18] = getString(StringIds.headerUserLongitude);
            header[19] = getString(StringIds.headerComment);

            for (int j = 0; j < tagsCount; j++) {
                header[20 + j] = tagFileData.tags.get(j).name;
            }

            header[20 + tagsCount] = getString(StringIds.headerGeoobjectCount);
            header[21 + tagsCount] = getString(StringIds.headerPolygonCount);

            try {
                // append is false, so an existing file of the same name is overwritten by this
                // header.
                writeCsv(header, ";", false);
            } catch (IOException e1) {
                e1.printStackTrace();
                throw e1;
            }

            int photosCount = photos.length;
            for (int i = 0; i < photosCount; i++) {
                // First column after the fixed block; each geometry object takes the next 7 cells
                // and polygon cells follow the last block.
                int index = 22 + tagsCount;

                GeoPhoto p = GeoPhotoManager.getCachedPhoto(photos[i], true);

                int shapesCount = p.countGeoobjects;
                int polygonsCount = p.countPolygons;
                // Row length is 22 + tagsCount + 7 per object + 1 per polygon, e.g. 2 tags, 3
                // objects and 1 polygon give 24 + 21 + 1 = 46; a type-11 object still counts here
                // but fills no block, so trailing cells stay null and are written as empty fields.
                String[] columns = new String[index + (shapesCount * 7)
                        + polygonsCount];

                columns[0] = p.name;
                columns[1] = p.dateTime;
                columns[2] = p.gpsDate;

                // String.format follows the default locale, so the decimal separator may be a
                // comma; with ";" as delimiter such values need no quoting.
                columns[3] = String.format("%.6f", p.lat);

                columns[4] = String.format("%.6f", p.lon);

                // Only altitude is blanked for infinite or NaN values; accuracy is formatted as
                // is.
                if (Double.isInfinite(p.alt) || Double.isNaN(p.alt)) {
                    columns[6] = "";
                } else {
                    columns[6] = GeoUtils.formatDistance(p.alt);
                }

                columns[5] = GeoUtils.formatDistance(p.acc);

                columns[7] = Integer.toString(p.sat);

                // Azimuth, pitch and roll fill 8, 10 and 12, their accuracies 9, 11 and 13;
                // without the arrays these cells stay null and become empty fields.
                if (p.or != null) {
                    columns[8] = GeoUtils.formatAngle(p.or[0]);

                    columns[10] = GeoUtils.formatAngle(p.or[1]);

                    columns[12] = GeoUtils.formatAngle(p.or[2]);
                }

                if (p.orAcc != null) {
                    columns[9] = GeoUtils.formatAngle(p.orAcc[0]);

                    columns[11] = GeoUtils.formatAngle(p.orAcc[1]);

                    columns[13] = GeoUtils.formatAngle(p.orAcc[2]);
                }

                columns[14] = String.format("%.1f", p.hva);

                columns[15] = String.format("%.1f", p.vva);

                columns[16] = GeoUtils.formatAngle(p.uAz);

                columns[17] = String.format("%.6f", p.uLat);

                columns[18] = String.format("%.6f", p.uLon);

                columns[19] = p.comment;

                // Overwritten with shapesCount - 1 below when the photo holds an attribute object
                // of type 11.
                columns[20 + tagsCount] = Integer.toString(shapesCount);

                columns[21 + tagsCount] = Integer.toString(polygonsCount);

                // Cursor into the photo's single flat point list, shared by all line objects: each
                // line takes the next propertyGeoobject[k*4+3] points, and because k runs
                // downward, later objects take points first.
                int geopointCurrent = 0;
                int geopointCount = 0;
                if (p.pointsGeoobject != null) {
                    geopointCount = p.pointsGeoobject.size();
                }
                // Objects are walked from last to first, so the first CSV block describes the
                // photo's last object.
                for (int k = shapesCount - 1; k >= 0; k--) {

                    int objectType = p.typeGeoobject[k];

                    // Type 3 is labelled a line, 4–6 as 3D, 10 with its own label, and every other
                    // type with the generic label.
                    String valueStr = getString(StringIds.geoobjectTypeLabel);
                    if (objectType == 3) {
                        valueStr = getString(StringIds.geoobjectTypeLineLabel);
                    } else if (objectType > 3 && objectType < 7) {
                        valueStr = getString(StringIds.geoobjectType3dLabel);
                    } else if (objectType == 10) {
                        valueStr = getString(StringIds.geoobjectType10Label);
                    }

                    // A type-11 object carries tag values, not geometry: names and values are ";"
                    // lists where attrNames[j+1] pairs with attrValues[j], and the text before ":"
                    // goes to that attribute's column; e.g. names "x;color;size" and values
                    // "red:1;big:2" set color to red and size to big, while names missing from the
                    // tag file are skipped.
                    if (objectType == 11) {
                        columns[20 + tagsCount] = Integer.toString(shapesCount - 1);
                        String[] attrNames = p.nameGeoobject[k].split(";");
                        String[] attrValues = p.descGeoobject[k].split(";");
                        if (attrNames != null && attrValues != null) {
                            int attrCount = attrValues.length;
                            for (int j = 0; j < attrCount; j++) {
                                int attrIndex = indexOfAttribute(
                                        tagFileData.tags, attrNames[j + 1]);
                                if (attrIndex < 0) {
                                    continue;
                                }

                                if (attrValues[j] != null
                                        && attrValues[j].length() > 0) {
                                    String[] vals = attrValues[j].split(":");
                                    String vName = new String();
                                    if (vals.length > 0) {
                                        vName = vals[0];
                                    }

                                    // Attribute columns start at 20 in the header's tag order, so
                                    // the tag index maps straight to a column.
                                    columns[20 + attrIndex] = vName;
                                }
                            }
                        }
                    } else {

                        // The block holds name, type label, description, address, "lat;lon",
                        // height, then line points or a 3D URL.
                        columns[index] = p.nameGeoobject[k];

                        columns[index + 1] = valueStr;

                        columns[index + 2] = p.descGeoobject[k];

                        // Each object has six location values, with latitude at k*6 and longitude
                        // at k*6+2; they are scaled to integer micro-degrees, truncating, e.g.
                        // 55.75 becomes 55750000.
                        columns[index + 3] = GeoUtils.getAddress(this,
                                (int)(p.locationGeoobject[k * 6] * 1E6),
                                (int)(p.locationGeoobject[k * 6 + 2] * 1E6));

                        // This field contains ";", the delimiter, so joinCsvRow quotes it.
                        columns[index + 4] = String.format("%.6f",
                                p.locationGeoobject[k * 6])
                                + ";"
                                + String.format("%.6f",
                                        p.locationGeoobject[k * 6 + 2]);

                        columns[index + 5] = GeoUtils
                                .formatDistance(p.heightGeoobject[k]);

                        if (objectType == 3) {
                            // Seeded with "" because string concatenation onto null would start
                            // the cell with the text "null".
                            if (columns[index + 6] == null) {
                                columns[index + 6] = "";
                            }
                            int pointsCount = p.propertyGeoobject[k * 4 + 3];
                            // Stops at the line's own point count or when the shared list runs
                            // out, whichever comes first.
                            while (pointsCount > 0 && geopointCurrent < geopointCount) {
                                GeoPoint2 e = (GeoPoint2) p.pointsGeoobject.get(geopointCurrent);

                                columns[index + 6] = columns[index + 6]
                                        + GeoUtils.formatPoint(e);

                                geopointCurrent++;
                                pointsCount--;
                            }
                        }

                        // 3D objects get their per-object URL in the seventh cell only when one is
                        // present.
                        if (objectType > 3 && objectType < 7 && p != null && p.url3D != null) {
                            if (p.url3D[k] != null) {
                                columns[index + 6] = p.url3D[k];
                            }
                        }

                        // Only geometry objects advance the block position; type 11 skips this.
                        index += 7;
                    }
                }

                // Running cursor into the flat p.polygons index array: polygon k takes the next
                // countVertex[k] entries, e.g. countVertex [3, 4] gives polygon 0 entries 0–2 and
                // polygon 1 entries 3–6.
                int polyIndex = 0;
                for (int k = 0; k < polygonsCount; k++) {
                    StringBuilder o = new StringBuilder();
                    o.append(p.polygonsName[k]);
                    o.append(": ");

                    ArrayList<Float> geoobjectsVertexes = new ArrayList<Float>();

                    // Without vertex counts for this polygon, the cell holds just the name and ":
                    // ".
                    if (p.countVertex != null && k < p.countVertex.length) {

                        int countVertex = p.countVertex[k];
                        int polygonsLen = p.polygons.length;
                        int geoCount = p.countGeoobjects;
                        for (int m = 0; m < countVertex; m++) {
                            if (polygonsLen > polyIndex) {
                                int geoIndex = p.polygons[polyIndex];
                                polyIndex++;
                                // Indices at or past the object count are skipped but still use up
                                // a slot of polyIndex.
                                if (geoIndex < geoCount) {
                                    geoobjectsVertexes
                                            .add(p.locationGeoobject[geoIndex * 6]);
                                    geoobjectsVertexes
                                            .add(p.locationGeoobject[geoIndex * 6 + 2]);

                                    if (m != 0) {
                                        o.append(", ");
                                        o.append(p.nameGeoobject[geoIndex]);
                                    } else {
                                        o.append(p.nameGeoobject[geoIndex]);
                                    }
                                }
                            }

                        }
                        if (geoobjectsVertexes.size() > 0) {
                            // Copies the pairs into a flat float array [lat0, lon0, lat1, lon1,
                            // …]; its length is even because coordinates are added in pairs.
                            float[] vertexes = new float[geoobjectsVertexes
                                    .size()];

                            for (int m = 0; m < geoobjectsVertexes.size() / 2; m++) {
                                vertexes[m * 2] = geoobjectsVertexes.get(m * 2);
                                vertexes[m * 2 + 1] = geoobjectsVertexes
                                        .get(m * 2 + 1);
                            }

                            double area = (AreaOverlay.computeArea(vertexes));
                            float perimeter = (AreaOverlay
                                    .computePerimeter(vertexes));

                            SharedPreferences prefs = PreferenceManager
                                    .getDefaultSharedPreferences(App.getContext());

                            if (prefs.getString("meter_or_inch", App.units)
                                    .equals(App.units)) {
                                o.append(String.format(" S = %.1f%s%s", area,
                                        meterUnit, '²'));
                                o.append(String.format(" P = %.1f%s", perimeter,
                                        meterUnit));
                            } else {

                                // Converts with 3.28084 feet per meter, squared for area, e.g. 100
                                // m² gives about 1076.4 ft² and a 10 m perimeter about 32.8 ft.
                                area = ((area * 3.28084F) * 3.28084F);
                                perimeter = perimeter * 3.28084F;

                                o.append(String.format(" S = %.1f%s%s", area,
                                        footUnit, '²'));
                                o.append(String.format(" P = %.1f%s", perimeter,
                                        footUnit));
                            }
                            // The trailing newline makes joinCsvRow quote the polygon cell.
                            o.append("\n");
                        }

                    }

                    // Polygon cells follow the last geometry block, at index + k.
                    columns[k + index] = o.toString();
                }

                try {
                    writeCsv(columns, ";", true);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }

                // Progress gets the zero-based photo index and the total after each row is
                // written.
                runOnUiThread(new ProgressMessageUpdater(this, i, photosCount));

            }

            runOnUiThread(new ExportSuccessRunnable(this));

        } catch (Exception e) {
            runOnUiThread(new ExportErrorRunnable(this));
        }

    }

    /**
     * Any result from the open (1) or send (4) chooser, whatever its code, shows the action dialog
     * again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        showDialog(2);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Uri csvUri;
        Intent intent;
        switch (which) {
        case 0:
            csvUri = Uri.fromFile(new File(ProjectFiles
                    .getProjectDir(projectName), csvName + ".csv"));
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(csvUri, "text/csv");
            startActivityForResult(
                    Intent.createChooser(intent, getString(StringIds.openWith)), 1);
            break;
        case 1:
            csvUri = Uri.fromFile(new File(ProjectFiles
                    .getProjectDir(projectName), csvName + ".csv"));
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, csvUri);
            intent.setType("text/csv");
            startActivityForResult(
                    Intent.createChooser(intent, getString(StringIds.send)), 4);
            break;
        case 2:
            File csv = new File(ProjectFiles.getProjectDir(projectName), csvName
                    + ".csv");
            // On failure a toast appears and dialog 2 is removed and shown again; removeDialog
            // drops the cached instance, so onCreateDialog rebuilds it.
            boolean isDelected = csv.delete();

            if (!isDelected) {
                Toast.makeText(this, StringIds.deleteFailed, Toast.LENGTH_SHORT).show();
                removeDialog(2);
                showDialog(2);
            } else {
                // Clearing the stored name makes the next onCreate ask for a new CSV name.
                prefs.edit().putString("created_csv", "").commit();
                finish();
            }

            break;
        default:

            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        projectName = intent.getStringExtra("project_name");
        // Photos are read from this geophotos dir, while the CSV goes to
        // ProjectFiles.getProjectDir.
        projectDir = ProjectFiles.getGeophotosDirByName(projectName);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (prefs.getString("created_csv", "").length() == 0) {
            showDialog(1);
        } else {
            csvName = prefs.getString("created_csv", "");
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
        case 1:
            LayoutInflater inflater = (LayoutInflater) LayoutInflater
                    .from(this);
            View v = inflater.inflate(LayoutIds.csvNameDialog, null);

            builder.setMessage(StringIds.enterCsvName);

            EditText newName = (EditText) v.findViewById(IdRes.nameEdit);
            newName.setVisibility(View.VISIBLE);
            // The name field is prefilled with the project name.
            newName.setText(projectName);

            builder.setView(v);
            builder.setPositiveButton(android.R.string.ok,
                    new CsvNameDialogListener(this, newName));
            builder.setNegativeButton(android.R.string.cancel,
                    new CsvCancelDialogListener(this));
            // The prompt can't be dismissed with back, so the user has to press OK or Cancel.
            builder.setCancelable(false);

            dialog = builder.create();
            break;
        case 2:
            // The title uses csvName as it is when the dialog is built, and the dialog is reused
            // until removeDialog drops it.
            File csv = new File(ProjectFiles.getProjectDir(projectName), csvName
                    + ".csv");
            builder.setTitle(csv.getPath());
            builder.setItems(new String[] { getString(StringIds.open),
                    getString(StringIds.send), getString(StringIds.delete) }, this)
                    .setOnCancelListener(new CsvCancelListener(this));
            dialog = builder.create();
            break;

        default:
            break;
        }
        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
