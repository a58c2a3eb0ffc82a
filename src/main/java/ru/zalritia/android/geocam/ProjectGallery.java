/*
 * Shows the list of projects and lets the user open, create, rename, replace, delete and export
 * them. Data arrives off the UI thread: background threads hand a cursor to onCursorChanged, which
 * puts it into the adapter or, while multi-select is active, parks it in pendingCursor until
 * clearSelection applies it. checkStorage sets the storage flags, which gate every write. It runs
 * when the media receiver is registered in onStart or onActivityResult, and again on each mount
 * broadcast. It also starts one import job. After the first load the screen listens to
 * ProjectStore for project and filter changes, and onStop removes those listeners. Deletion runs
 * as a round trip through DeleteDialog (request 6), and the files and database rows are removed
 * when the result comes back.
 */
package ru.zalritia.android.geocam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import ru.zalritia.android.geocam.db.Callback;
import ru.zalritia.android.geocam.db.ChangeType;
import ru.zalritia.android.geocam.db.ProjectStore;
import ru.zalritia.android.geocam.project.GeoPhotoTab;
import ru.zalritia.android.geocam.project.ProjectViewer;
import ru.zalritia.android.geocam.project.ReportCursorAdapter;

public class ProjectGallery extends ListActivity implements Callback
{
    /**
     * The comments give each column's index. Cursor reads in this class use the same positions (0
     * id, 1 name, 3 active), so reordering these entries would break them.
     */
    static final String[] PROJECTION = new String[] {
        "_id",          // 0
        "name",         // 1
        "image",        // 2
        "active"        // 3
    };
    private Animation showAnimation;
    private Animation hideAnimation;
    
    private BroadcastReceiver mediaReceiver;
    private boolean receiverRegistered;
    
    Context appContext;
    
    /**
     * cursor is the one the adapter currently shows and is owned here: it is closed when replaced
     * and in onDestroy. pendingCursor holds a newer result that arrived during multi-select.
     */
    protected Cursor cursor;
    protected Cursor pendingCursor;
    protected ReportCursorAdapter adapter;
    protected ProjectSyncThread importThread;
    protected ImportDefaultsTask importTask;
    /**
     * lastPosition and lastId are recorded by showItemMenu. The rename dialog, applyRename and
     * sendMMS read them later, so they refer to the last project whose menu was opened.
     */
    int lastPosition;
    long lastId;
    private boolean listeningProjects;
    
    /**
     * Read from the "imported" preference. checkStorage uses it to choose between
     * ProjectSyncThread and ImportDefaultsTask.
     */
    protected boolean importPending;
    protected boolean storageWritable;
    private boolean mediaMounted;
    /**
     * While true, the back key is ignored and onPrepareOptionsMenu hides the options menu.
     */
    protected boolean loading;
    boolean autoDistribute;
    
    /**
     * Set in onStop and cleared in onStart. onCursorChanged closes and drops any cursor that
     * arrives while it is set.
     */
    private boolean stopped;
    
    private Button actionButton;
    private View selectionBar;
    /**
     * A null set means multi-select is off. Otherwise it holds Integer list positions in a
     * TreeSet, so they come out in ascending order.
     */
    private Set selected;
    
    /**
     * currentName is filled when the rename dialog is prepared. newName is the rename target, set
     * by changeFilter.
     */
    private String currentName;
    private String newName;
    /**
     * Both are reset to false together with their checkboxes each time the create dialog is
     * prepared.
     */
    boolean appendDate, appendTime;
    String pendingName;
	
    /**
     * Forwards this activity's intent data along with the chosen id to ProjectViewer.
     */
    void openProject (long projectId)
    {
    	Intent intent = new Intent(this, ProjectViewer.class);
    	intent.setData(getIntent().getData());
        intent.putExtra("project_id", projectId);
		startActivity(intent);
    }
    
    /**
     * The created_csv preference is emptied before the export activity starts, so an older value
     * is not left behind.
     */
    void exportProjectToCsv (String projectName)
    {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("created_csv", "").commit();
        Intent intent = new Intent();
        intent.setClass(this, ExportProjectToCSV.class);
        intent.putExtra("project_name", projectName);
        startActivity(intent);
    }
    
