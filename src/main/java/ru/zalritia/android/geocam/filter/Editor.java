/*
 * Tabbed editor for one filter record held as ContentValues, with a location tab and a time tab
 * whose activities receive save and all-day requests. The record arrives through setValues, either
 * from a geodomain file named in the intent data or from a background thread. setValues also keeps
 * a copy in savedValues as the last stored state, and threads blocked in awaitValues wait for it.
 * Saving asks the current tab to save and then runs EditorSaveThread behind a progress dialog,
 * while commit inserts or updates the row, exports the file and refreshes the snapshot. Back-press
 * compares the record with the snapshot and offers to save through dialog 2; dialogs 0 and 1
 * handle naming and overwrite confirmation.
 */
package ru.zalritia.android.geocam.filter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.ViewUtils;
import ru.zalritia.android.geocam.coords.GeoUtils;
import ru.zalritia.android.geocam.db.ProjectStore;
import ru.zalritia.android.geocam.storage.GeodomainFiles;

public class Editor extends TabActivity implements View.OnClickListener, FilterStateHandler {
    protected CheckBox favoriteBox;

    /**
     * Database id of the edited filter; a negative value means it is not stored yet, so commit
     * inserts rather than updates.
     */
    protected long rowId;

    /**
     * While true, showProgress and the load button do nothing.
     */
    protected boolean saving;
    /**
     * Set once setValues has run, even with null, and never cleared here; it releases awaitValues.
     */
    protected boolean valuesReady;

    /**
     * Recorded by startReload; save passes false.
     */
    protected boolean reloading;

    /**
     * values is the live record shared with the tabs and worker threads; savedValues is a copy of
     * the last loaded or committed state, used for change detection.
     */
    protected ContentValues values, savedValues;
    /**
     * Monitor guarding values and valuesReady between setValues and awaitValues.
     */
    protected Object lock = new Object();
    protected Runnable uiUpdater = new EditorFinishTask(this);

    /**
     * Computed by onBackPressed and read when dialog 2 is prepared, to list what changed.
     */
    protected boolean nameChanged, positionChanged, timeChanged;
    /**
     * pendingName holds a requested name that already exists and awaits confirmation;
     * suggestedName prefills the name dialog.
     */
    protected String pendingName, suggestedName;
    ProgressDialog progressDialog;

    private TabHost.TabSpec createTab(final TabHost tabHost,
                                      final String label) {
        final LayoutInflater inflater = LayoutInflater.from(Editor.this);
        final View view = inflater.inflate(LayoutIds.tab_indicator, null);
        ((TextView) view.findViewById(ViewIds.tab_title)).setText(label);
        return tabHost.newTabSpec(label).setIndicator(view);
    }

    /**
     * Shows the dialog at most once per saving period; a single dialog is created and then reused
     * with a new message.
     */
    private void showProgress(final int stringId) {
        if (!saving) {
            saving = true;
            if (progressDialog == null) {
                final ProgressDialog dialog = new ProgressDialog(Editor.this);
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                progressDialog = dialog;
            }
            progressDialog.setMessage(getString(stringId));
            progressDialog.show();
        }
    }

    /**
     * XOR keeps only the bits that differ; for example, states 3 against a saved 1 gives 2, so
     * flag 2 reports a change and flag 1 does not.
     */
    private boolean hasStateChanged(final String key, final int flag) {
        final int diff = values.getAsInteger(key) ^ savedValues.getAsInteger(key);
        return (diff & flag) > 0;
    }

    private boolean differs(final String key) {
        return !values.getAsInteger(key).equals(savedValues.getAsInteger(key));
    }

    private boolean longDiffers(final String key) {
        return !values.getAsLong(key).equals(savedValues.getAsLong(key));
    }

    /**
     * The snapshot is copied before the record is published, so later edits to values leave it
     * untouched. A null record still releases waiters but skips both the copy and the UI refresh.
     */
    protected final void setValues(final ContentValues values) {
        if (values != null) savedValues = new ContentValues(values);

        synchronized (lock) {
            this.values = values;
            valuesReady = true;

            // Wakes every thread waiting in awaitValues.
            lock.notifyAll();
        }
        if (values != null) {
            runOnUiThread(new EditorRefreshTask(this));
        }

        // Dismisses the progress dialog opened in onCreate or by a save, if saving is set.
        updateProgress();
    }

    /**
     * The same name just saves. A name already used by a filter file or a project is parked in
     * pendingName, and ShowDialogTask is posted. A free name resets rowId to -1, so the next
     * commit inserts a new row and the old record stays in place.
     */
    protected final void requestRename(final String newName) {
        if (App.isExternalStorageMounted()) {
            if (newName.equals(values.getAsString("name"))) {
                save();
            } else {
                if (FilterFiles.filterExists(newName) || ProjectStore.getInstance().hasProject(newName)) {
                    pendingName = newName;
                    runOnUiThread(new ShowDialogTask(this));
                } else {
                    rowId = -1;
                    values.put("name", newName);
                    save();
                }
            }
        } else {
            App.showDefaultInfoDialog(this);
        }
    }

