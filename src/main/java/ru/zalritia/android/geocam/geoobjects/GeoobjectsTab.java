/*
 * Shows one project's geoobject files as a three-row list, one row per version group read through
 * GeoObjectCache, and acts on whole groups: create, share, delete, copy or cut, paste, import, and
 * adding names to the camera list. Options-menu items record pendingAction and switch into a
 * selection mode whose checked rows live in the selection set, while context-menu items act at
 * once on the pressed row. Row positions index fileGroups, which loadGroups refills on each
 * reload. The camera list is kept in three default-preference keys: two parallel comma-separated
 * strings and a count. Results from the delete dialog and PasteActivity come back through
 * onActivityResult.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

import ru.zalritia.android.geocam.Activities;
import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.DeleteDialog;
import ru.zalritia.android.geocam.DrawableIds;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.ProjectInfo;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.cam.CameraActivity;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.db.ProjectStore;
import ru.zalritia.android.geocam.filter.FilterEntry;
import ru.zalritia.android.geocam.project.ExtrasStore;
import ru.zalritia.android.geocam.project.PasteActivity;
import ru.zalritia.android.geocam.storage.GeoObjectFiles;

/**
 * The class is registered as a DialogInterface.OnClickListener, but its onClick body is empty. The
 * prompt dialog built in onCreateDialog uses TabPositiveListener and TabNegativeListener for its
 * buttons instead.
 */
public class GeoobjectsTab extends ListActivity implements DialogInterface.OnClickListener {

    /**
     * Set in onCreate from the intent's project_id. onCreate throws when the id or its name cannot
     * be resolved, so the rest of the class reads project without null checks, apart from the
     * guard in onActivityResult case 6.
     */
    protected ProjectInfo project;
    
    /**
     * Null means selection mode is off. Otherwise it holds Integer row positions (0 to 2) that
     * onListItemClick toggles. onRetainNonConfigurationInstance hands it over and onCreate
     * restores it, so a selection survives a configuration change.
     */
    protected HashSet selection = null;
    
    private View actionPanel;
    
    /**
     * Its label also works as a mode flag. onListItemClick compares the label with the createEmpty
     * and createFromSelected strings to decide whether the enabled state follows the selection.
     */
    Button actionButton;
    
    /** Whether a background operation is running. */
    protected boolean busy;

    /**
     * After loadGroups it holds exactly three String[] of file names. Index 0 holds versions 1–2,
     * index 1 holds version 3 and index 2 holds versions 4–6. Every list position and every
     * selected position is used as an index into this list.
     */
    ArrayList fileGroups = new ArrayList();
    
    protected View contentView;

    ProgressDialog progressDialog;
    /**
     * A new latch with a count of one is created each time the import item (18) is chosen, just
     * before TabLoadThread starts.
     */
    CountDownLatch loadLatch;
    
    /**
     * The row the context menu was opened on. onContextItemSelected sets it before dispatching.
     */
    private int selectedPosition;
    /**
     * Item id of the last options-menu choice. runPendingAction switches on it to decide what the
     * confirmed selection is used for.
     */
    private int pendingAction;
    /**
     * Geoobject names waiting while dialog 0 asks how to treat the existing camera list.
     */
    String[] pendingNames;

    /**
     * Checked positions are pushed into it with setCheckedPositions. onPrepareOptionsMenu returns
     * false while it is still null.
     */
    GeoobjectOptionsAdapter adapter;
    
    private Animation showAnimation;
    
    private Animation hideAnimation;
    
    /**
     * Incremented once per file by moveGeoobjectFiles and importFiles. They are only reset through
     * resetMovedCount and resetCopiedCount, so counts pile up across calls until a reset.
     */
    int movedCount;
    int copiedCount;
    
