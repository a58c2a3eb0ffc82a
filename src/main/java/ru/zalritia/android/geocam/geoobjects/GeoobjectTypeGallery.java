/*
 * Lists, filters and acts on one type of a project's geoobjects. Each resume hands loading to a
 * LoadThread, and loadItems builds the sorted name list off the UI thread and posts it back
 * through SetAdapterRunnable. A menu item stores its id in pendingAction and turns on selection
 * mode; row clicks then toggle list positions in selectedIds. The action button turns those
 * positions into names and either starts DeleteGeoobjectsThread or writes the camera list to
 * shared preferences. When a camera list already exists, the names wait in pendingIds while dialog
 * 0 asks what to do.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.ProjectInfo;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.cam.CameraActivity;
import ru.zalritia.android.geocam.db.ProjectStore;
import ru.zalritia.android.geocam.filter.FilterEntry;

/**
 * The geoobjects of one type (0 lines and pins, 1 sites, 2 models) of a project: a row opens the
 * object on the map; the menu selects rows to delete them or to use them in the camera.
 */
public class GeoobjectTypeGallery extends ListActivity {

    /**
     * Set only when the intent's project_id is at least 0 and the store knows a name for it;
     * otherwise onCreate throws, so every later method can rely on it.
     */
    protected ProjectInfo project;

    /**
     * Null until the first load has delivered its rows; onPrepareOptionsMenu checks for that
     * before it counts rows.
     */
    GeoobjectAdapter adapter;

    /**
     * Holds Integer list positions, not names, so it is cleared whenever a new list arrives and
     * the old positions stop being valid.
     */
    HashSet selectedIds = new HashSet();

    Button actionButton;

    /**
     * The selected names, kept while dialog 0 is showing so that its button listeners can still
     * reach them.
     */
    String[] pendingIds;

    private View actionPanel;

    private int type;

    /**
     * The id of the menu item that opened selection mode: 12 deletes and 16 uses the rows in the
     * camera.
     */
    private int pendingAction;

