/*
 * Lists saved filters and lets the user open the editor on one, rename it or delete several at
 * once. Loading runs off the UI thread: refresh starts a loader thread, and loadCursor swaps each
 * new cursor into the adapter and subscribes once to ProjectStore filter changes, whose deliver
 * callback posts a refresh back to the UI thread. Selection mode is on while selectedIds, a set of
 * list positions shared with the adapter, is non-null, and mode decides whether the action button
 * deletes through DeleteDialog or runs DeleteItemsThread. A media receiver keeps the storage flags
 * and a FilterSyncThread current between onStart and onStop, and busy blocks back and the options
 * menu while the progress bar shows.
 */
package ru.zalritia.android.geocam.filter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.DeleteDialog;
import ru.zalritia.android.geocam.R;
import ru.zalritia.android.geocam.ViewUtils;
import ru.zalritia.android.geocam.db.Callback;
import ru.zalritia.android.geocam.db.ChangeType;
import ru.zalritia.android.geocam.db.ProjectStore;

/**
 * Displays a list of filters.
 * In normal mode, provides options to create or destroy filters and modify
 * filter parameters.
 * In pick mode, allows to associate filter with the project.
 * 
 */
public class FilterGallery extends ListActivity implements Callback {
    /**
     * Its first two entries match how rows are read in this class: column 0 as the filter id and
     * column 1 as the name.
     */
    static final String[] columns = new String[] { "_id", "name", "desc", "states", "lat", "lon", "start", "end" };

    /**
     * Menu ids, selection modes, request codes and dialog ids are separate id spaces, so equal
     * values across groups (12 for MENU_DELETE and MODE_DELETE, 6 for MENU_RENAME and
     * REQUEST_DELETE) do not clash.
     */
    private static final int MENU_NEW = 1;
    private static final int MENU_EDIT = 5;
    private static final int MENU_RENAME = 6;
    private static final int MENU_DELETE = 12;
    private static final int MODE_DELETE = 12;
    private static final int MODE_REMOTE_LOAD = 14;
    private static final int REQUEST_DELETE = 6;
    private static final int DIALOG_RENAME = 0;
    private static final int DIALOG_CONFIRM = 1;

    /**
     * Guards registerMediaReceiver so the receiver is registered at most once until onStop
     * unregisters it.
     */
    private boolean receiverRegistered;
    /**
     * Set once the first cursor is loaded; onStop removes the listener and clears it, so it is
     * registered again after the next load.
     */
    private boolean registeredWithHub;
    /**
     * Written inside the synchronized block of updateStorageState and read through the
     * synchronized accessors by other threads.
     */
    private boolean storageWritable;
    private BroadcastReceiver mediaReceiver;

    /**
     * While true, loadCursor closes any cursor that arrives instead of showing it.
     */
    private boolean stopped;
    protected FilterCursorAdapter adapter;
    protected Cursor cursor;
    private CheckBox selectAllBox;
    private View selectionBar;
    Button actionButton;
    /**
     * Either MODE_DELETE or MODE_REMOTE_LOAD; it picks the action in deleteSelected and the back
     * behaviour in handleBack.
     */
    protected int mode;

    /** Selected list positions, shared with the adapter. */
    protected Set selectedIds;

    /**
     * Set from the long-pressed row in onContextItemSelected; the rename dialog reads the
     * position, and applyRename updates the row with this id.
     */
    private int selectedPosition;
    private long selectedItemId;

    /** Editable filter name. */
    private String originalName;
    /** Pending value for targeted filter name. */
    private String pendingName;

    private Animation showAnimation;
    private Animation hideAnimation;

    /** The gallery was started with {@link Intent#ACTION_PICK}. */
    protected boolean isPickMode;
    /** Project ID if {@link #isPickMode} is on. */
    protected long projectId;
    /** Integer extra passed with the pick request. */
    protected int pickExtra;

    /**
     * True if external storage is mounted, possibly read-only.
     */
    private boolean storageReadable;

    /**
     * True while a long operation is in progress.
     */
    protected boolean busy;

    /**
     * Exists only while storage is writable and the activity is started.
     */
    protected FilterSyncThread storageWatcher;