    /**
     * Sends the project's own photo, the one the database names as its image.
     */
    void sendMMS (String projectName)
    {
        // The image is looked up by lastId, not by projectName, so this relies on showItemMenu
        // having recorded the same project. Nothing is shared when the store returns null.
        String image = ProjectStore.getInstance().getProjectImage(lastId);
        if (image != null) {
            GeoPhotoTab.shareFile(this, new File(ProjectFiles.getGeophotosDirByName(projectName), image), projectName);
        }
    }
    
    /**
     * Leaves loading true and starts GalleryTaskThread. Unlike reloadProjects, it does not show
     * the progress bar.
     */
    void startBackgroundTask ()
    {
        if (!loading) {
            loading = true;
        }
        new GalleryTaskThread(this).start();
    }
    
    /**
     * Selection mode counts as active whenever the set exists, even while it is empty.
     */
    private boolean hasSelection()
    {
        return selected != null;
    }
    
    /**
     * The project folder is renamed on disk first. The database row for lastId gets the new name
     * only when that succeeds, so a failed file rename leaves both unchanged.
     */
    private void applyRename()
    {
        if (storageWritable) {
            if (ProjectFiles.renameProject(currentName, newName)) {
                ContentValues values = new ContentValues();
                values.put("name", newName);
                ProjectStore.getInstance().updateProject(lastId, values);
            }
        } else {
            App.showDefaultInfoDialog(this);
        }
    }
	
    /**
     * Replaces an existing project called newName. It deletes that project's database entry and,
     * only if that returns true, its files. The rename runs only when both steps succeed. The &&
     * short-circuits, so files are never removed when the database delete fails.
     */
    protected final void applyFilter ()
    {
        if (storageWritable) {
            if (ProjectStore.getInstance().deleteProjectByName(newName) &&
                    ProjectFiles.deleteProject(newName))
            {
            	applyRename ();
            }
        } else {
            App.showDefaultInfoDialog(this);
        }
    }
    
    /**
     * Registers a receiver for SD card mount changes and checks the storage state.
     */
    private void registerMediaReceiver()
    {
        mediaReceiver = new MediaStateReceiver(this);
        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        mediaFilter.addDataScheme("file");
        registerReceiver(mediaReceiver, mediaFilter);
        
        checkStorage();
        
        receiverRegistered = true;
    }
    