    /**
     * Walks dir recursively and copies each recognised model file into App.getModelsDir(). It then
     * appends the file name to the comma-separated "list_model" preference and copies up to two
     * companion files named by GeoObjectLoader.openStreams. A null dir, or a directory that cannot
     * be listed, is silently skipped.
     */
    void importFiles(File dir) {
        if(dir != null) {
            String[] children = dir.list();
            if (children != null) {
                int len = children.length;
                for(int i = 0; i < len; i++) {
                    File tmp = new File(dir.getPath(), children[i]);
                    // The app's own main directory is never descended into, so the walk does not
                    // pick up files the app already keeps there. Recursion depth follows the
                    // directory depth.
                    if(tmp.isDirectory() && !tmp.equals(new File(App.getMainDir()))) {
                        importFiles(tmp);
                    } else if(tmp.isFile()) {
                        String name = tmp.getName();
                        int gt = 0;
                        // The extension pairs map to gt: entries 0–1 give 4, entries 2–3 give 5,
                        // and entries 4–5 give 6. contains matches anywhere in the name, not only
                        // at the end, and the first matching pair wins.
                        if(name.contains(GeoObjectLoader.supportedExtensions[0]) ||
                                name.contains(GeoObjectLoader.supportedExtensions[1])) {
                            gt = 4;
                        } else if (name.contains(GeoObjectLoader.supportedExtensions[2]) ||
                                name.contains(GeoObjectLoader.supportedExtensions[3])) {
                            gt = 5;
                        } else if (name.contains(GeoObjectLoader.supportedExtensions[4]) ||
                                name.contains(GeoObjectLoader.supportedExtensions[5])) {
                            gt = 6;
                        }
                        
                        if(gt > 0) {
                            // A file whose name already exists in the models directory is skipped
                            // entirely: it is not copied, not counted and not added to list_model.
                            // Importing the same folder twice therefore adds nothing the second
                            // time.
                            java.io.File modelFile = new java.io.File(App.getModelsDir(), tmp.getName());
                            if(!modelFile.exists()) {
                                copiedCount++;
                                long[] sizes = new long[2];
                                String[] coordsFiles = new String[2];
                                
                                // openStreams fills sizes and coordsFiles for this type. A
                                // coordsFiles slot that stays null means there is no companion
                                // file, and that null is what guards the two copies below.
                                GeoObjectLoader.openStreams(gt, tmp, sizes, coordsFiles);
                                FileUtils.copyFile(tmp, modelFile);
                                SharedPreferences prefs = PreferenceManager.
                                    getDefaultSharedPreferences(this);
                                String models = prefs.getString(
                                        "list_model", "");
                                // Appends with a comma separator and avoids a leading comma. For
                                // example, "a.obj" plus an import of "b.obj" becomes
                                // "a.obj,b.obj", while an empty list becomes just "b.obj".
                                if(models.length() > 0) {
                                    prefs.edit().putString("list_model", models +
                                            "," +
                                            tmp.getName()).commit();
                                } else {
                                    prefs.edit().putString("list_model", 
                                            tmp.getName()).commit();
                                }
                                // copy the companion files next to the model as well
                                if(coordsFiles[0] != null) {
                                    // Companion names are relative to the folder of the source
                                    // model, and each is copied under the same name into the
                                    // models directory.
                                    FileUtils.copyFile(new File(tmp.getParent(), coordsFiles[0]), 
                                            new File(App.getModelsDir(), coordsFiles[0]));
                                }
                                
                                if(coordsFiles[1] != null) {
                                    FileUtils.copyFile(new File(tmp.getParent(), coordsFiles[1]), 
                                            new File(App.getModelsDir(), coordsFiles[1]));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets the select-all box and shows the panel with the given title. Only the
     * createGeoobjects title enables the button at once and relabels it createEmpty, so creation
     * works with nothing selected. Any other action starts disabled until onListItemClick sees a
     * selection. The show animation is loaded once and reused.
     */
    private void showActionPanel(CharSequence title) {
        ((CheckBox) actionPanel.findViewById(ViewIds.selectAll)).
            setChecked(false);
        actionButton.setText(title);
        if(title.equals(getResources().getString(StringIds.createGeoobjects))) {
            actionButton.setEnabled(true);
            actionButton.setText(getResources().getString(StringIds.createEmpty));
        } else {
            actionButton.setEnabled(false);
        }
        actionPanel.setVisibility(View.VISIBLE);
        if(showAnimation == null) {
            showAnimation = AnimationUtils.loadAnimation(this, 
                LayoutIds.listShow);
        }
        actionPanel.startAnimation(showAnimation);
    }
    
    /**
     * For each group position, every file in the project's geoobject folder is collected as a file
     * Uri. When the cache has data for a file, its source path and version are first written with
     * GeoObjectFiles.setModel. The Uris go to an ACTION_SEND_MULTIPLE chooser started with request
     * code 4. hideProgress runs even when positions is null or empty, ending the spinner that
     * shareSelected started.
     */
    void shareFiles(int[] positions) {
        if(positions != null && positions.length > 0) {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            ArrayList uris = new ArrayList(positions.length);
            for(int i = 0; i < positions.length; i++) {
                String[] names = (String[]) fileGroups.get(positions[i]);
                File dir = ProjectFiles.getGeoobjectsDirByName(project.name);
                if(names != null) {
                    int len = names.length;
                    for(int j = 0; j < len; j++) {
                        File file = new File(dir, names[j]);
                        GeoobjectData data = GeoObjectCache.getGeoObject(file, false);
                        if(data != null) {
                            GeoObjectFiles.setModel(file, data.sourcePath, data.version);
                        }
                        uris.add(Uri.fromFile(file));
                    }
                }
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.putExtra("project_name", project.name);
            intent.setType("text/plain");
            startActivityForResult(Intent.createChooser(intent, getString(StringIds.share)), 4);
        }
        hideProgress();
    }
    
    /**
     * Leaves selection mode first, then turns the chosen groups into extension-less names. With no
     * positions, it clears all three camera-list preferences and refreshes the summary; item 17
     * uses this path. If a camera list already exists, dialog 0 is shown and the names wait in
     * pendingNames. Otherwise they replace the list directly. A chosen group with no files yields
     * an empty array, and startCamera then does nothing.
     */
    private void startCameraForSelection(int[] positions) {
        clearSelection();
        
        ArrayList selectedObjects = new ArrayList();
        for(int position : positions) {
            String[] folder = (String[]) fileGroups.get(position);
            for(String fileName : folder) {
                selectedObjects.add(FileUtils.stripExtension(fileName));
            }
        }
        String[] geoobjects = (String[]) selectedObjects.
            toArray(new String[selectedObjects.size()]);
        if(positions.length > 0) {
            SharedPreferences preferences = PreferenceManager.
                getDefaultSharedPreferences(this);
            int count = preferences.getInt("count_geoobject", 0);
            if(count > 0) {
                showDialog(0);
                pendingNames = geoobjects;
            } else {
                startCamera(geoobjects, true);
            }
        } else {
            PreferenceManager.getDefaultSharedPreferences(this).edit().
                putString("last_geoobjects", null).
                putString("last_geoobjects_project", null).
                putInt("count_geoobject", 0).commit();
            updateSummary();
        }
    }
    
    /**
     * Saves geoobjects into the camera-list preferences and opens CameraActivity, finishing this
     * tab. newSet true, or missing stored strings, replaces the list. Otherwise names are appended
     * with the current project once per new entry. For example, "a,b" / "p,p" / 2 plus ["b","c"]
     * in project p gives "a,b,c" / "p,p,p" / 3. An empty array changes nothing and starts nothing.
     */
    final void startCamera(String[] geoobjects, boolean newSet) {
        Intent intent = new Intent();
        int count = geoobjects.length;
        if(count > 0) {
            SharedPreferences preferences = PreferenceManager.
                getDefaultSharedPreferences(this);
            String prevNames = preferences.getString("last_geoobjects", null);
            String prevProjectNames = preferences.getString("last_geoobjects_project", null);
            int currentCount = preferences.getInt("count_geoobject", 0);
            int total = currentCount;
            if(prevNames != null && prevProjectNames != null && !newSet) {
                for(int i = 0; i < count; i++) {
                    // Presence is tested with indexOf on the whole joined string. Any stored text
                    // containing the name counts as already listed, and that name is skipped.
                    if(prevNames.indexOf(geoobjects[i]) < 0) {
                        total++;
                        prevNames += "," + geoobjects[i];
                        prevProjectNames += "," + project.name;
                    }
                }
            } else {
                    String names = geoobjects[0];
                    String projects = project.name;
                    for(int i = 1; i < count; i++) {
                        names += "," + geoobjects[i];
                        projects += "," + project.name;
                    }
                    total = count;
                    prevNames = names;
                    prevProjectNames = projects;
            }
            preferences.edit().putString("last_geoobjects", prevNames).
                putString("last_geoobjects_project", prevProjectNames).
                putInt("count_geoobject", total).commit();
            
            intent.setClass(this, CameraActivity.class);
            // CLEAR_TOP together with finish() means the camera screen replaces this tab rather
            // than stacking on top of it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
    
    /**
     * Recursively finds files whose names contain ".gobj", skipping the app's main directory. Each
     * one is copied into the geoobjects folder of the "default" project and the cache entry is
     * reloaded with true. Its model data is then cleared and the original file is deleted.
     * movedCount rises once per file.
     */
    void moveGeoobjectFiles(File dir) {
        if(dir != null) {
            String[] children = dir.list();
            if(children != null) {
                int len = children.length;
                for(int i = 0; i < len; i++) {
                    File tmp = new File(dir.getPath(), children[i]);
                    if(tmp.isDirectory() && !tmp.equals(new File(App.getMainDir()))) {
                        moveGeoobjectFiles(tmp);
                    } else if(tmp.isFile() && tmp.getName().contains(".gobj")) {
                        File newDir = ProjectFiles.getGeoobjectsDir(
                            ProjectFiles.getProjectDir("default"));
                        File newFile = new File(newDir, tmp.getName());
                        movedCount++;
                        FileUtils.copyFile(tmp, newFile);
                        GeoObjectCache.getGeoObject(newFile, true);
                        GeoObjectFiles.clearModelData(newFile);
                        tmp.delete();
                    }
                }
            }
        }
    }
    
    /**
     * The spinner started here stays visible until hideProgress runs, which shareFiles does at its
     * end.
     */
    private void shareSelected(final int[] positions) {
        showProgress();
        new RefreshTypesThread(this, positions).start();
    }
    
    
    /**
     * Varargs lets the context menu pass a single row. The names of every file in the chosen
     * groups, without extensions, go to DeleteDialog with request code 6. Nothing is deleted here;
     * onActivityResult case 6 deletes whatever names the dialog returns.
     */
    private void deleteSelected(int... positions) {
        int len = positions.length;
        ArrayList filesList = new ArrayList();
        for(int i = 0; i < len; i++) {
            String[] names = (String[])fileGroups.get(positions[i]);
            for(String name : names) {
                filesList.add(FileUtils.stripExtension(name));
            }
        }
        Intent intent = new Intent(this, DeleteDialog.class);
        intent.putExtra("int", Activities.ACTIVITY_GEOOBJECTS);
        intent.putExtra("string_array", (String[]) filesList.
                toArray(new String[filesList.size()]));
        startActivityForResult(intent, 6);
    }
    
    /**
     * Shows the spinner and starts LoadTypesThread. This runs on every onResume and after deletes,
     * pastes and imports.
     */
    private void reloadItems() {
        showProgress();

        new LoadTypesThread(this).start();
    }

    /**
     * Builds the camera-list line from preferences: the cameraListSummary prefix, then
     * "name(project)" entries joined by ", ". When the two lists differ in length, every name is
     * shown with the whole project string; for example, names "a,b" with projects "p" gives "a(p),
     * b(p)". A zero count, or either string missing, hides the view with GONE.
     */
    private void updateSummary() {
        String summary = "";
        
        SharedPreferences preferences = PreferenceManager.
            getDefaultSharedPreferences(this);
        int count = preferences.getInt("count_geoobject", 0);
        if (count > 0) {
            String names = preferences.getString("last_geoobjects", null);
            String projectNames = preferences.getString("last_geoobjects_project", null);
            if(names != null && projectNames != null) {
                String[] namesArray = names.split(",");
                String[] projectNamesArray = projectNames.split(",");
                int len = namesArray.length;
                if(projectNamesArray.length != len) {
                    projectNamesArray = new String[len];
                    for(int i = 0; i < len; i++ ) {
                        projectNamesArray[i] = projectNames;
                    }
                }
                if(len > 0) {
                    summary += getResources().getString(StringIds.cameraListSummary);
                    for(int i = 0; i < len; i++) {
                        summary += namesArray[i] + "(" + projectNamesArray[i] + ")";
                        if(i != len-1) {
                            summary += ", ";
                        }
                    }
                }
            }
        } 
        
        TextView summaryView = (TextView) findViewById(ViewIds.geoobjectsSummary);
        if(summary.length() > 0) {
            summaryView.setText(summary);
            summaryView.setVisibility(View.VISIBLE);
        } else {
            summaryView.setVisibility(View.GONE);
        }
        
        
    }
    
    void resetMovedCount() {
        movedCount = 0;
    }
    
    void resetCopiedCount() {
        copiedCount = 0;
    }
        
    final boolean isSelecting() {
        return selection != null;
    }
    
    /**
     * The spinner is the android.R.id.progress view of the layout. hideProgress makes it INVISIBLE
     * again and also clears busy.
     */
    private void showProgress() {
        ((ProgressBar) findViewById(android.R.id.progress)).setVisibility(View.VISIBLE);
    }
    
    /**
     * Rebuilds fileGroups and returns the sizes of its three groups in the same order. A missing
     * project folder still yields three empty arrays, so positions 0–2 stay valid. Files whose
     * paths do not contain ".gobj", files with no cached data, and versions outside 1–6 are
     * dropped. For example, version 2 goes to group 0, 3 to group 1, 5 to group 2, and 7 to none.
     */
    public final int[] loadGroups() {
        int[] counts = new int[3];
        fileGroups.clear();

        ArrayList links = new ArrayList();
        ArrayList mortise = new ArrayList();
        ArrayList links27 = new ArrayList();

        // get files
        File rootDir = new File(ProjectFiles.getGeoobjectsDirByName(project.name).getPath());
        // The folder path comes from the project name. The filters, however, are queried from
        // ProjectStore by project.id.
        if (rootDir.exists()) {
            // sort the geoobject files of the project into the three groups by version
            File[] files = rootDir.listFiles();
            // Filters are read once per call. When there are none, each in-range file is grouped
            // directly. When there are some, a file is kept only if at least one filter's
            // matchesObject accepts its data.
            int len = files.length;
            FilterEntry[] filters = FilterEntry.fromCursor(ProjectStore.getInstance().
                    queryFiltersForProject(FilterEntry.columns(), project.id, 0));
            int flen = filters.length;
            for (int i = 0; i < len; i++) {
                File file = files[i];
                if(file.getPath().indexOf(".gobj") < 0) continue;
                String name = file.getName();
                GeoobjectData data = GeoObjectCache.getGeoObject(file, false);
                if(data != null) {
                    if(flen > 0) {
                        // The loop stops at the first matching filter, but only when the version
                        // is in range. A matching file with a version outside 1–6 keeps looping,
                        // yet no other filter can change its version, so it is still dropped.
                        for(int j = 0; j < flen; j++) {
                            if(filters[j].matchesObject(data)) {
                                if(data.version > 0 && data.version < 3) {
                                    links.add(name);
                                    break;
                                } else if(data.version == 3) {
                                    mortise.add(name);
                                    break;
                                } else if(data.version > 3 &&
                                        data.version < 7) {
                                    links27.add(name);
                                    break;
                                }
                            }
                        }
                    } else {
                        if(data.version > 0 && data.version < 3) {
                            links.add(name);
                        } else if(data.version == 3) {
                            mortise.add(name);
                        } else if(data.version > 3 &&
                                data.version < 7) {
                            links27.add(name);
                        }
                    }
                }
            }
            counts[0] = links.size();
            counts[1] = mortise.size();
            counts[2] = links27.size();

            fileGroups.add(links.toArray(new String[counts[0]]));
            fileGroups.add(mortise.toArray(new String[counts[1]]));
            fileGroups.add(links27.toArray(new String[counts[2]]));

        } else {
            // no project directory
            fileGroups.add(new String[0]);
            // Empty arrays keep the three-slot layout that onListItemClick, the context menu and
            // runPendingAction index into.
            fileGroups.add(new String[0]);
            fileGroups.add(new String[0]);
            counts[0] = 0;
            counts[1] = 0;
            counts[2] = 0;
        }

        return counts;
    }
    
    /**
     * Deliberately does nothing; see the class comment.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
    
    /**
     * Handles the row context menu. Each case acts on the one pressed row without entering
     * selection mode. A menuInfo of another type makes the method return false, leaving the item
     * unhandled here. The ids match those added in onCreateContextMenu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        try {
             info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return false;
        }

        selectedPosition = info.position;
        switch (item.getItemId()) {
        case 4:
            int position = selectedPosition;
            ArrayList problemList = new ArrayList();
            
            // Same extras as runPendingAction case 4, but for one group. "int" is the file count,
            // "string_array" holds the names without extensions, and type_geoobject is -1.
            Intent intent = new Intent(this, CreateGeoobjects.class);
            int count = 0;
            String[] names = (String[]) fileGroups.get(position);
            if(names != null) {
                int len = names.length;
                count+=len;
                for(int i = 0; i < len; i++) {
                    problemList.add(FileUtils.stripExtension(names[i]));
                }
            }
            intent.putExtra("int", count);
            intent.putExtra("string", project.name);
            intent.putExtra("string_array", (String[]) problemList.
                    toArray(new String[problemList.size()]));
            intent.putExtra("project_id", project.id);
            intent.putExtra("type_geoobject", -1);
            startActivity(intent);
            clearSelection();
            break;
        case 12:
            deleteSelected(selectedPosition);
            break;
        case 9:
        case 10:
            String[] selectedObjects = (String[]) fileGroups.get(selectedPosition);
            
            // Puts the group into the ExtrasStore buffer, with "bool" true for cut (10) and false
            // for copy (9). Unlike the selection-mode version, this bundle also carries
            // types_geoobject with the row index. Nothing is pasted here; onPrepareOptionsMenu
            // enables paste only when the buffer belongs to another project.
            Bundle extras = new Bundle();
            extras.putIntArray("types_geoobject", 
                    new int[] {selectedPosition});
            extras.putLong("project_id",
                project.id);
            extras.putString("project_name",
                    project.name);
            extras.putStringArray("string_array",
                    selectedObjects);
            extras.putBoolean("bool", 
                    item.getItemId() == 10);
            extras.putInt("int",
                1);
            ExtrasStore.getInstance().setBundle(extras);
            clearSelection();
            break;
        case 7:
            shareSelected(new int[] {selectedPosition});
            break;
        case 16:
            startCameraForSelection(new int[] {selectedPosition});
        // Case 16 falls through to default. Both return true, so the fall-through has no further
        // effect.
        default:
            return true;
        }
        return true;
    }
    
    /**
     * Wires the action panel's three buttons and restores any retained selection. That panel gets
     * the delete title, so its button starts disabled. It then resolves the project and throws
     * RuntimeException when project_id is missing or has no name. Without mounted external
     * storage, only an info dialog with TabFinishListener is shown, and the summary, title and
     * context menu are not set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.geoobjectsTab);
        actionPanel = findViewById(ViewIds.actionPanel);
        ((CheckBox) actionPanel.findViewById(ViewIds.selectAll)).
            setOnClickListener(new SelectAllListener(this));
        actionButton = ((Button) actionPanel.findViewById(ViewIds.actionButton));
        actionButton.setOnClickListener(new RefreshButtonListener(this));
        ((Button) actionPanel.findViewById(ViewIds.deleteButton)).
            setOnClickListener(new DeleteButtonListener(this));
        selection = (HashSet) getLastNonConfigurationInstance();
        if(selection != null) {
            showActionPanel(getString(StringIds.delete));
        }
        long projectId = getIntent().getLongExtra("project_id", -1);
        if (projectId >= 0) {
            String projectName = ProjectStore.getInstance().getProjectName(projectId);
            if (projectName != null) {
                project = new ProjectInfo(projectId, projectName);
            }
        }
        if (project == null) {
            throw new RuntimeException();
        }
        if(!App.isExternalStorageMounted()) {
            App.showInfoDialog(this, new TabFinishListener(this));
        } else {
            contentView = findViewById(ViewIds.geoobjectsContent);
            updateSummary();
            // getParent() is dereferenced directly here. A parent title such as
            // "Proj->Geoobjects->Links" is cut back to "Proj", and the generic projects title is
            // replaced with this project's name.
            String title = (String)getParent().getTitle();
            if(title.contains("->")) {
                title = title.substring(0, title.indexOf("->"));
                getParent().setTitle(title);
            } else if(title.equals(getResources().getString(StringIds.projectsTitle))) {
                getParent().setTitle(ProjectStore.getInstance().getProjectName(
                        project.id));
            }
            getListView().setOnCreateContextMenuListener(this);
        }
    }
    
    /**
     * Offers no context menu while in selection mode. The item ids are the same as the
     * options-menu ids, and onContextItemSelected handles them one row at a time.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        if(!this.isSelecting()) {
            AdapterView.AdapterContextMenuInfo info;
            try {
                 info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            } catch (ClassCastException e) {
                return;
            }
            menu.setHeaderTitle(adapter.getItemName(info.position));  

            menu.add(Menu.NONE, 4, 1, StringIds.createFromSelected);
            menu.add(Menu.NONE, 16, 2, StringIds.useInCamera);
            menu.add(Menu.NONE, 7, 3, StringIds.share);
            menu.add(Menu.NONE, 12, 4, StringIds.delete);
            menu.add(Menu.NONE, 9, 5, StringIds.copy);
            menu.add(Menu.NONE, 10, 6, StringIds.cut);
        }
    }
    
    /**
     * The id is ignored, so every requested dialog is the same camera-list prompt. Only id 0 is
     * requested, from startCameraForSelection.
     */
    @Override
    protected Dialog onCreateDialog (int id) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle(StringIds.geoobjects);
        builder.setMessage(StringIds.cameraListPrompt);
        builder.setPositiveButton(StringIds.dialogPositive,new TabPositiveListener(this));
        builder.setNegativeButton(StringIds.dialogNegative, new TabNegativeListener(this));
        builder.setCancelable(true);
        return builder.create();
    }
    
    /**
     * The ids here are shared with onPrepareOptionsMenu and onOptionsItemSelected: 4 create, 15
     * camera submenu (16 use, 17 clear), 7 share, 12 delete, 18 import, 14 clipboard submenu (9
     * copy, 10 cut, 11 paste). Changing an id means changing all three methods.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(Menu.FIRST, 4, 0, StringIds.createGeoobjects);
        item.setIcon(DrawableIds.icCreate);
        SubMenu submenu = menu.addSubMenu(Menu.FIRST, 15, 1, 
                StringIds.camera);
        submenu.setIcon(DrawableIds.icCamera);
        submenu.add(Menu.NONE, 16, 2, StringIds.useInCamera);
        submenu.add(Menu.NONE, 17, 3, StringIds.clearCameraList);
        item = menu.add(Menu.FIRST, 7, 2, StringIds.share);
        item.setIcon(android.R.drawable.ic_menu_share);
        item = menu.add(Menu.FIRST, 12, 3, StringIds.delete);
        item.setIcon(android.R.drawable.ic_menu_delete);
        item = menu.add(Menu.FIRST, 18, 4, StringIds.importGeoobjects);
        item.setIcon(android.R.drawable.ic_menu_upload);
        submenu = menu.addSubMenu(Menu.FIRST, 14, 
                5, StringIds.clipboard);
        submenu.setIcon(DrawableIds.icClipboard);
        submenu.add(Menu.NONE, 9,
            5, StringIds.copy);
        submenu.add(Menu.NONE, 10,    
            6, StringIds.cut);
        submenu.add(Menu.NONE, 11,    
                7, StringIds.paste);
        
        return true;
  }
    
  /**
   * While rows are being selected, Back only leaves selection mode and the event is consumed.
   */
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
      if(isSelecting() && keyCode == KeyEvent.KEYCODE_BACK) {
          clearSelection();
        return true; 
      } else {
          return super.onKeyUp(keyCode, event);
      }
  }
      
  
  /**
   * Positions at or beyond the adapter count are ignored. In selection mode a tap toggles the row,
   * because add returns false when the row is already present. Otherwise the tap opens
   * GeoobjectTypeGallery for that group.
   */
  @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if(adapter.getCount() > position) {
            if(this.isSelecting()) {
                if(selection.add(Integer.valueOf(position)) == false) {
                    selection.remove(Integer.valueOf(position));
                }
                adapter.notifyDataSetInvalidated();
                // Outside create mode the button follows the selection: it is enabled only while
                // at least one row is checked. In create mode (label createEmpty or
                // createFromSelected) it stays enabled, because creating from nothing is allowed.
                if(!actionButton.getText().equals(
                        getResources().getString(StringIds.createEmpty)) &&
                        !actionButton.getText().equals(getResources().getString(StringIds.createFromSelected))) {
                    actionButton.setEnabled(selection.size() > 0);
                }
                // The create label tracks the selection. For example, tapping row 1 with an empty
                // set changes createEmpty to createFromSelected, and tapping it again empties the
                // set and restores createEmpty.
                if(actionButton.getText().equals(
                        getResources().getString(StringIds.createEmpty))) {
                    if(selection.size() > 0) {
                        actionButton.setText(getResources().getString(StringIds.createFromSelected));
                    }
                } else if(actionButton.getText().equals(
                        getResources().getString(StringIds.createFromSelected))) {
                    if(selection.size() == 0) {
                        actionButton.setText(getResources().getString(StringIds.createEmpty));
                    }
                }
            } else {
                StringBuilder sb = new StringBuilder();

                String title = (String)getParent().getTitle();
                
                // The breadcrumb starts with the project name when the intent's "activity" extra
                // is 1, and otherwise with the parent's title. For example, it can read
                // "Proj->Geoobjects->Links" for row 0.
                String titlePrefix = getIntent().getIntExtra("activity", 0) == 
                    1 ? project.name : title;
                sb.append(titlePrefix).append("->");
                sb.append(getResources().getString(StringIds.geoobjects)).append("->");
                switch(position) {
                case 0:
                    sb.append(getResources().getString(StringIds.typeLinks));
                    break;
                case 1:
                    sb.append(getResources().getString(StringIds.typeMortise));
                    break;
                case 2:
                    sb.append(getResources().getString(StringIds.typeLinks27));
                    break;
                }
                
                // This activity's own intent is reused, so project_id and the other incoming
                // extras travel on. The two added extras also stay on this activity's intent.
                Intent intent = getIntent();
                intent.putExtra("title_geoobject", sb.toString());
                intent.putExtra("type_geoobject", position);
                intent.setClass(this, GeoobjectTypeGallery.class);
                startActivity(intent);
            }
        }
    }
  
  /**
   * pendingAction is recorded for every item, submenu headers included, before the switch runs.
   * Items 7, 12, 16, 9 and 10 reach the default branch and enter selection mode. runPendingAction
   * later acts on the chosen rows. The method returns super's result, not true.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      boolean superCallResult = super.onOptionsItemSelected(item);
      pendingAction = item.getItemId();
      
      switch (item.getItemId()) {
      case 4: {
          String[] files = ProjectFiles.getGeoobjectsDirByName(project.name).list();
          // A missing folder is treated like an empty one. In both cases CreateGeoobjects opens at
          // once with zero names and no selection step.
          if(files == null) files = new String[0];
          if(files.length == 0) {
                  Intent intent = new Intent(this, CreateGeoobjects.class);
                  intent.putExtra("int", files.length);
                  intent.putExtra("string", project.name);
                  intent.putExtra("string_array", new String[0]);
                  startActivity(intent);
                  break;
          }
          // otherwise let the user pick the groups to create from
      }
      // Selection mode starts only if it is not already on. An item chosen while selecting updates
      // pendingAction but keeps the current panel and title.
      default: {
          CharSequence title = item.getTitle();
          if(selection == null) {
              selection = new HashSet();
              adapter.setCheckedPositions(selection);
              adapter.notifyDataSetInvalidated();

              showActionPanel(title);
          }
          break;
      }
      case 11: {
          // busy blocks onBackPressed until onActivityResult case 7 calls hideProgress, which also
          // hides the spinner shown here.
          busy = true;
          showProgress();
          Intent intent = new Intent(this, PasteActivity.class);
          intent.putExtra("string", project.name);
          intent.putExtra("int", 1);
          startActivityForResult(intent, 7);
          break;
      }
      case 14:
      case 15:
          break;
      case 17:
          // An empty position array makes startCameraForSelection clear the stored camera list.
          startCameraForSelection(new int[0]);
          break;
      case 18:
          // A fresh latch is made before TabLoadThread starts. The list reload begins right after,
          // without waiting on it here.
          loadLatch = new CountDownLatch(1);
          new TabLoadThread(this).start();
          reloadItems();
          break;
      }
      return superCallResult;
  }


  @Override
  protected void onPause() {
      super.onPause();
  }

  /**
   * Returns false, so no menu is shown, while selecting or before the adapter exists. Share,
   * camera use and delete need a non-empty adapter. Clearing the camera list needs a positive
   * count_geoobject. The camera submenu is enabled when either child is.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
      boolean result = false;
      if(!isSelecting() && adapter != null) {
          result = true;
          int count = adapter.getCount();
          boolean hasObjects = count > 0;

          menu.findItem(4).
              setEnabled(true);
          menu.findItem(14).
              setEnabled(true);
          menu.findItem(7).
              setEnabled(hasObjects);
          menu.findItem(16).
              setEnabled(hasObjects);
          SharedPreferences preferences = PreferenceManager.
          getDefaultSharedPreferences(this);
          menu.findItem(17).
              setEnabled(preferences.getInt("count_geoobject", 0) > 0);
          menu.findItem(15).
              setEnabled(menu.findItem(16).isEnabled() || 
                      menu.findItem(17).isEnabled());
          menu.findItem(12).
              setEnabled(hasObjects);
          // Paste is offered only for a buffer from another project. A bundle from project "A"
          // disables paste inside "A" and enables it in "B". A bundle without project_name also
          // counts as available. With neither objects nor a buffer, the whole clipboard submenu is
          // disabled.
          Bundle buffer = ExtrasStore.getInstance().getBundle();
          boolean bufferAvailable = false;
          if(buffer != null) {
              String bufferProject = buffer.getString("project_name");
              bufferAvailable = !project.name.equals(bufferProject);
          }
          if(hasObjects || bufferAvailable) {
              menu.findItem(9).
                  setEnabled(hasObjects);
              menu.findItem(10).
                  setEnabled(hasObjects);
              menu.findItem(11).
                  setEnabled(bufferAvailable);
          } else {
              menu.findItem(14).
                  setEnabled(false);
          }
      }
        return result;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Reloads the groups each time the tab comes back, so changes made in the gallery, creation or
     * paste screens show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        reloadItems();
        updateSummary();

    }
    
    /**
     * The same set object is returned and then picked up in onCreate through
     * getLastNonConfigurationInstance.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return selection;
    }
    
    /**
     * Does nothing outside selection mode. Otherwise it drops the set, clears the adapter's
     * checked positions and hides the panel with its animation, loaded once, only when the panel
     * is not already GONE.
     */
    protected final void clearSelection() {
        if(selection != null) {
            selection = null;
            adapter.setCheckedPositions(selection);
            adapter.notifyDataSetInvalidated();
            if(actionPanel.getVisibility() != View.GONE) {
                actionPanel.setVisibility(View.GONE);
                if(hideAnimation == null)
                {
                    hideAnimation = AnimationUtils.loadAnimation(this, 
                            LayoutIds.listHide);
                }
                actionPanel.startAnimation(hideAnimation);
            }
        }
    }
    
    protected final void hideProgress() {
        ((ProgressBar) findViewById(android.R.id.progress)).setVisibility(View.INVISIBLE);
        busy = false;
    }
    
    /**
     * Requires selection mode, because selection must be non-null. Checked rows are copied into an
     * int array in HashSet iteration order, which has no fixed order. Share, delete and camera
     * return early: their selection is cleared by onActivityResult or by startCameraForSelection.
     * Copy and cut break to the final clearSelection.
     */
    protected final void runPendingAction() {
        HashSet sel = selection;
        int count = sel.size();
        int[] positions = new int[count];
        Iterator it = sel.iterator();
        int ind = 0;
        while(it.hasNext()) {
            positions[ind++] = ((Integer)it.next()).intValue();
        }
        switch (pendingAction) {
          case 4: {
            if(positions.length == 0) {
                ProjectFiles.getGeoobjectsDirByName(project.name).list();
            }
            // With no rows checked, total is 0 and the array is empty, which is the createEmpty
            // path.
            Intent intent = new Intent(this, CreateGeoobjects.class);
            int total = 0;
            ArrayList problemList = new ArrayList();
            
            for(int i = 0; i < count; i++) {
                String[] names = (String[]) fileGroups.get(positions[i]);
                if(names != null) {
                    int length = names.length;
                    total+=length;
                    for(int j = 0; j < length; j++) {
                        problemList.add(FileUtils.stripExtension(names[j]));
                    }
                }
            }
            intent.putExtra("int", total);
            intent.putExtra("string", project.name);
            intent.putExtra("string_array", (String[]) problemList.
                    toArray(new String[problemList.size()]));
            intent.putExtra("project_id", project.id);
            intent.putExtra("type_geoobject", -1);
            startActivity(intent);
            clearSelection();
            clearSelection();
            return;
          }
          case 7:
              shareSelected(positions);
              return;
          case 9:
          // Stores full file names, with extensions and without types_geoobject. "bool" is true
          // for cut (10). The buffer stays in ExtrasStore for a paste from another project.
          case 10: {
              ArrayList selectedObjects = new ArrayList();
              for(int i = 0; i < positions.length; i++) {
                  String[] names = (String[]) fileGroups.get(positions[i]);
                  for(String name : names) {
                      selectedObjects.add(name);
                  }
              }
              Bundle extras = new Bundle();
              extras.putLong("project_id", project.id);
              extras.putString("project_name", project.name);
              extras.putStringArray("string_array", (String[]) selectedObjects.
                      toArray(new String[selectedObjects.size()]));
              extras.putBoolean("bool", pendingAction == 10);
              extras.putInt("int", 1);
              ExtrasStore.getInstance().setBundle(extras);
              break;
          }
          case 12:
              deleteSelected(positions);
              return;
          case 16:
              startCameraForSelection(positions);
              return;
          default:
              break;
      }
      clearSelection();
    }
    
    /**
     * Request 6 returns from DeleteDialog, request 7 from PasteActivity, and request 4 from the
     * share chooser falls to default. Whatever the request, selection mode is cleared at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      switch(requestCode) {
      case 6:
          if(resultCode == Activity.RESULT_OK && project != null) {
              // Each returned name is deleted from the project. Any matching camera-list entry is
              // then removed, and total is lowered by one per removal.
              String[] names = data.getStringArrayExtra("string_array");
              
              SharedPreferences preferences = PreferenceManager.
                  getDefaultSharedPreferences(this);
              // Here prevNames holds the project list ("last_geoobjects_project") and
              // prevProjectNames holds the geoobject list ("last_geoobjects"). They are written
              // back to the same keys, so each pair is matched as project entry equal to
              // project.name and name entry equal to the deleted name.
              String prevNames = preferences.getString("last_geoobjects_project", null);
              String prevProjectNames = preferences.getString("last_geoobjects", null);

              int currentCount = preferences.getInt("count_geoobject", 0);
              int total = currentCount;
              
              for(int i = 0; i < names.length; i++) {
                  //delete geoobject from project
                  ProjectFiles.deleteGeoObject(project.name, names[i]);
                  
                  // drop the deleted geoobject from the camera list
                  if(prevNames != null && prevProjectNames != null) {
                      String[] namesArray = null;
                      String[] projectNamesArray = null;
                      int len;
                      int ind = -1;
                      namesArray = prevNames.split(",");
                      projectNamesArray = prevProjectNames.split(",");
                      len = namesArray.length;
                      // With several project entries, the pair is matched by position. With one
                      // project entry that equals this project, only the name list is searched,
                      // because the single project applies to every name.
                      if(len > 1) {
                          for(int j = 0; j < len; j++) {
                              if(namesArray[j].equals(project.name) &&
                                      projectNamesArray[j].equals(names[i])) {
                                  total--;
                                  ind = j;
                                  break;
                              }
                          }
                      } else {
                          if(namesArray[0].equals(project.name)) {
                              for(int j = 0; j < len; j++) {
                                  if(projectNamesArray[j].equals(names[i])) {
                                      total--;
                                      ind = j;
                                      break;
                                  }
                              }
                          }
                      }
                      // Rebuilds both strings without index ind. Project entries beyond the
                      // project list reuse its last entry. For example, projects "p" and names
                      // "a,b" with "b" deleted give len 1 and ind 1, producing "p" and "a", with
                      // the total going from 2 to 1.
                      if(ind >= 0) {
                          int projectLen = projectNamesArray.length; 
                          prevNames = "";
                          prevProjectNames = "";
                          for(int j = 0; j < projectLen; j++) {
                              if(ind != j) {
                                  if(j < len) {
                                      prevNames += namesArray[j];
                                  } else {
                                      prevNames += namesArray[len - 1];
                                  }
                                  prevProjectNames += projectNamesArray[j];
                                  if(j != len - 1) {
                                      prevProjectNames += ",";
                                      prevNames += ",";
                                  }
                              } else {
                                  continue;
                              }
                          }
                      } 
                  }
              }
              // Preferences and the summary are touched only when at least one camera entry was
              // removed.
              if(total != currentCount) {
                  preferences.edit().putString("last_geoobjects_project", 
                          prevNames).
                      putString("last_geoobjects", prevProjectNames).
                      putInt("count_geoobject", total).commit();
                  updateSummary();
              }
              clearSelection();
              reloadItems();
          }
          break;
      case 7:
              // The spinner and busy flag are reset whatever the result. A reload follows only
              // when the result reports copies. When it reports deletions, DeleteFilesThread is
              // started with the returned names and the project name from the result.
              hideProgress();
              if(resultCode == Activity.RESULT_OK) {
                  String dn = data.getStringExtra("project_name");
                  String[] names = data.getStringArrayExtra("string_array");
                  int copied = data.getIntExtra("num_of_copied", 0), 
                      deleted = data.getIntExtra("num_of_deleted", 0);
                  if(copied > 0) {
                      reloadItems();
                  }
                  if(deleted > 0) {
                      new DeleteFilesThread(this, names, dn).start();
                  }
              }
          break;
      default:
          break;
      }
      clearSelection();
  }
  
  /**
   * Back is ignored while busy. Otherwise the parent activity, when present, handles it first, and
   * then this activity's default handling runs.
   */
  @Override
  public void onBackPressed() {
      if(!busy) {
          Activity parent = getParent();
          if(parent != null) {
              parent.onBackPressed();
          }
          super.onBackPressed();
      }
  }
  
}