    /**
     * The same set object is handed to the adapter, so toggles made in onListItemClick show after
     * each invalidation. Select-all is checked only for a non-empty list that is fully selected: 3
     * rows with 3 selected checks it, while 0 rows with 0 selected leaves it unchecked. In delete
     * mode the action button needs at least one selected row; in remote-load mode it stays enabled
     * even with none.
     */
    private void showSelection(int selectionMode, CharSequence actionText, Set ids) {
        mode = selectionMode;
        selectedIds = ids;
        adapter.setSelection(selectedIds);
        adapter.notifyDataSetInvalidated();

        int count = selectedIds.size();
        selectAllBox.setChecked(count > 0 && count == adapter.getCount());

        actionButton.setText(actionText);
        actionButton.setEnabled(mode == MODE_REMOTE_LOAD || count > 0);
        selectionBar.setVisibility(View.VISIBLE);

        // Loaded on first use and reused by later calls.
        if (showAnimation == null)
            showAnimation = AnimationUtils.loadAnimation(this, R.anim.list_item);
        selectionBar.startAnimation(showAnimation);
    }

    /**
     * Opens {@link Editor} for the given filter.
     * @param filterId filter ID
     */
    private void openEditor(long filterId) {
        Intent it = new Intent(this, Editor.class);
        it.putExtra("long", filterId);
        startActivity(it);
    }

    /**
     * Delegates filter removal to a separate activity; expects a response with
     * {@link #REQUEST_DELETE}.
     * @param positions zero-based position of each filter to delete
     */
    private void deleteItems(int... positions) {
        // Builds parallel arrays, with index i holding the id (column 0) and the name (column 1)
        // of one row. onActivityResult reads the same two extras back from the result intent.
        int count = positions.length;
        long[] filterIds = new long[count];
        String[] names = new String[count];

        for (int i = 0; i < count; i++ ) {
            Cursor item = (Cursor) adapter.getItem(positions[i]);
            filterIds[i] = item.getLong(0);
            names[i] = item.getString(1);
        }

        Intent it = new Intent(this, DeleteDialog.class);
        it.putExtra("int", R.plurals.delete_filters);
        it.putExtra("long_array", filterIds);
        it.putExtra("string_array", names);
        startActivityForResult(it, REQUEST_DELETE);
    }

    private void showProgress() {
        ProgressBar bar = (ProgressBar) findViewById(android.R.id.progress);
        bar.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when selection mode is already off; the hide animation runs only if the bar is
     * still visible.
     */
    private void clearSelection() {
        if (selectedIds != null) {
            selectedIds = null;
            adapter.setSelection(selectedIds);
            adapter.notifyDataSetInvalidated();

            if (selectionBar.getVisibility() != View.GONE) {
                selectionBar.setVisibility(View.GONE);
                if (hideAnimation == null)
                    hideAnimation = AnimationUtils.loadAnimation(this, R.anim.dialog);
                selectionBar.startAnimation(hideAnimation);
            }
        }
    }

    /** Whether the selection mode is on. */
    final boolean isSelectionMode() {
        return selectedIds != null;
    }

    /**
     * The database row is renamed only after the file rename succeeds, so a failed file rename
     * leaves the stored name unchanged.
     */
    private void applyRename() {
        if (storageWritable) {
            if (FilterFiles.renameFilter(originalName, pendingName)) {
                ContentValues cv = new ContentValues();
                cv.put("name", pendingName);
                ProjectStore.getInstance().updateFilter(selectedItemId, cv);
            }
        } else
            App.showDefaultInfoDialog(this);
    }

    /**
     * Updates the state of external storage and starts or cancels the storage
     * sync thread.
     */
    final void updateStorageState() {
        // Mounted gives readable and writable, mounted read-only gives readable only, and any
        // other state clears both.
        String state = Environment.getExternalStorageState();
        synchronized (this) {
            if (Environment.MEDIA_MOUNTED.equals(state))
                storageWritable = storageReadable = true;
            else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                storageReadable = true;
                storageWritable = false;
            } else
                storageWritable = storageReadable = false;
        }

        // A watcher is started only when none exists, so repeated calls while writable never start
        // a second thread; losing write access cancels and drops it.
        if (storageWritable) {
            if (storageWatcher == null) {
                storageWatcher = new FilterSyncThread(this);
                storageWatcher.start();
            }
        } else {
            if (storageWatcher != null)
                storageWatcher.cancel();
            storageWatcher = null;
        }
    }