    protected final void startReload(final boolean reloading) {
        this.reloading = reloading;
        showProgress(StringIds.saving);
        (new EditorSaveThread(Editor.this)).start();
    }

    public final boolean isNew() {
        return (rowId < 0);
    }

    @Override
    public final void save() {
        // The current tab's own save runs first, before the background save thread starts; nothing
        // happens before values are loaded.
        if (values != null) {
            ((FilterStateHandler) getCurrentActivity()).save();
            startReload(false);
        }
    }

    @Override
    public final void setAllDay(final boolean enabled) {
        final Activity activity = getCurrentActivity();
        if (activity instanceof FilterStateHandler) {
            ((FilterStateHandler) activity).setAllDay(enabled);
        }
    }

    protected final void setCheckBox(final boolean state) {
        favoriteBox.setChecked(state);
    }

    /**
     * Only a non-null address replaces desc. On a successful insert, the new id becomes rowId, so
     * later saves update that same row, and it is set as the activity result under "long". The
     * snapshot is refreshed only on success, so a failed write still counts as unsaved on
     * back-press. The suggested name is reloaded either way.
     */
    protected final boolean commit() {
        boolean success = false;
        final String description =
                GeoUtils.getAddress(Editor.this,
                        values.getAsInteger("lat"),
                        values.getAsInteger("lon"));
        if (description != null) {
            values.put("desc", description);
        }
        final ProjectStore store = ProjectStore.getInstance();
        if (isNew()) {
            final long id = store.insertFilter(values);
            if (id > 0) {
                final Intent data = new Intent();
                data.putExtra("long", id);
                setResult(RESULT_OK, data);
                rowId = id;
                success = true;
            }
        } else {
            success = store.updateFilter(rowId, values);
        }
        if (success) {
            FilterFiles.exportFilter(Editor.this, values);
            savedValues = new ContentValues(values);
        }
        loadSuggestedName();
        return success;
    }

    /**
     * Interrupts are swallowed and the wait resumes, so this returns only once setValues has run,
     * possibly with null.
     */
    public final ContentValues awaitValues() {
        synchronized (lock) {
            while (!valuesReady) {
                try {
                    lock.wait();
                } catch (final InterruptedException e) {
                }
            }
        }
        return values;
    }

    protected final void updateTitle() {
        setTitle(values.getAsString("name"));
        // The all-day toggle stays disabled until a record has been shown.
        findViewById(ViewIds.option_toggle).setEnabled(true);
    }

    /**
     * Dismissal is posted to the UI thread, so this can be called from any thread.
     */
    protected final void updateProgress() {
        if (saving) {
            runOnUiThread(new DismissProgressTask(Editor.this));
        }
    }

    /**
     * Removes the existing file and row that already carry pendingName, and stops if either delete
     * fails. A stored record also loses its file under its old name before it takes the new name
     * and saves. rowId is kept, so the row is updated, not duplicated.
     */
    protected final void applyRename() {
        final String name = pendingName;
        boolean success = FilterFiles.deleteFilter(name);
        if (success) {
            success = ProjectStore.getInstance().deleteFilterByName(name);
        }
        if (success) {
            if (!isNew()) {
                FilterFiles.deleteFilter(values.getAsString("name"));
            }
            values.put("name", pendingName);
            save();
        }
    }

    protected final void loadSuggestedName() {
        suggestedName = FilterFiles.findFilterName(getString(StringIds.default_filter_name));
    }

