/*
 * Shows a photo's details in a dialog and lets the user edit its comment and its project tag
 * values. onCreate takes the photo path and project name from the launching Intent, finds the
 * photo in the cache or loads it, and builds the dialog in createInfoDialog. When the photo's
 * project names a tag file, the photo gets a tag geoobject (type 11) as its last geoobject, added
 * by appendTagGeoobject if it is not there yet. Tapping a tag row opens a value picker with
 * request code 3. onActivityResult writes the chosen value into the last geoobject's description
 * and saves the photo's EXIF data.
 */
package ru.zalritia.android.geocam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import ru.zalritia.android.geocam.attribute.AttributeCache;
import ru.zalritia.android.geocam.attribute.TagFileData;
import ru.zalritia.android.geocam.attribute.ValuesTagGallery;
import ru.zalritia.android.geocam.coords.GeoUtils;
import ru.zalritia.android.geocam.storage.GeoObjectFiles;

public class InfoActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Assigned in onCreate only after the dialog is shown; saveComment and onActivityResult read
     * it, so both assume a photo was found.
     */
    private GeoPhoto photo = null;
    private String projectName = null;
    private TagListAdapter tagAdapter = null;
    /**
     * Row tapped in the tag list, stored by onItemClick so onActivityResult knows which value the
     * picker result replaces.
     */
    private int selectedIndex;
    /**
     * Size of the photo file in kilobytes, set in onCreate before the dialog is built because
     * createInfoDialog prints it.
     */
    private float fileSizeKb = 0.0f;
    
    /**
     * Adds one empty tag geoobject to the end of the photo's parallel geoobject arrays, but only
     * when the project's tag file loads from AttributeCache. Every array is rebuilt one slot
     * longer, and the existing entries are copied across. The photo is changed in memory only;
     * nothing here writes it to storage. An empty project name skips all work, and a null name
     * throws on length().
     */
    public static void appendTagGeoobject(String projectName, GeoPhoto photo) {
        if (projectName.length() > 0) {
            //proceed only if the project has a tag file
            File projFile = ProjectFiles.getProjectDir(projectName);
            ProjectInfo tagInfo = ProjectFiles.loadProject(projFile);
            if (tagInfo != null && tagInfo.tagName != null && tagInfo.tagName.length() > 0) {
                File tgFile = new File(App.getTagsDir(), tagInfo.tagName + ".gtag");
                TagFileData tagData = AttributeCache.get(tgFile);
                if (tagData != null) {
                    // A count of zero or less is treated as no geoobjects, so the new object
                    // always becomes the last one and the count becomes at least 1.
                    if (photo.countGeoobjects <= 0) {
                        photo.countGeoobjects = 1;
                    } else {
                        photo.countGeoobjects++;
                    }
                    int count = photo.countGeoobjects;
                    String[] UIDGeoobject = new String[count];
                    int[] typeGeoobject = new int[count];
                    String[] nameGeoobject = new String[count];
                    String[] descGeoobject = new String[count];
                    // Flattened arrays: six floats of location and four ints of properties per
                    // geoobject. With two existing objects the count becomes 3, so the new object
                    // uses location slots 12..17 and property slots 8..11.
                    float[] locationGeoobject = new float[6 * count];
                    int[] propertyGeoobject = new int[4 * count];
                    float[] heightGeoobject = new float[count];
                    int[] valuesTagIndex = new int[count];
                    String[] url3DObject = new String[count];
                    String[] url2DObject = new String[count];
                    for (int i = 0; i < count; i++) {
                        // Every index but the last copies an existing geoobject, so the old arrays
                        // must hold at least count-1 entries.
                        if (i != count - 1) {
                            //copy previous geoobjects
                            if (photo.UIDGeoobject != null && photo.UIDGeoobject[i] != null) {
                                UIDGeoobject[i] = photo.UIDGeoobject[i];
                            } else {
                                // An old object without an ID gets one built from the device
                                // serial, "D" and the current date.
                                UIDGeoobject[i] = GeoObjectFiles.getDeviceSerial() + "D" + GeoObjectFiles.currentDate();
                            }
                            typeGeoobject[i] = photo.typeGeoobject[i];
                            nameGeoobject[i] = photo.nameGeoobject[i];
                            descGeoobject[i] = photo.descGeoobject[i];
                            locationGeoobject[6 * i] = photo.locationGeoobject[6 * i];
                            locationGeoobject[6 * i + 1] = photo.locationGeoobject[6 * i + 1];
                            locationGeoobject[6 * i + 2] = photo.locationGeoobject[6 * i + 2];
                            locationGeoobject[6 * i + 3] = photo.locationGeoobject[6 * i + 3];
                            locationGeoobject[6 * i + 4] = photo.locationGeoobject[6 * i + 4];
                            locationGeoobject[6 * i + 5] = photo.locationGeoobject[6 * i + 5];
                            propertyGeoobject[4 * i] = photo.propertyGeoobject[4 * i];
                            propertyGeoobject[4 * i + 1] = photo.propertyGeoobject[4 * i + 1];
                            propertyGeoobject[4 * i + 2] = photo.propertyGeoobject[4 * i + 2];
                            propertyGeoobject[4 * i + 3] = photo.propertyGeoobject[4 * i + 3];
                            heightGeoobject[i] = photo.heightGeoobject[i];
                            // URL arrays may be absent on older data; those slots then stay null
                            // rather than empty.
                            if (photo.url3D != null && photo.url3D[i] != null) {
                                url3DObject[i] = photo.url3D[i];
                            }
                            if (photo.url2D != null && photo.url2D[i] != null) {
                                url2DObject[i] = photo.url2D[i];
                            }
                        } else {
                            //place new tag geoobject
                            typeGeoobject[i] = 11;
                            StringBuilder paramNames = new StringBuilder();
                            StringBuilder paramValues = new StringBuilder();
                            if (tagData.tags != null) {
                                int countParams = tagData.tags.size();
                                for (int j = 0; j < countParams; j++) {
                                    // Names are prefixed with the tag file name, so they hold one
                                    // more field than values. For tag file "T" with tags a and b,
                                    // names become "T;a;b" and values " ; " (one blank per tag).
                                    if (j == 0) {
                                        paramNames.append(tagInfo.tagName).append(";").append(tagData.tags.get(j).name);
                                        paramValues.append(" ");
                                    } else {
                                        paramNames.append(";").append(tagData.tags.get(j).name);
                                        paramValues.append("; ");
                                    }
                                }
                            }
                            nameGeoobject[i] = paramNames.toString();
                            descGeoobject[i] = paramValues.toString();
                            locationGeoobject[6 * i] = 0.0f;
                            locationGeoobject[6 * i + 1] = 0.0f;
                            locationGeoobject[6 * i + 2] = 0.0f;
                            locationGeoobject[6 * i + 3] = 0.0f;
                            locationGeoobject[6 * i + 4] = 0.0f;
                            locationGeoobject[6 * i + 5] = 0.0f;
                            propertyGeoobject[4 * i] = 0;
                            propertyGeoobject[4 * i + 1] = 0;
                            propertyGeoobject[4 * i + 2] = 0;
                            propertyGeoobject[4 * i + 3] = 0;
                            valuesTagIndex[i] = 0; //index is always zero
                            heightGeoobject[i] = 0.0f;
                            url3DObject[i] = "";
                            url2DObject[i] = "";
                        }
                    }
                    // The new arrays replace the old ones only after the loop, so a failure while
                    // copying leaves the photo unchanged.
                    photo.UIDGeoobject = UIDGeoobject;
                    photo.typeGeoobject = typeGeoobject;
                    photo.nameGeoobject = nameGeoobject;
                    photo.descGeoobject = descGeoobject;
                    photo.locationGeoobject = locationGeoobject;
                    photo.propertyGeoobject = propertyGeoobject;
                    photo.heightGeoobject = heightGeoobject;
                    photo.url3D = url3DObject;
                    photo.url2D = url2DObject;
                }
            }
            
        }
            
    }
    
    /**
     * Trims the input and saves only when it differs from the stored comment, with a null comment
     * treated as empty. Blank input on a photo that has no comment therefore causes no write.
     */
    final void saveComment(String inputText) {
        inputText = inputText.trim();
        String oldComment = photo.comment != null ? photo.comment : "";
        if (!inputText.equals(oldComment)) {
            photo.comment = inputText;
            GeoPhotoManager.saveComment(photo);
        }
    }
    
                    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 matches the one used by onItemClick when it starts the tag value picker.
        switch (requestCode) {
            case 3:
                if (resultCode == Activity.RESULT_OK && tagAdapter != null) {
                    String value = data.getStringExtra("string");
                    int index = data.getIntExtra("int", 0);
                    // The picker returns the chosen text under "string" and its index under "int";
                    // selectedIndex tells the adapter which row to change.
                    tagAdapter.setValue(selectedIndex, value, index);
                    tagAdapter.notifyDataSetInvalidated();
                    //save modified tags to storage
                    ArrayList<String> mvalues = tagAdapter.getValues();
                    if (mvalues != null) {
                        StringBuilder tagValues = new StringBuilder();
                        int count = mvalues.size();
                        for (int i = 0; i < count; i++) {
                            if (i == 0) {
                                tagValues.append(mvalues.get(i));
                            } else {
                                tagValues.append(";").append(mvalues.get(i));
                            }
                        }
                        // The adapter's values are joined with ';' in the same layout
                        // appendTagGeoobject builds and stored in the last geoobject, which is
                        // taken to be the tag one.
                        photo.descGeoobject[photo.countGeoobjects - 1] = tagValues.toString();
                        GeoPhotoManager.saveExifData(photo);
                    }
                }
                break;
        }
    }
                    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dialog pd = null;
        String path = null;
        Intent i = getIntent();
        if (i != null) {
            path = i.getStringExtra("string");
            projectName = i.getStringExtra("project_name");
        }
        if (path != null) {
            File photoFile = new File(path);
            //get photo size for display
            fileSizeKb = (float) (photoFile.length() / 1024.0);
            // The cache is tried first; a disk load is attempted only when external storage is
            // mounted, otherwise an info dialog whose listener finishes the activity is shown.
            GeoPhoto photo = GeoPhotoManager.findCachedPhoto(path);
            if (photo == null) {
                if (App.isExternalStorageMounted()) {
                    photo = GeoPhotoManager.loadPhotoByPath(path, true);
                } else {
                    App.showInfoDialog(this, new FinishActivityListener(this));
                }
            }
            if (photo != null) {
                pd = createInfoDialog(photo);
                pd.show();
                // The local photo shadows the field, so the field stays null when no photo was
                // found.
                this.photo = photo;
            }
        } else {
            // Without a path there is nothing to show, so the activity closes at once.
            finish();
        }
    }

    /**
     * Sets the list's height to the sum of its rows so the list, inside the dialog's ScrollView,
     * shows every row instead of scrolling by itself. Each row is built fresh from the adapter and
     * measured.
     */
    private static void fitListHeight(ListView list) {
        GeoobjectListAdapter listAdapter = (GeoobjectListAdapter) list.getAdapter(); 
        if (listAdapter != null) {
            int totalHeight = 0;
            // Rows are limited to the list's current width while their height is unconstrained, so
            // wrapped text gives a taller row.
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.AT_MOST);
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, list);
                listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = list.getLayoutParams();
            int dividerSize = list.getDividerHeight();
            // Dividers sit only between rows. For example, three 48-pixel rows with 2-pixel
            // dividers give 3*48 + 2*2 = 148.
            params.height = totalHeight + (dividerSize * (listAdapter.getCount() - 1));
            list.setLayoutParams(params);
            list.requestLayout();
        }
    }
    
    /**
     * Same measuring as fitListHeight, applied to the tag parameter list and its adapter type.
     */
    private static void fitListHeightForTags(ListView list) {
        TagListAdapter listAdapter = (TagListAdapter) list.getAdapter(); 
        if (listAdapter != null) {
            int totalHeight = 0;
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.AT_MOST);
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, list);
                listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = list.getLayoutParams();
            int dividerSize = list.getDividerHeight();
            params.height = totalHeight + (dividerSize * (listAdapter.getCount() - 1));
            list.setLayoutParams(params);
            list.requestLayout();
        }
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long resId) {
        if (tagAdapter != null) {
            selectedIndex = position;
            String fileName = tagAdapter.getTagFileName();
            File gtagFile = new File(App.getTagsDir(), fileName + ".gtag");
            TagFileData tagData = AttributeCache.get(gtagFile);
            if (tagData != null) {
                int tagIndex = tagAdapter.getTagIndex(position);
                // A negative index means the row's parameter name does not appear in the tag file.
                if (tagIndex >= 0) {
                    Intent i = new Intent(this, ValuesTagGallery.class);
                    i.putExtra("string", fileName + ".gtag");
                    ArrayList<String> values = tagAdapter.getValues();
                    i.putExtra("value", values.get(position));
                    i.putExtra("activity", 3);
                    i.putExtra("int", tagIndex);
                    startActivityForResult(i, 3);
                } else {
                    Toast.makeText(this, getString(StringIds.attribute_label) + 
                        tagAdapter.getParamName(position) + " " + getString(StringIds.not_found_in_file) + fileName, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getString(StringIds.tag_file_not_found) + fileName, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Inflates the info layout and fills it from the photo: project, name, date, file size, view
     * angles, user and photo coordinates, satellites, orientation, comment, geoobjects and tag
     * values. Fields whose data is missing or not positive keep their layout defaults. It may add
     * a tag geoobject to the photo and sets tagAdapter whenever a tag list is shown. The OK button
     * gets a listener that holds the comment field.
     */
    private Dialog createInfoDialog(GeoPhoto photo) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        String units = prefs.getString("meter_or_inch", App.units);
        // Distances are in meters only when the stored unit equals App.units, which is also the
        // default; any other value means feet.
        boolean ismeter = units.equals(App.units);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        ScrollView dlgLayout = (ScrollView) inflater.inflate(LayoutIds.photo_info, null);
        ImageView fphoto = (ImageView) dlgLayout.findViewById(IdRes.photo_image);
        // The image is loaded on its own thread so building the dialog does not wait for it.
        Thread th = new Thread(new PhotoImageLoader(this, photo, fphoto));
        th.start();
        //set project name
        TextView tvProjectName = (TextView) dlgLayout.findViewById(IdRes.project_name);
        if (projectName != null) {
            // The project named "default" is shown with the localized default-project label.
            if (projectName.equals("default")) {
                tvProjectName.setText(getString(StringIds.default_project));
            } else {
                tvProjectName.setText(projectName);
            }
        }
        ((TextView) dlgLayout.findViewById(IdRes.name)).setText(photo.name);
        ((TextView) dlgLayout.findViewById(IdRes.date_time)).setText(photo.dateTime);
        ((TextView) dlgLayout.findViewById(IdRes.file_size)).setText(String.format("%.2f%s", fileSizeKb, getString(StringIds.kb)));
        // View angles are shown only when both are positive.
        if (photo.vva > 0.0f && photo.hva > 0.0f) {
            ((TextView) dlgLayout.findViewById(IdRes.vertical_angle)).setText(String.format("%.1f\u02da", photo.vva));
            ((TextView) dlgLayout.findViewById(IdRes.horizontal_angle)).setText(String.format("%.1f\u02da", photo.hva));
        }
        boolean isUTMorMGRS = false;
        // For UTM or MGRS the format name becomes the first heading and the second heading is
        // cleared.
        String coordinate = prefs.getString("format_coordinate", "");
        //set start heading for dialog
        if (coordinate.equals("UTM") || coordinate.equals("MGRS")) {
            isUTMorMGRS = true;
            ((TextView) dlgLayout.findViewById(IdRes.lat_title)).setText(coordinate);
            ((TextView) dlgLayout.findViewById(IdRes.lon_title)).setText("");
            ((TextView) dlgLayout.findViewById(IdRes.user_lat_title)).setText(coordinate);
            ((TextView) dlgLayout.findViewById(IdRes.user_lon_title)).setText("");
        }
        //display user coordinate
        if (GeoUtils.isValidLocation(photo.uLat, photo.uLon)) {
            // The user-location block is visible only when the user coordinates pass the validity
            // check.
            dlgLayout.findViewById(IdRes.user_location).setVisibility(View.VISIBLE);
            coordinate = GeoUtils.formatCoordinates(photo.uLat, photo.uLon);
            ((TextView) dlgLayout.findViewById(IdRes.user_lat)).setText(coordinate);
            coordinate = GeoUtils.formatLongitude(photo.uLon);
            ((TextView) dlgLayout.findViewById(IdRes.user_lon)).setText(coordinate);
            TextView tvAzimuth = (TextView) dlgLayout.findViewById(IdRes.user_azimuth);
            tvAzimuth.setText(String.format("%d\u02da", Math.round(photo.uAz)));
        }
        String metric = getResources().getString(StringIds.meters);
        // Photo coordinates, accuracy and altitude are shown only for a valid location; otherwise
        // those fields keep their defaults.
        if (GeoUtils.isValidLocation(photo.lat, photo.lon)) {
            float faccuracy = photo.acc;
            float accuracy = faccuracy;
            if (!ismeter) {
                metric = getResources().getString(StringIds.feet);
                // Meters become feet by the factor 3.28084. An accuracy of 10 m shows as "±33".
                accuracy = faccuracy * 3.28084f;
            }
            double lat = photo.lat;
            coordinate = GeoUtils.formatCoordinates(lat, photo.lon);
            if (accuracy > 0.0f) coordinate += String.format(" \u00B1%.0f", accuracy);
            ((TextView) dlgLayout.findViewById(IdRes.lat)).setText(coordinate);
            double lon = photo.lon;
            // For UTM or MGRS the longitude field is left unset, matching the cleared heading.
            if (!isUTMorMGRS) {
                coordinate = GeoUtils.formatLongitude(lon);
                if (accuracy > 0.0f) coordinate += String.format(" \u00B1%.0f", accuracy); 
                ((TextView) dlgLayout.findViewById(IdRes.lon)).setText(coordinate);
            }
            // Altitude is truncated before conversion. 100.9 m becomes 100, then 328 ft.
            int eleval = (int) photo.alt;
            if (!ismeter) eleval = (int) ((float) eleval * 3.28084f);
            // NaN is tested on the original double, because the int cast above turns NaN into 0.
            if (!Double.isNaN(photo.alt)) {
                // The altitude line reuses the horizontal accuracy, printed with two decimals.
                if (accuracy > 0.0f) {
                    coordinate = String.format("%d%s \u00B1%.2f", eleval, metric, accuracy);
                } else {
                    coordinate = String.format("%d%s", eleval, metric);
                }
                ((TextView) dlgLayout.findViewById(IdRes.altitude)).setText(coordinate);
            }
        }
        if (photo.sat > 0) {
            ((TextView) dlgLayout.findViewById(IdRes.satellites)).setText(String.valueOf(photo.sat));
        }
        // Azimuth, pitch and roll go to three fixed views in order; an accuracy is appended only
        // where orAcc has a matching entry.
        if (photo.or != null) {
            float[] or = photo.or;
            float[] orAcc = photo.orAcc;
            int[] elementId = {IdRes.orientation_azimuth, IdRes.orientation_pitch, IdRes.orientation_roll};
            for (int i = 0; i < or.length; i++) {
                TextView tvOr = (TextView) dlgLayout.findViewById(elementId[i]);
                String text = orAcc != null && i < orAcc.length ? 
                    String.format("%d\u02da\u00B1%.2f", Math.round(or[i]), orAcc[i]) : 
                    String.format("%d\u02da", Math.round(or[i]));
                tvOr.setText(text);
            }
        }
        EditText commentEdit = (EditText) dlgLayout.findViewById(IdRes.comment);
        commentEdit.setText(photo.comment);
        boolean isCache = false; 
        // A last geoobject of type 11 means the photo already carries tag values.
        if (photo.countGeoobjects > 0) {
            //type 11 marks the tag geoobject
            if (photo.typeGeoobject[photo.countGeoobjects - 1] == 11) isCache = true;
            // The geoobject list is hidden only when the tag object is the photo's sole geoobject.
            if (!isCache || photo.countGeoobjects != 1) {
                View jobsName = dlgLayout.findViewById(IdRes.geoobjects_title);
                jobsName.setVisibility(View.VISIBLE);
                ListView list = (ListView) dlgLayout.findViewById(IdRes.geoobjects_list);
                GeoobjectListAdapter listAdapter = new GeoobjectListAdapter(App.getContext(), photo);
                list.setAdapter(listAdapter);
                fitListHeight(list);
            }
            if (isCache) {
                View tvParam = dlgLayout.findViewById(IdRes.params_title);
                tvParam.setVisibility(View.VISIBLE);
                ListView listParam = (ListView) dlgLayout.findViewById(IdRes.params_list);
                // Split back into rows. "T;a;b" and " ; " give names [T, a, b] and values [" ", "
                // "]; the spaces keep split from dropping empty trailing values.
                String[] paramNames = photo.nameGeoobject[photo.countGeoobjects - 1].split(";");
                String[] paramValues = photo.descGeoobject[photo.countGeoobjects - 1].split(";"); 
                tagAdapter = new TagListAdapter(App.getContext(), paramNames, paramValues);
                listParam.setAdapter(tagAdapter);
                listParam.setOnItemClickListener(this);
                fitListHeightForTags(listParam);
            }
        }
        // A photo without a tag object gets one when its project has a non-empty tag file.
        if (!isCache && projectName != null && projectName.length() > 0) {
            //proceed only if the project has a tag file
            File projFile = ProjectFiles.getProjectDir(projectName);
            ProjectInfo tagInfo = ProjectFiles.loadProject(projFile);
            if (tagInfo != null && tagInfo.tagName != null && tagInfo.tagName.length() > 0) {
                File tgFile = new File(App.getTagsDir(), tagInfo.tagName + ".gtag");
                TagFileData tagData = AttributeCache.get(tgFile);
                if (tagData != null) {
                    View tvParam = dlgLayout.findViewById(IdRes.params_title);
                    tvParam.setVisibility(View.VISIBLE);
                    ListView listParam = (ListView) dlgLayout.findViewById(IdRes.params_list);
                    int countParams = tagData.tags.size();
                    if (countParams > 0) {
                        // Names carry the tag file's label in front of the tag names, so there is
                        // one more name than values, the same layout appendTagGeoobject stores.
                        String[] paramNames = new String[countParams + 1];
                        String[] paramValues = new String[countParams];
                        paramNames[0] = tagData.label;
                        for (int i = 0; i < countParams; i++) {
                            paramNames[i + 1] = tagData.tags.get(i).name;
                            paramValues[i] = " ";
                        }
                        // The photo gains its tag object here, so a later value pick has a last
                        // geoobject to write into.
                        appendTagGeoobject(projectName, photo);
                        tagAdapter = new TagListAdapter(App.getContext(), paramNames, paramValues);
                        listParam.setAdapter(tagAdapter);
                        listParam.setOnItemClickListener(this);
                        fitListHeightForTags(listParam);
                    }
                }
            }
        }
        // Cancelling the dialog goes to a listener that holds this activity.
        builder.setTitle(StringIds.photo_info)
           .setIcon(android.R.drawable.ic_dialog_info)
           .setView(dlgLayout)
           .setPositiveButton(android.R.string.ok, 
               new CommentSaveListener(this, commentEdit))
           .setOnCancelListener(new InfoDialogCancelListener(this));
        return builder.create();
    }

}