    /**
     * Adds a receiver reacting to mounting and unmounting the external storage.
     */
    private void registerMediaReceiver() {
        // Media mount and removal broadcasts carry a file: URI, so the filter needs the data
        // scheme to match them.
        mediaReceiver = new GalleryReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addDataScheme("file");
        registerReceiver(mediaReceiver, filter);

        // Broadcasts report only later changes, so the current state is read right away.
        updateStorageState();
        receiverRegistered = true;
    }

    /** Runs the current selection action on the selected filters. */
    protected final void deleteSelected() {
        // Positions are copied into an array before the switch, so clearSelection can null the
        // field in remote-load mode without losing them. With the TreeSet created from the options
        // menu they come out in ascending order.
        Set selectedIds = this.selectedIds;
        int[] positions = new int[selectedIds.size()];

        int pos = 0;
        for (Iterator it = selectedIds.iterator(); it.hasNext(); pos++ )
            positions[pos] = ((Integer) it.next()).intValue();

        switch (mode) {
        // The selection stays visible here and is cleared when DeleteDialog's result arrives in
        // onActivityResult.
        case MODE_DELETE:
            deleteItems(positions);
            break;

        case MODE_REMOTE_LOAD:
            clearSelection();
            busy = true;
            showProgress();
            new DeleteItemsThread(this, positions).start();
            break;
        }
    }

    /**
     * Switches adapter to the new cursor or creates a new adapter. Note that
     * modifications of the cursor are not allowed after calling this function
     * because it is the sole owner of the cursor.
     * 
     * @param cursor cursor being managed or <code>null</code>
     * @param selection selection to restore or <code>null</code>
     */
    protected final void loadCursor(Cursor cursor, Set selection) {
        // The progress bar is hidden even when the cursor is discarded.
        if (busy)
            hideProgress();

        // A cursor that arrives after finish or stop is closed so it is not leaked.
        if (isFinishing() || stopped || cursor == null) {
            if (cursor != null)
                cursor.close();
        } else {
            // The first cursor creates the adapter; later ones are swapped in, and the cursor held
            // before is then closed.
            if (adapter == null) {
                adapter = new FilterCursorAdapter(this, cursor);
                setListAdapter(adapter);
            } else {
                adapter.changeCursor(cursor);
                if (this.cursor != null)
                    this.cursor.close();
            }
            this.cursor = cursor;

            // A non-null selection reopens the bar in remote-load mode with an OK action.
            if (selection != null) {
                adapter.setSelection(selection);
                showSelection(MODE_REMOTE_LOAD, getString(android.R.string.ok), selection);
            }

            if (!registeredWithHub) {
                registeredWithHub = true;
                ProjectStore.getInstance().addListener(this, ChangeType.FILTER);
            }
        }
    }

    /**
     * Attempts to rename targeted filter if {@code name} is different.
     */
    protected final void renameItem(String name) {
        // An unchanged name does nothing. pendingName is kept for confirmRename and for the
        // confirmation dialog title.
        if (!originalName.equals(name)) {
            pendingName = name;

            // A clash with an existing filter or a project name asks for confirmation; otherwise
            // the rename runs at once.
            if (FilterFiles.filterExists(name) || ProjectStore.getInstance().hasProject(name))
                showDialog(DIALOG_CONFIRM);
            else
                applyRename();
        }
    }

    @Override
    public final void deliver(ChangeType type) {
        // May be called off the UI thread, so the refresh is posted to it.
        runOnUiThread(new GalleryRefreshTask(this));
    }

    /**
     * Reloads data and refreshes display.
     * 
     * @param showProgress
     *            <code>true</code> to switch to the indefinite progress mode
     *            while loading
     */
    protected final void refresh(boolean showProgress) {
        if (showProgress) {
            busy = true;
            showProgress();
        }

        // A pick request with a project id (missing extras give -1) loads through
        // FilterLoadThread; every other case uses LoadCursorThread.
        if (isPickMode && projectId >= 0) {
            new FilterLoadThread(this).start();
        } else {
            new LoadCursorThread(this).start();
        }
    }

    /** Clears selection or closes activity. */
    protected final void handleBack() {
        // Remote-load mode closes the whole activity; other modes only leave selection mode.
        if (mode == MODE_REMOTE_LOAD)
            finish();
        else
            clearSelection();
    }