    @Override
    public void onBackPressed() {
        boolean modified = false;
        // Before any record is loaded, nothing counts as modified. In states, bit 1 tracks
        // position and bit 2 tracks time.
        if (savedValues != null) {
            nameChanged = !values.getAsString("name")
                    .equals(savedValues.getAsString("name"));
            positionChanged = hasStateChanged("states", 1) ||
                    differs("lat") ||
                    differs("lon") ||
                    differs("lat_span") ||
                    differs("lon_span");
            timeChanged = hasStateChanged("states", 2) ||
                    longDiffers("start") ||
                    longDiffers("end");
            modified = nameChanged || positionChanged || timeChanged;
        }
        if (modified) {
            // Dialog 2 lists the changed parts and offers save-and-exit or plain exit.
            showDialog(2);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        if (id == ViewIds.save_button) {
            if (App.isExternalStorageMounted()) {
                save();
            } else {
                App.showDefaultInfoDialog(this);
            }
        } else if (id == ViewIds.load_button) {
            // A second tap while work is running is ignored; no progress dialog is shown for
            // loading.
            if (!saving) {
                saving = true;
                (new EditorLoadThread(Editor.this)).start();
            }
        } else if (id == ViewIds.option_toggle) {
            favoriteBox.toggle();
            setAllDay(favoriteBox.isChecked());
        } else if (id == ViewIds.close_button) {
            finish();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final Uri inData = intent.getData();
        // A missing "long" extra gives -1, which opens the editor for a new filter.
        rowId = intent.getLongExtra("long", -1);
        setContentView(LayoutIds.filter_editor);
        // Shown before the record exists; updateProgress inside setValues dismisses it.
        showProgress(StringIds.loading);

        if (inData != null) {
            // A record from a file is read synchronously here; otherwise SaveValuesThread supplies
            // it in the background.
            setValues(GeodomainFiles.readGeodomain(new File(Uri.decode(inData.getSchemeSpecificPart()))));
        } else {
            (new SaveValuesThread(Editor.this)).start();
        }

        final TabHost tabHost = getTabHost();

        final Intent locationIntent = new Intent(Editor.this, LocationPicker.class);
        tabHost.addTab(createTab(tabHost, getString(StringIds.location)).setContent(locationIntent));

        final Intent timeIntent = new Intent(Editor.this, TimePicker.class);
        tabHost.addTab(createTab(tabHost, getString(StringIds.time)).setContent(timeIntent));

        findViewById(ViewIds.save_button).setOnClickListener(this);
        findViewById(ViewIds.load_button).setOnClickListener(this);
        findViewById(ViewIds.close_button).setOnClickListener(this);

        final View view = findViewById(ViewIds.option_toggle);
        view.setOnClickListener(this);
        // The checkbox sits inside the toggle row; onClick flips it and forwards the new state to
        // the current tab.
        favoriteBox = ((CheckBox) view.findViewById(ViewIds.option_check));
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(Editor.this);

        // Dialog ids are 0 for name entry, 1 for overwrite confirmation and 2 for unsaved changes;
        // the " " title and message are filled in onPrepareDialog.
        switch (id) {
            case 0: {
                final View v = ViewUtils.inflateNameInput(Editor.this);
                final EditText nameField = (EditText) v.findViewById(ViewIds.name_input);
                builder.setTitle(StringIds.filter_name).setView(v).
                        setPositiveButton(android.R.string.ok, new SaveNameListener(this, nameField)).
                        setNegativeButton(android.R.string.cancel,
                                new CancelNameListener(this, nameField));
            }
            break;
            case 2: {
                builder.setIcon(android.R.drawable.ic_dialog_alert).
                        setTitle(" ").
                        setMessage(" ").
                        setPositiveButton(StringIds.yes,
                                new SaveAndExitListener(Editor.this)).
                        setNegativeButton(StringIds.no,
                                new ExitListener(Editor.this));
            }
            break;
            case 1: {
                builder.setTitle(" ").
                        setMessage(StringIds.overwrite_confirm).
                        setPositiveButton(StringIds.yes,
                                new ConfirmListener(Editor.this)).
                        setNegativeButton(StringIds.no, null);
            }
            break;
            default:
                break;
        }
        return builder.create();
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        // The default title is the current name, used directly by dialog 2.
        String title = values.getAsString("name");
        switch (id) {
            case 0: {
                // A suggested name takes precedence; the whole text is selected, so typing
                // replaces it.
                if (suggestedName != null) {
                    title = suggestedName;
                }
                final EditText field = (EditText) dialog.findViewById(ViewIds.name_input);
                field.setText(title);
                if (title != null) {
                    field.setSelection(0, title.length());
                }
                App.toggleKeyboard(Editor.this);
            }
            break;
            case 1: {
                dialog.setTitle(pendingName);
            }
            break;
            case 2: {
                dialog.setTitle(title);
                // Joins the changed parts with ", "; for example, name and time changed gives the
                // name label, a comma and the time label.
                final StringBuilder summary = new StringBuilder();
                if (nameChanged) {
                    final String fragment = getString(StringIds.name);
                    summary.append(fragment);
                }
                if (positionChanged) {
                    final String fragment = getString(StringIds.location);
                    if (summary.length() > 0) summary.append(", ");
                    summary.append(fragment);
                }
                if (timeChanged) {
                    final String fragment = getString(StringIds.time);
                    if (summary.length() > 0) summary.append(", ");
                    summary.append(fragment);
                }
                // The joined list is formatted into the unsaved-changes message shown under the
                // filter's name.
                final String message = getString(StringIds.unsaved_changes_format, summary.toString());
                ((AlertDialog) dialog).setMessage(message);
            }
            break;
            default:
                break;
        }
    }
}