    /**
     * Maps the storage state to two flags. MEDIA_MOUNTED gives mounted and writable,
     * MEDIA_MOUNTED_READ_ONLY gives mounted but not writable, and any other state clears both.
     * With writable storage the default project is ensured first, then one import job starts: the
     * sync thread if importPending, otherwise the defaults task. Each starts only while its field
     * is still null.
     */
    final void checkStorage ()
    {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mediaMounted = storageWritable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mediaMounted = true;
            storageWritable = false;
        } else {
            mediaMounted = storageWritable = false;
        }
        final boolean mediaAvailable=mediaMounted;
        if (storageWritable) {
            ProjectFiles.ensureDefaultProject(this);
            if (importPending) {
                if (importThread == null) {
                    importThread = new ProjectSyncThread(this);
                    importThread.start();
                }
            } else {
                if (importTask == null) {
                    importTask = new ImportDefaultsTask(this);
                	importTask.execute();
                }
            }
        } else {
        	// When storage is no longer writable, a running sync thread is cancelled.
        	if (importThread != null) {
                importThread.cancel();
            }
        }
    }
    
    /**
     * Leaves multi-select. It hides the bar with an animation, loaded once and reused, and then
     * applies any cursor deferred during selection. The adapter is switched to the new cursor
     * before the old one is closed, so it never holds a closed cursor.
     */
    protected final void clearSelection()
    {
        if (selected != null) {
            selected = null;
            adapter.setSelection(selected);
            adapter.notifyDataSetInvalidated();
            if (selectionBar.getVisibility() != View.GONE) {
                selectionBar.setVisibility(View.GONE);
                if (hideAnimation == null) {
                    hideAnimation =
                        AnimationUtils.loadAnimation(this, AnimationIds.hide_bar);
                }
                selectionBar.startAnimation(hideAnimation);
            }
            if (pendingCursor != null) {
                Cursor c = pendingCursor;
                pendingCursor = null;
                adapter.changeCursor(c);
                if (cursor != null) {
                    cursor.close();
                }
                cursor = c;
            }
        }
    }
	
    /**
     * Rows at position 3 or later are refused with the project-limit toast. The four lists are
     * parallel: index i of names, descriptions, enabled and select describes one menu row, and
     * select holds the action code that ItemMenuListener receives. For example, the default
     * project (id 0) that is already active, with autoDistribute off, gets 4 rows with codes 4,
     * 17, 18 and 19. A non-default project with autoDistribute on gets 8 rows: 4, 14 (disabled),
     * 17, 18, 19, 15, 6 and 12.
     */
    public final void showItemMenu (int position, long id)
    {
		if (position >= 3) {
			Toast.makeText (ProjectGallery.this, StringIds.project_limit, Toast.LENGTH_SHORT).show ();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder (ProjectGallery.this);
			ArrayList<String> names = new ArrayList<String> ();
			ArrayList<String> descriptions = new ArrayList<String> ();
			ArrayList<Boolean> enabled = new ArrayList<Boolean> ();
			ArrayList<Integer> select = new ArrayList<Integer> ();
			ListAdapter listAdapter = getListAdapter ();
			Cursor cursor = (Cursor) listAdapter.getItem (position);
			if (cursor != null) {
				String name = cursor.getString(1);
				lastPosition = position;
				lastId = id;
				// A positive "active" column marks the project as active. Without
				// auto-distribution the activate row appears only for an inactive project. With
				// auto-distribution it is always listed but disabled, with an explanation.
				boolean selectable = cursor.getInt(3) > 0;
				boolean isDefault = id == 0;
				builder.setTitle (isDefault ? getString (StringIds.default_project) : name);
				names.add (getString (StringIds.show_reports));
				descriptions.add ("");
				enabled.add (true);
				select.add (4);
				if (!autoDistribute) {
					if (!selectable) {
						names.add (getString (StringIds.activate_project));
						descriptions.add("");
						enabled.add (true);
						select.add (14);
					}
				} else {
					names.add (getString (StringIds.activate_project));
	                descriptions.add (getString(StringIds.auto_dist_enabled));
	                enabled.add  (false);
		            select.add (14);
				}
				
				names.add (getString (StringIds.tag_group));
				descriptions.add("");
				enabled.add(true);
				select.add(17);
				names.add (getString (StringIds.maps));
				descriptions.add("");
				enabled.add(true);
				select.add(18);
				names.add (getString (StringIds.export_csv));
				descriptions.add("");
				enabled.add(true);
				select.add(19);
				
				// The three names are added as a block and their other fields afterwards. The
				// codes 15, 6 and 12 must stay in the same order as filters, rename and delete.
				if (!isDefault) {
					names.add (getString (StringIds.filters));
					names.add (getString (StringIds.rename));
					names.add (getString (StringIds.delete));
					descriptions.add("");
					enabled.add (true);
					select.add (15);
					descriptions.add("");
					enabled.add (true);
					select.add (6);
					descriptions.add("");
					enabled.add (true);
					select.add (12);
				}
				NameDescriptionAdapter ad = new NameDescriptionAdapter (ProjectGallery.this, names, descriptions, enabled);
				builder.setSingleChoiceItems (ad, 0, new ItemMenuListener (ProjectGallery.this, select));
				builder.setCancelable(true);
				AlertDialog dialog = builder.create ();
				dialog.show ();
			}
		}
	}
	
    /**
     * The steps run in a fixed order. Progress is hidden first, even when the cursor is then
     * discarded. Cursors arriving after finish or stop are closed, and null is ignored. During
     * multi-select the cursor is parked, and any older parked one is closed. The first cursor
     * creates the adapter, and later ones are swapped in, with the previous cursor closed after
     * the swap.
     */
    protected final void onCursorChanged (Cursor c) {
    	if (loading) {
    	    hideProgress ();
    	}
        if (isFinishing() || stopped) {
            if (c != null) {
                c.close();
            }
            return;
        }
        if (c == null) {
            return;
        }
        if (hasSelection()) {
            if (pendingCursor != null) {
                pendingCursor.close();
            }
            pendingCursor = c;
            return;
        }
        if (adapter == null) {
        	adapter = new ReportCursorAdapter (ProjectGallery.this, c);
            adapter.setSelectable(autoDistribute);
            setListAdapter(adapter); 
        } else {
        	adapter.changeCursor(c);
            if (cursor != null) {
                cursor.close();
            }
        }
        cursor = c;
        // Change listeners are added only after the first data load. onStop removes both
        // listeners and resets the flag, so the next load adds both again.
        if (!listeningProjects) {
            ProjectStore storage = ProjectStore.getInstance();
            storage.addListener(this, ChangeType.PROJECT);
            storage.addListener(this, ChangeType.FILTER);
            listeningProjects = true;
        }
    }
    
    /**
     * The name "default" is not kept as given: it becomes a unique name built from "default".
     * Nothing happens when the name equals currentName, so currentName must already be set by the
     * rename dialog. An existing project with that name brings up the replace dialog (2);
     * otherwise the rename applies at once.
     */
    protected final void changeFilter (String name)
    {
        if ("default".equals(name)) {
        	name = ProjectFiles.createUniqueName("default");
        }
    	if (!currentName.equals(name)) {
            newName = name;
            if (ProjectFiles.projectExists(newName)) {
                showDialog(2);
            } else {
                applyRename();
            }
        }
    }
	
    /**
     * Each change is handed to the UI thread with runOnUiThread. Change types other than PROJECT
     * and FILTER are ignored.
     */
    @Override
    public final void deliver (ChangeType type)
    {
        if (type == ChangeType.PROJECT) {
            runOnUiThread (new RefreshCursorRunnable (this));
        } else if (type == ChangeType.FILTER) {
            runOnUiThread (new RefreshFilterRunnable (this));
        }
    }
	
    /**
     * onCreate passes true and onRestart passes false. loading is set only when the progress bar
     * is shown.
     */
    protected final void reloadProjects (boolean showProgress)
    {
    	if (showProgress) {
        	loading = true;
            showProgress();
        }
        new ProjectLoadThread(this).start();
    }
    
    /**
     * For each list position, the id and name are read from the adapter's current cursor. They go
     * to DeleteDialog as parallel arrays under request code 6, and nothing is deleted until
     * onActivityResult receives RESULT_OK.
     */
    protected final void deleteItems(int... positions)
    {
        int length = positions.length;
        long[] ids = new long[length];
        String[] names = new String[length];
        for (int i = 0; i < length; ++i) {
            int itemPos = positions[i];
            Cursor c = (Cursor) adapter.getItem(itemPos);
            ids[i] = c.getLong(0);
            names[i] = c.getString(1);
        }
        Intent intent = new Intent(this, DeleteDialog.class);
        intent.putExtra("int", ExtraKeys.DELETE_PROJECT);
        intent.putExtra("long_array", ids);
        intent.putExtra("string_array", names);
        startActivityForResult(intent, 6);
    }
    
    /**
     * Requires selection mode (selected non-null). The TreeSet yields positions in ascending
     * order, for example {2, 1} becomes [1, 2].
     */
    protected final void deleteSelected()
    {
        Set selSet = selected;
        int[] positions = new int[ selSet.size() ];
        int pos = 0;
        for (Iterator iter = selSet.iterator(); iter.hasNext(); ++pos) {
            positions[pos] = ((Integer) iter.next()).intValue();
        }
        deleteItems(positions);
    }
    
    protected final void showProgress()
    {
        ProgressBar p = (ProgressBar) findViewById(android.R.id.progress);
        p.setVisibility(View.VISIBLE);
    }
    
    /**
     * Also clears loading, which re-enables the back key and the options menu.
     */
    protected final void hideProgress()
    {
        ProgressBar p = (ProgressBar) findViewById(android.R.id.progress);
        p.setVisibility(View.INVISIBLE);
        loading = false;
    }
    
    /**
     * The receiver is registered here as well if it is not yet, so storageWritable is current
     * before any result is handled. With storage that is not writable, every result is dropped,
     * including a delete result, so the selection stays open.
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        if (!receiverRegistered) {
            // check the state of SD card.
            registerMediaReceiver();
        }
        if (!storageWritable) {
            App.showDefaultInfoDialog(this);
            return;
        }
        switch (requestCode) {
            case 7:
                if (resultCode == Activity.RESULT_OK) {
                    // An id of -1 means the result carried no project, and then nothing is
                    // imported.
                    long id = data.getLongExtra("long", -1);
                    if (id != -1) {
                        if (!loading) {
                            loading = true;
                        }
                        showProgress();
                        new ImportProjectThread(this, id).start();
                    }
                }
                break;
            case 6:
                if (resultCode == Activity.RESULT_OK) {
                    long[] ids = data.getLongArrayExtra("long_array");
                    String[] names = data.getStringArrayExtra("string_array");
                    // files are deleted first; the database entry goes once no files remain
                    for (int i = 0; i < ids.length; ++i) {
                        long id = ids[i];
                        String name = names[i];
                        if (ProjectFiles.deleteProject(name) ||
                            !ProjectFiles.projectExists(name))
                        {
                            ProjectStore.getInstance().deleteProjectById(id);
                        }
                    }
                }
                // Runs for any result code, so cancelling the delete dialog also leaves selection
                // mode and applies any deferred cursor.
                clearSelection();
                break;
        }
    }
    
    @Override
    public void onBackPressed() {
    	// Back does nothing while loading. Otherwise the parent (the tab host) handles it first,
    	// then the default behaviour runs.
    	if (!loading) {
    		Activity a = getParent ();
    		if (a != null) {
    			a.onBackPressed ();
    		}
    		super.onBackPressed ();
    	}
        
    }
	
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {		
        super.onCreate(savedInstanceState);
        
        setTitle (StringIds.projects);
        setContentView (LayoutIds.project_gallery);
        
        // The selection bar's action and cancel buttons get their listeners once here.
        // actionButton is kept so selection changes can enable it and set its label.
        View bar = findViewById (IdRes.selection_bar);
        selectionBar = bar;
        Button b = (Button) bar.findViewById (IdRes.action_button);
        b.setOnClickListener (new SelectionActionListener (this));
        actionButton = b;
        b = (Button) bar.findViewById (IdRes.cancel_button);
        b.setOnClickListener (new SelectionCancelListener (this));
        appContext = this;
        ListView lv = getListView();
        lv.setOnItemLongClickListener(new ProjectLongClickListener (this));
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences (this);
        importPending = sp.getBoolean ("imported", false);
        autoDistribute = sp.getBoolean("auto_dist", false);
        
        // The first load shows progress. The ProjectStore listeners are added only after it
        // completes, in onCursorChanged.
        reloadProjects (true);
    }
    
    @Override
    protected Dialog onCreateDialog (int id)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Dialog ids: 0 creates a project, 1 renames one, 2 confirms replacing an existing name, 3
        // lists project options. Managed dialogs are built once and reused, so values that change
        // per showing are refreshed in onPrepareDialog. Any other id yields an empty dialog.
        switch (id) {
            case 0:
                String baseName = ProjectFiles.createUniqueName (getString (StringIds.new_project_name));
                View view = getLayoutInflater().inflate (
                        LayoutIds.create_project, null);
                EditText edit = (EditText) view.findViewById (IdRes.project_name);
                edit.setText (baseName);
                CheckBox checkDate = (CheckBox)view.findViewById(IdRes.append_date);
                checkDate.setOnCheckedChangeListener (new AppendDateListener (this));
                CheckBox checkTime = (CheckBox)view.findViewById(IdRes.append_time);
                checkTime.setOnCheckedChangeListener (new AppendTimeListener (this));
                builder.setPositiveButton (android.R.string.ok, new CreateProjectOkListener (this, edit));
                builder.setNegativeButton(android.R.string.cancel, new CreateProjectCancelListener (this));
                builder.setCancelable (false);
                builder.setView (view);
                return builder.create ();
            case 1:
                view = ViewUtils.inflateNameInput (this);
                edit = (EditText) view.findViewById (IdRes.name_input);
                builder.setTitle (StringIds.rename_project)
                    .setView (view)
                    .setPositiveButton (android.R.string.ok, new RenameProjectOkListener (this, edit))
                    .setNegativeButton(android.R.string.cancel, new RenameProjectCancelListener (this, edit));
                return builder.create ();
            case 2:
            	// This title is only the value used when the dialog is first built;
            	// onPrepareDialog sets it again for later showings.
            	builder.setTitle (newName);
                builder.setMessage (StringIds.project_exists)
                       .setPositiveButton (StringIds.replace, new ReplaceProjectListener (this))
                       .setNegativeButton (StringIds.dont_replace, null);
                return builder.create ();
            case 3:
                builder.setTitle (StringIds.project_options);
                String[] items = new String[] {
                        getString (StringIds.first_project_option),
                        getString (StringIds.second_project_option),
                        getString (StringIds.third_project_option),
                        getString (StringIds.fourth_project_option),
                };
                builder.setItems (items, new ProjectOptionsListener(this));
                return builder.create ();
        }
		
        return builder.create ();
    }
	
    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        // Item ids 1 (add) and 12 (delete) are handled in onOptionsItemSelected and enabled or
        // disabled in onPrepareOptionsMenu.
        menu.add (0, 1, 0, StringIds.add_project).setIcon(android.R.drawable.ic_menu_add);
        menu.add (0, 12, 1, StringIds.delete).setIcon (android.R.drawable.ic_menu_delete);
        super.onCreateOptionsMenu (menu);
        return true;
    }
	
    @Override
    protected void onDestroy ()
    {
        super.onDestroy ();
        if (cursor != null) {
            cursor.close ();
            cursor = null;
        }
    }
	
    /**
     * In selection mode a tap toggles its position: add returns false when the position is already
     * present, and then it is removed. Position 0 cannot be selected. The action button is enabled
     * while at least one row is chosen. Outside selection mode, rows from position 3 onward show
     * the limit toast instead of opening.
     */
    @Override
    protected void onListItemClick (ListView list, View view, int position, long id)
    {
        if (hasSelection()) {
            if (position != 0) {
                Set set = selected;
                if (!set.add (position)) {
                    set.remove(position);
                }
                adapter.notifyDataSetInvalidated();
                actionButton.setEnabled(set.size() > 0);
            }
        } else {
        	if (position >= 3) {
    			Toast.makeText (ProjectGallery.this, StringIds.project_limit, Toast.LENGTH_SHORT).show ();
    		} else {
    			openProject (id);
    		}
        }
    }
    
    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId()) {
        	case 1:
                // The block size is cast to long before multiplying, so large cards do not
                // overflow int. For example, 4096-byte blocks × 10,000 available blocks =
                // 40,960,000 bytes, which is below 60,000,000, so creation is refused.
                StatFs stats = new StatFs (Environment.getExternalStorageDirectory ().getPath ());
                long free = (long) stats.getBlockSize () * stats.getAvailableBlocks ();
                if (free < 60000000) {
            		Toast.makeText (App.getContext (), StringIds.not_enough_space, Toast.LENGTH_SHORT).show ();
            		break;
                }
        	    // loading is set before the create dialog opens, which disables the options menu
        	    // and the back key. This method clears it again only when the limit of 3 projects
        	    // is already reached.
        	    if (!loading) {
                    loading = true;
                    if (adapter.getCount() >= 3) {
                        Toast.makeText (ProjectGallery.this, StringIds.project_limit, Toast.LENGTH_SHORT).show ();
                        loading = false;
                        break;
                    }
                    showDialog(0);
                }
                break;
                
        	// Enters selection mode with an empty set. The action button takes the menu item's
        	// title and stays disabled until a row is picked.
        	case 12:
                CharSequence title = item.getTitle();
                if (selected == null) {
                    selected = new TreeSet ();
                    adapter.setSelection (selected);
                    adapter.notifyDataSetInvalidated();
                    actionButton.setText(title);
                    actionButton.setEnabled(selected.size() > 0);
                    selectionBar.setVisibility(View.VISIBLE);
                    if (showAnimation == null) {
                        showAnimation = AnimationUtils.loadAnimation(this, AnimationIds.show_bar);
                    }
                    selectionBar.startAnimation(showAnimation);
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        // Items handled here return false. Only the default branch returns the superclass result.
        return handled;
    }
    
    /**
     * Dialog 0 gets a fresh unique name and unchecked boxes each time it is shown. Dialog 1 reads
     * the current name from the cursor row at lastPosition, clears newName and selects the whole
     * text so typing replaces it.
     */
    @Override
    protected void onPrepareDialog (int id, Dialog dialog)
    {
        EditText edit;
        switch (id) {
            case 0:
                String baseName = ProjectFiles.createUniqueName (getString(StringIds.new_project_name));
                edit = (EditText) dialog.findViewById (IdRes.project_name);
                edit.setText (baseName);
                CheckBox checkDate = (CheckBox)dialog.findViewById(IdRes.append_date);
                checkDate.setChecked (false);
                appendDate = false;
                CheckBox checkTime = (CheckBox)dialog.findViewById(IdRes.append_time);
                checkTime.setChecked (false);
                appendTime = false;
                break;
            case 1:
                edit = (EditText) dialog.findViewById (IdRes.name_input);
                currentName = ((Cursor) adapter.getItem (lastPosition)).getString (1);
                newName = null;
                edit.setText (currentName);
                if (currentName != null) {
                    edit.setSelection (0, currentName.length ());
                }
                App.toggleKeyboard(this);
                break;
            case 2:
                dialog.setTitle (newName);
                break;
        }
    }
    
    /**
     * Returning false keeps the menu from showing during selection or loading. Add needs writable
     * storage, and delete also needs a non-empty list.
     */
    @Override
    public boolean onPrepareOptionsMenu (Menu menu)
    {
        boolean enable = !hasSelection() && !loading;
        if (enable) { // external storage available only
            boolean state = storageWritable;
            menu.findItem(1).setEnabled(state);
            MenuItem item = menu.findItem(12);
            state &= adapter != null && adapter.getCount() > 0;
            item.setEnabled(state);
        }
        return enable;
    }
    
    /**
     * Reloads without the progress bar and re-reads auto_dist, so a change made in the settings
     * shows up in the list.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        reloadProjects(false);
        if (adapter != null) {
        	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences (this);
            autoDistribute = sp.getBoolean("auto_dist", false);
            adapter.setSelectable(autoDistribute);
        }
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        
        // Cleared so that onCursorChanged accepts cursors again.
        stopped = false;
        
        if (!receiverRegistered) {
            registerMediaReceiver();
        }
    }

    /**
     * Removes the store listeners (the next load adds them again), cancels a running sync thread
     * and unregisters the media receiver. onStart then registers the receiver again.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        
        stopped = true;
        
        if (listeningProjects) {
            ProjectStore storage = ProjectStore.getInstance();
            storage.removeListener(this, ChangeType.PROJECT);
            storage.removeListener(this, ChangeType.FILTER);
            listeningProjects = false;
        }
        if (importThread != null) {
            importThread.cancel();
        }
        
        if (receiverRegistered) { // check if MediaState receiver is registered
            unregisterReceiver(mediaReceiver);
            receiverRegistered = false;
        }
    }    
}