    /** Removes indefinite progress display and allows list manipulations. */
    protected final void hideProgress() {
        ProgressBar bar = (ProgressBar) findViewById(android.R.id.progress);
        // INVISIBLE keeps the bar's layout space, so the list does not shift.
        bar.setVisibility(View.INVISIBLE);
        busy = false;
    }

    protected final synchronized boolean isStorageWritable() {
        return storageWritable;
    }

    protected final synchronized boolean isStorageReady() {
        return storageWritable;
    }

    /**
     * Removes the existing filter with the pending name and then renames the
     * targeted filter.
     */
    protected final void confirmRename() {
        if (storageWritable) {
            // The && means the file is deleted only after the database row is gone, and the rename
            // runs only when both deletions succeed.
            if (ProjectStore.getInstance().deleteFilterByName(pendingName) && FilterFiles.deleteFilter(pendingName))
                applyRename();
        } else
            App.showDefaultInfoDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // In pick mode onStart skips registration, so the receiver and the storage flags are set
        // up here before storageWritable is read.
        if (!receiverRegistered)
            registerMediaReceiver();

        if (!storageWritable)
            App.showDefaultInfoDialog(this);
        else {
            switch (requestCode) {
            case REQUEST_DELETE:
                // Only an OK result prunes the ids and names returned by DeleteDialog; the
                // selection is cleared either way.
                if (resultCode == RESULT_OK) {
                    busy = true;
                    showProgress();
                    new PruneFiltersThread(this, data.getLongArrayExtra("long_array"), data.getStringArrayExtra("string_array")).start();
                }

                clearSelection();
                break;
            }
        }
    }