    private boolean selecting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.geoobjectsTab);
        // A missing extra gives -1, which leaves project null and ends in the exception below.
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
        // Compared with the group that loadItems computes from each file's version, so it has to
        // be 0, 1 or 2 for any row to show.
        type = getIntent().getIntExtra("type_geoobject", 0);
        String title = getIntent().getStringExtra("title_geoobject");
        if (title != null) {
            setTitle(title);
        }
        actionPanel = findViewById(ViewIds.actionPanel);
        ((CheckBox) actionPanel.findViewById(ViewIds.selectAll)).
            setOnClickListener(new SelectAllClickListener(this));
        actionButton = (Button) actionPanel.findViewById(ViewIds.actionButton);
        actionButton.setOnClickListener(new ActionClickListener(this));
        ((Button) actionPanel.findViewById(ViewIds.deleteButton)).
            setOnClickListener(new SecondActionClickListener(this));
        // The panel only appears in selection mode, and the summary only appears once showCounts
        // has run.
        actionPanel.setVisibility(View.GONE);
        findViewById(ViewIds.geoobjectsSummary).setVisibility(View.GONE);
        if (!App.isExternalStorageMounted()) {
            App.showInfoDialog(this, new FinishDialogListener(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up objects that other screens created, edited or deleted
        // in the meantime.
        loadList();
    }

    /** Starts loading the rows; may be called from any thread. */
    final void loadList() {
        new LoadThread(this).start();
    }

    /** Worker thread: the names (without ".gobj") of the project's objects of this type. */
    final void loadItems() {
        File dir = ProjectFiles.getGeoobjectsDirByName(project.name);
        ArrayList names = new ArrayList();
        // listFiles returns null when the folder is missing; the empty, sorted list is still
        // posted so the UI stops loading.
        File[] files = dir.listFiles();
        if (files != null) {
            FilterEntry[] filters = FilterEntry.fromCursor(ProjectStore.getInstance().
                    queryFiltersForProject(FilterEntry.columns(), project.id, 0));
            for (File file : files) {
                if (!file.getName().endsWith(".gobj")) continue;
                GeoobjectData data = GeoObjectCache.getGeoObject(file, false);
                if (data == null) continue;
                // Versions 1–2 map to 0, version 3 to 1 and versions 4–6 to 2. Anything else gives
                // -1 and never matches; for example, version 5 gives group 2.
                int group = data.version > 0 && data.version < 3 ? 0 : data.version == 3 ? 1 :
                    data.version > 3 && data.version < 7 ? 2 : -1;
                // With no filters every object is shown; otherwise one matching filter is enough.
                boolean shown = filters.length == 0;
                for (int j = 0; j < filters.length && !shown; j++) {
                    shown = filters[j].matchesObject(data);
                }
                if (group == type && shown) {
                    // Cuts the 5-character ".gobj" off the name, so "road.gobj" becomes "road".
                    names.add(file.getName().substring(0, file.getName().length() - 5));
                }
            }
        }
        Collections.sort(names);
        // Adapter and view work has to happen on the UI thread, so the results are posted there.
        runOnUiThread(new SetAdapterRunnable(this, dir, names));
    }

    final void onAdapterReady() {
        ((ProgressBar) findViewById(android.R.id.progress)).setVisibility(View.INVISIBLE);
        selectedIds.clear();
        // In selection mode the rows keep their check boxes but start with none checked, and the
        // action button stays off until a row is picked.
        adapter.setCheckedItems(selecting ? selectedIds : null);
        if (selecting) {
            actionButton.setEnabled(false);
            ((CheckBox) actionPanel.findViewById(ViewIds.selectAll)).setChecked(false);
        }
    }

    final boolean isSelectionEnabled() {
        return selecting;
    }

    final void showCounts(int[] counts) {
        TextView summary = (TextView) findViewById(ViewIds.geoobjectsSummary);
        // counts is indexed by the type value, so it needs at least type + 1 entries.
        summary.setText(String.valueOf(counts[type]));
        summary.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (selecting) {
            // add returns false when the position is already there, so a second click unchecks the
            // row.
            if (!selectedIds.add(Integer.valueOf(position))) {
                selectedIds.remove(Integer.valueOf(position));
            }
            adapter.notifyDataSetInvalidated();
            actionButton.setEnabled(selectedIds.size() > 0);
        } else {
            Intent intent = new Intent(this, CreateGeoobjects.class);
            // The tapped row goes in as a one-name array, together with this type and project.
            intent.putExtra("int", 1);
            intent.putExtra("string", project.name);
            intent.putExtra("string_array", new String[] {adapter.getItemName(position)});
            intent.putExtra("project_id", project.id);
            intent.putExtra("type_geoobject", type);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // These ids, 16 and 12, come back as pendingAction.
        menu.add(Menu.NONE, 16, 0, StringIds.useInCamera);
        menu.add(Menu.NONE, 12, 1, StringIds.delete).setIcon(android.R.drawable.ic_menu_delete);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both items are disabled while the list is empty or a selection is already in progress.
        boolean hasItems = adapter != null && adapter.getCount() > 0 && !selecting;
        menu.findItem(16).setEnabled(hasItems);
        menu.findItem(12).setEnabled(hasItems);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        pendingAction = item.getItemId();
        selecting = true;
        selectedIds.clear();
        adapter.setCheckedItems(selectedIds);
        adapter.notifyDataSetInvalidated();
        ((CheckBox) actionPanel.findViewById(ViewIds.selectAll)).setChecked(false);
        actionButton.setText(StringIds.actionButtonDefault);
        actionButton.setEnabled(false);
        actionPanel.setVisibility(View.VISIBLE);
        return true;
    }

    /** The action button: runs the chosen menu action on the selected rows. */
    final void performAction() {
        // HashSet order is arbitrary, so ids need not follow list order. The names must be read
        // before performSecondaryAction clears selectedIds.
        ArrayList names = new ArrayList();
        Iterator it = selectedIds.iterator();
        while (it.hasNext()) {
            names.add(adapter.getItemName(((Integer) it.next()).intValue()));
        }
        String[] ids = (String[]) names.toArray(new String[names.size()]);
        // Selection mode ends even when nothing was picked.
        performSecondaryAction();
        if (ids.length == 0) {
            return;
        }
        if (pendingAction == 12) {
            String[] files = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                files[i] = ids[i] + ".gobj";
            }
            ((ProgressBar) findViewById(android.R.id.progress)).setVisibility(View.VISIBLE);
            new DeleteGeoobjectsThread(this, files, project.name).start();
        } else if (pendingAction == 16) {
            // A non-zero stored count means a camera list already exists, so dialog 0 asks about
            // it first; with no list, the new names simply replace it.
            if (PreferenceManager.getDefaultSharedPreferences(this).getInt("count_geoobject", 0) > 0) {
                pendingIds = ids;
                showDialog(0);
            } else {
                saveAndOpenCamera(ids, true);
            }
        }
    }

    /** The second button: leaves selection mode. */
    final void performSecondaryAction() {
        selecting = false;
        selectedIds.clear();
        adapter.setCheckedItems(null);
        adapter.notifyDataSetInvalidated();
        actionPanel.setVisibility(View.GONE);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only dialog 0 is ever shown, so the id is not checked.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringIds.geoobjects);
        builder.setMessage(StringIds.cameraListPrompt);
        builder.setPositiveButton(StringIds.dialogPositive, new GalleryPositiveListener(this));
        builder.setNegativeButton(StringIds.dialogNegative, new GalleryNegativeListener(this));
        builder.setCancelable(true);
        return builder.create();
    }

    /** Stores the camera list (replacing it, or appending the new names) and opens the camera. */
    final void saveAndOpenCamera(String[] names, boolean replace) {
        if (names == null || names.length == 0) {
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String prevNames = preferences.getString("last_geoobjects", null);
        String prevProjects = preferences.getString("last_geoobjects_project", null);
        int total = preferences.getInt("count_geoobject", 0);
        // Replacing, or a stored list missing either string, starts from an empty list and a count
        // of zero.
        if (replace || prevNames == null || prevProjects == null) {
            prevNames = null;
            prevProjects = null;
            total = 0;
        }
        // Names and project names form two parallel comma-separated lists. Commas wrap both sides
        // of the check, so "b" is not found in "a,bc" and that list grows to "a,bc,b" with a count
        // of 3.
        for (String name : names) {
            if (prevNames == null) {
                prevNames = name;
                prevProjects = project.name;
                total++;
            } else if (("," + prevNames + ",").indexOf("," + name + ",") < 0) {
                prevNames += "," + name;
                prevProjects += "," + project.name;
                total++;
            }
        }
        // commit writes synchronously, so the camera reads the new list when it starts.
        preferences.edit().putString("last_geoobjects", prevNames).
            putString("last_geoobjects_project", prevProjects).
            putInt("count_geoobject", total).commit();
        Intent intent = new Intent(this, CameraActivity.class);
        // CLEAR_TOP reuses a camera activity already in the task and closes the screens above it;
        // finish also removes this gallery.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