    /** Prevents interruption in case of a long operation. */
    @Override
    public void onBackPressed() {
        // Ignored while busy. When the activity is embedded, the parent handles back first and
        // then this activity handles it too.
        if (!busy) {
            Activity parent = getParent();
            if (parent != null)
                parent.onBackPressed();
            super.onBackPressed();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterContextMenuInfo info;

        try {
            // Menu info of another type returns false, so the item is left to other handlers.
            info = (AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return false;
        }

        // Remembered for the rename dialog and for applyRename, which run after this call returns.
        selectedPosition = info.position;
        selectedItemId = info.id;

        switch (item.getItemId()) {
        case MENU_EDIT:
            openEditor(selectedItemId);
            break;

        case MENU_RENAME:
            showDialog(DIALOG_RENAME);
            break;

        case MENU_DELETE:
            deleteItems(selectedPosition);
            break;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_list);

        View view = findViewById(R.id.bottom_bar);
        selectionBar = view;

        selectAllBox = (CheckBox) view.findViewById(R.id.select_all);
        selectAllBox.setOnClickListener(new SelectAllClickListener(this));

        // The same local variable is reused to wire the action button and then the close button.
        view = (Button) view.findViewById(R.id.action);
        ((Button) view).setOnClickListener(new ActionClickListener(this));
        actionButton = (Button) view;

        view = selectionBar.findViewById(R.id.close);
        ((Button) view).setOnClickListener(new GalleryClickListener(this));

        getListView().setOnCreateContextMenuListener(this);

        Intent params = getIntent();
        // A missing project_id leaves projectId at -1, which makes refresh use LoadCursorThread.
        isPickMode = Intent.ACTION_PICK.equals(params.getAction());
        if (isPickMode) {
            projectId = params.getLongExtra("project_id", -1);
            pickExtra = params.getIntExtra("int", 0);
        }

        refresh(true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // No context menu is shown in selection mode or for rows with a negative id; the header
        // uses the name from column 1.
        if (!isSelectionMode()) {
            AdapterContextMenuInfo info;

            try {
                info = (AdapterContextMenuInfo) menuInfo;
            } catch (ClassCastException e) {
                return;
            }

            if (info.id >= 0) {
                Cursor item = (Cursor) getListAdapter().getItem(info.position);
                if (item != null) {
                    menu.setHeaderTitle(item.getString(1));

                    menu.add(0, MENU_EDIT, 1, R.string.option_edit);
                    menu.add(0, MENU_RENAME, 2, R.string.option_rename);
                    menu.add(0, MENU_DELETE, 3, R.string.option_delete);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialogs are built once and cached by the activity; per-showing state is set in
        // onPrepareDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (id) {
        case DIALOG_RENAME:
            View view = ViewUtils.inflateNameInput(this);
            EditText edit = (EditText) view.findViewById(R.id.name_input);
            builder.setTitle(R.string.context_rename).setView(view);
            builder.setPositiveButton(android.R.string.ok, new RenameClickListener(this, edit));
            builder.setNegativeButton(android.R.string.cancel, new NameInputClickListener(this, edit));
            break;

        case DIALOG_CONFIRM:
            builder.setTitle(pendingName);
            builder.setMessage(R.string.msg_replace_filter);
            builder.setPositiveButton(R.string.button_continue, new GalleryDialogClickListener(this));
            builder.setNegativeButton(R.string.button_cancel, null);
            break;
        }

        return builder.create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Which items are enabled is decided in onPrepareOptionsMenu each time the menu opens.
        menu.add(0, MENU_NEW, 0, R.string.option_new).setIcon(android.R.drawable.ic_menu_add);
        menu.add(0, MENU_DELETE, 1, R.string.option_delete).setIcon(android.R.drawable.ic_menu_delete);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the last cursor that loadCursor took ownership of.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id) {
        if (isSelectionMode()) {
            // Toggles the position: add returns false when it is already present, so {2} clicked
            // at 2 becomes {}.
            if (!selectedIds.add(position))
                selectedIds.remove(position);
            adapter.notifyDataSetInvalidated();

            // Only delete mode ties the button to a non-empty selection.
            if (mode != MODE_REMOTE_LOAD) {
                boolean enabled = selectedIds.size() > 0;
                actionButton.setEnabled(enabled);
            }
            selectAllBox.setChecked(selectedIds.size() == adapter.getCount());
        } else
            openEditor(id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_NEW:
            // Both factors are widened to long before multiplying: 4096-byte blocks times 600,000
            // free blocks is 2,457,600,000, which would overflow an int. Creation is refused below
            // 60,000,000 free bytes and when 3 or more filters already exist.
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long available = ((long) stat.getBlockSize()) * ((long) stat.getAvailableBlocks());
            if (available < 60000000L)
                Toast.makeText(App.getContext(), R.string.err_low_storage, Toast.LENGTH_SHORT).show();
            else if (adapter.getCount() >= 3) {
                Toast.makeText(this, R.string.err_many_filters, Toast.LENGTH_SHORT).show();
                busy = false;
            } else {
                Intent intent = new Intent(this, Editor.class);
                startActivity(intent);
            }

            break;

        case MENU_DELETE:
            CharSequence actionText = item.getTitle();
            if (selectedIds == null)
                showSelection(MODE_DELETE, actionText, new TreeSet());
            break;

        default:
            return super.onOptionsItemSelected(item);
        }

        return false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case DIALOG_RENAME:
            EditText edit = (EditText) dialog.findViewById(R.id.name_input);
            // Fills in the name of the long-pressed row, selects all of its text and resets
            // pendingName, since the cached dialog may hold text from an earlier showing.
            Cursor item = (Cursor) adapter.getItem(selectedPosition);
            originalName = item.getString(1);
            pendingName = null;
            edit.setText(originalName);
            edit.setSelection(0, originalName.length());
            App.toggleKeyboard(this);
            break;

        case DIALOG_CONFIRM:
            dialog.setTitle(pendingName);
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false hides the menu in selection mode or while busy. New needs writable
        // storage, and Delete also needs at least one row.
        boolean enabled = !isSelectionMode() && !busy;
        if (enabled) {
            menu.findItem(MENU_NEW).setEnabled(storageWritable);
            menu.findItem(MENU_DELETE).setEnabled(storageWritable && adapter.getCount() > 0);
        }

        return enabled;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The store listener was removed in onStop, so changes made while stopped are picked up by
        // reloading, without the progress bar.
        refresh(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;

        // Pick mode defers receiver registration to onActivityResult.
        if (!isPickMode && !receiverRegistered)
            registerMediaReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Makes cursors that arrive late be closed in loadCursor.
        stopped = true;

        if (registeredWithHub) {
            ProjectStore.getInstance().removeListener(this, ChangeType.FILTER);
            registeredWithHub = false;
        }

        // The watcher is cancelled and the field cleared, so updateStorageState creates a new
        // watcher when the activity starts again.
        if (storageWatcher != null)
            storageWatcher.cancel();
        storageWatcher = null;

        // Pairs with registerMediaReceiver, so the next onStart registers again.
        if (receiverRegistered) {
            unregisterReceiver(mediaReceiver);
            receiverRegistered = false;
        }
    }
}
