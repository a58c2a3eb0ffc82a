/*
 * Lists the group tag files (.gtag) in the application's tags folder and lets the user open,
 * create, edit, share or delete them, or pick one for a project. onResume rebuilds the list
 * adapter from the folder each time, and every later action addresses entries by their position in
 * that adapter. A non-null selectedItems set means multi-select mode: the share or delete menu
 * item starts it and records pendingAction, clicks toggle positions, and performPendingAction
 * hands the chosen positions to share or delete. Deletion goes through DeleteDialog and only
 * removes files in onActivityResult. Launched with the PICK action and a project name, a click
 * writes the chosen tag into the project's data file and closes.
 */
package ru.zalritia.android.geocam.attribute;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.DeleteDialog;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.ProjectInfo;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.DrawableIds;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.ExtraKeys;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.storage.GroupFiles;
import ru.zalritia.android.geocam.coords.ExtensionFilter;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.coords.ImageUtils;

public class GroupTagsGalleryTab extends ListActivity {
    /**
     * Positions (Integer) of the entries checked in multi-select mode; null means the mode is off,
     * and isSelectionMode, onPrepareOptionsMenu and onCreateContextMenu all test that.
     */
    HashSet selectedItems;
    Button actionButton;
    GalleryAdapter tagAdapter;
    String lastIconName;
    String groupName;
    private View bottomPanel;
    /**
     * Adapter position from the last context menu; the edit dialog (id 1) and renameTagFile both
     * read it, so they act on that entry.
     */
    private int selectedPosition;
    private boolean pickMode;
    private String projectName;
    /**
     * True only in pick mode when the project's current tag file still exists; it enables the
     * "clear group" menu item.
     */
    private boolean hasLastIcon;
    private String lastIconFile;
    /**
     * Id of the last options item chosen; performPendingAction maps 7 to share and 12 to delete.
     */
    private int pendingAction;
    private CheckBox selectAllBox;
    private Animation showAnimation;
    private Animation hideAnimation;
    Context appContext;

    public GroupTagsGalleryTab() {
        selectedItems = null;
        lastIconName = "";
        groupName = "";
        projectName = "";
        lastIconFile = "";
    }

    /**
     * Clears the select-all box and shows the bottom panel with its slide-in animation, loaded
     * once and reused. Only the add-selection title leaves the button enabled and relabels it; for
     * any other title it stays disabled until onListItemClick sees a selection.
     */
    private void showActionPanel(CharSequence title) {
        ((CheckBox) bottomPanel.findViewById(ViewIds.selectAllCheckBox)).setChecked(false);
        actionButton.setText(title);
        if (title.equals(getResources().getString(StringIds.addSelection))) {
            actionButton.setEnabled(true);
            actionButton.setText(getResources().getString(StringIds.add));
        } else {
            actionButton.setEnabled(false);
        }
        // 0 is View.VISIBLE.
        bottomPanel.setVisibility(0);
        if (showAnimation == null) {
            showAnimation = AnimationUtils.loadAnimation(this, LayoutIds.listShow);
        }
        bottomPanel.startAnimation(showAnimation);
    }

    /**
     * Turns positions into file names and asks DeleteDialog to confirm them; the files are deleted
     * only when request 6 comes back OK in onActivityResult.
     */
    private void deleteItems(int... selItems) {
        int count = selItems.length;
        String[] items = new String[count];

        for(int i = 0; i < count; ++i) {
            items[i] = tagAdapter.getValue(selItems[i]);
        }

        Intent myIntent = new Intent(this, DeleteDialog.class);
        myIntent.putExtra("int", ExtraKeys.deleteGroupTags);
        myIntent.putExtra("string_array", items);
        startActivityForResult(myIntent, 6);
    }

    private void openTagGallery(int position) {
        Intent i2 = new Intent(this, TagGallery.class);
        String fileName = tagAdapter.getValue(position);
        i2.putExtra("string", fileName);
        startActivity(i2);
    }

    /**
     * Sends every chosen tag file in one SEND_MULTIPLE chooser; request code 4 comes back to
     * onActivityResult's default branch, which ends selection mode. An empty or null array does
     * nothing.
     */
    private void shareItems(int... selItems) {
        if (selItems != null && selItems.length > 0) {
            final Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
            final ArrayList<Uri> uris = new ArrayList<Uri>(selItems.length);

            for(int idx = 0; idx < selItems.length; ++idx) {
                uris.add(Uri.fromFile(new File(App.getTagsDir(), tagAdapter.getValue(selItems[idx]))));
            }

            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
            intent.setType("text/plain");
            startActivityForResult(Intent.createChooser(intent, this.getString(StringIds.share)), 4);
        }

    }

    /**
     * Builds the icon choice list: "icon" always comes first, then the sorted names of the jpg,
     * png and bmp files in the tags folder whose headers decode. For example a.jpg, b.png and a
     * broken c.bmp give ["icon", "a.jpg", "b.png"]. A missing or unreadable folder yields just
     * ["icon"].
     */
    public static ArrayList listImageFiles() {
        ArrayList list = new ArrayList();
        File dir = new File(App.getTagsDir());
        String[] entries = dir.list(ExtensionFilter.forExtensions(new String[]{"jpg", "png", "bmp"}));
        if (entries == null) {
            entries = new String[0];
        }

        if (entries.length > 0) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Reads only the header, so no pixel memory is allocated; a non-null outMimeType means
            // the format was recognised.
            opts.inJustDecodeBounds = true;
            ArrayList names = new ArrayList(entries.length);

            // keep only the files that decode as images
            for(int idx = 0; idx < entries.length; ++idx) {
                String filePath = (new File(dir, entries[idx])).getPath();
                BitmapFactory.decodeFile(filePath, opts);
                if (opts.outMimeType != null) {
                    names.add(entries[idx]);
                }
            }

            int size = names.size();
            if (size > 0) {
                entries = (String[])names.toArray(new String[size]);
                if (size > 1) {
                    Arrays.sort(entries);
                }
            } else {
                entries = new String[0];
            }
        }

        list.add("icon");
        if (entries.length > 0) {
            list.addAll(Arrays.asList(entries));
        }

        return list;
    }

    /**
     * Stores the chosen entry, run through FileUtils.stripExtension, as the project's group and
     * closes the screen; position -1 stores an empty string, which is how "clear group" removes
     * it.
     */
    private void pickTagAndFinish(int position) {
        String iconFile = "";
        if (position != -1) {
            iconFile = FileUtils.stripExtension(tagAdapter.getValue(position));
        }

        File datFile = ProjectFiles.getProjectDataFile(ProjectFiles.getProjectDir(projectName));
        ru.zalritia.android.geocam.storage.ProjectFiles.setProjectGroup(datFile, iconFile);
        this.finish();
    }

    final boolean isSelectionMode() {
        return this.selectedItems != null;
    }

    /**
     * Compares canonical paths so symlinks and ".." cannot hide where a file really is; the added
     * separator stops a sibling such as "<dataDir>2" from matching. An IOException counts as
     * inside, so onCreate then skips the copy.
     */
    private boolean isInsideDataDir(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Copies the selected positions out of the set in its iteration order, which is not sorted,
     * and runs the action recorded by onOptionsItemSelected. Share and delete leave selection mode
     * on until their result returns.
     */
    protected final void performPendingAction() {
        HashSet hashSet = this.selectedItems;
        int[] intentItems = new int[hashSet.size()];
        Iterator iterator = hashSet.iterator();
        int count = 0;

        while (iterator.hasNext()) {
            intentItems[count] = ((Integer)iterator.next()).intValue();
            ++count;
        }

        switch (this.pendingAction) {
            case 7:
                this.shareItems(intentItems);
                break;
            case 12:
                this.deleteItems(intentItems);
                break;
            default:
                this.exitSelectionMode();
        }
    }

    /**
     * Removing first drops the cached dialog, so showDialog calls onCreateDialog again instead of
     * reusing the old views.
     */
    public final void refreshDialog(int id) {
        removeDialog(id);
        showDialog(id);
    }

    /**
     * The adapter gains the entry only when the file was created and then moved into the tags
     * folder as "<fileName>.gtag"; if either step fails the list is left as it was.
     */
    public final void importTagFile(String fileName, String fileData) {
        File outputFile = GroupFiles.createGroupFile(this, fileName, fileData);
        final File targetFile = new File(App.getTagsDir(), fileName + ".gtag");
        if (outputFile != null && FileUtils.moveFile(outputFile, targetFile)) {
            this.tagAdapter.addItem(fileName + ".gtag");
            this.tagAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rewrites the group's name and icon inside the old file and evicts its cached attributes so
     * they are read again, then renames the list entry at selectedPosition, which must still be
     * the context-menu entry.
     */
    public final void renameTagFile(String oldName, String newName, String newIcon) {
        File oldFile = new File(App.getTagsDir(), oldName + ".gtag");
        GroupFiles.updateGroup(oldFile, "group", newName, newIcon);
        AttributeCache.remove(oldFile);
        this.tagAdapter.setValue(this.selectedPosition, newName + ".gtag");
        this.tagAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when selection mode is already off; the hide animation runs only if the panel
     * was still showing.
     */
    protected final void exitSelectionMode() {
        if (this.selectedItems != null) {
            this.selectedItems = null;
            this.tagAdapter.setSelectedPositions(this.selectedItems);
            this.tagAdapter.notifyDataSetInvalidated();
            if (bottomPanel.getVisibility() != View.GONE) {
                this.bottomPanel.setVisibility(View.GONE);
                if (this.hideAnimation == null) {
                    this.hideAnimation = AnimationUtils.loadAnimation(this, LayoutIds.listHide);
                }

                this.bottomPanel.startAnimation(this.hideAnimation);
            }
        }

    }

    /**
     * Request 6 is the delete confirmation; -1 is RESULT_OK. It then falls through to default, so
     * every result, including share's code 4 and a cancelled delete, ends selection mode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 6:
                if (resultCode == -1) {
                    String[] items = data.getStringArrayExtra("string_array");
                    int length = items.length;

                    for (int i = 0; i < length; ++i) {
                        final File file = new File(App.getTagsDir(), items[i]);
                        // An entry leaves the list only if its file was really deleted, so the
                        // list keeps matching the folder when a delete fails.
                        if (file.delete()) {
                            this.tagAdapter.removeItem(items[i]);
                        }
                    }

                    this.tagAdapter.notifyDataSetInvalidated();
                }
            default:
                this.exitSelectionMode();
                break;
        }
    }

    /**
     * When hosted inside a parent activity, such as a tab host, the parent handles back first.
     */
    @Override
    public void onBackPressed() {
        Activity parent = this.getParent();
        if (parent != null) {
            parent.onBackPressed();
        }

        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        boolean result = false;

        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        } catch (ClassCastException e) {
            return result;
        }

        // Remembered for the edit dialog and renameTagFile, which run later and read this field.
        this.selectedPosition = info.position;
        int position = this.selectedPosition;
        switch (menuItem.getItemId()) {
            case 4:
                this.openTagGallery(position);
                break;
            case 5:
                this.showDialog(1);
                break;
            case 7:
                this.shareItems(new int[] {position});
                break;
            case 12:
                this.deleteItems(new int[]{position});
                break;
        }

        // Any menu item counts as handled here, including ids this screen did not add.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check intent filters
        final Uri data = getIntent().getData();
        // Opened on a file from elsewhere: a file that is in neither the tags folder nor the app's
        // own data folder is copied into the tags folder before the list loads. On a name clash it
        // tries "<name> 1.gtag", "<name> 2.gtag" and so on; for example, if Rivers.gtag and
        // "Rivers 1.gtag" exist, the copy becomes "Rivers 2.gtag".
        if (data != null) {
            final File inFile = new File(data.getSchemeSpecificPart());
            if (!inFile.getParentFile().equals(new File(App.getTagsDir())) && !isInsideDataDir(inFile)) {
                // copy file from external source
                File outFile = new File(App.getTagsDir(), inFile.getName());
                final String groupName = FileUtils.stripExtension(inFile.getName());
                for (int i = 1; outFile.exists(); i++) {
                    outFile = new File(App.getTagsDir(), groupName + " " + i + ".gtag");
                }

                FileUtils.copyFile(inFile, outFile);
            }
        }

        setContentView(LayoutIds.groupTagsGallery);

        // fetch bottom panel views
        bottomPanel = findViewById(ViewIds.bottomPanel);
        selectAllBox = (CheckBox) bottomPanel.findViewById(ViewIds.selectAllCheckBox);
        selectAllBox.setOnClickListener(new GroupTagSelectAllListener(this));
        actionButton = (Button) bottomPanel.findViewById(ViewIds.actionButton);
        actionButton.setOnClickListener(new GroupTagAddListener(this));
        ((Button) bottomPanel.findViewById(ViewIds.cancelButton)).setOnClickListener(new GroupTagRemoveListener(this));
        // A selection retained across a configuration change brings multi-select mode and the
        // panel back, always with the delete title.
        selectedItems = (HashSet) getLastNonConfigurationInstance();
        if (selectedItems != null) {
            this.showActionPanel(getString(StringIds.delete));
        }

        this.appContext = this;
        this.getListView().setOnCreateContextMenuListener(this);
        this.pickMode = "android.intent.action.PICK".equals(this.getIntent().getAction());
        if (this.pickMode) {
            this.projectName = this.getIntent().getStringExtra("project_name");
            // finish only schedules closing; the code below still runs with a null name.
            if (this.projectName == null) {
                this.finish();
            }

            ProjectInfo projectData = ProjectFiles.loadProject(ProjectFiles.getProjectDir(this.projectName));

            // Remembers the project's current tag only if it is set and its file still exists, so
            // "clear group" is offered only when there is something to clear.
            if (projectData != null && projectData.tagName != null && projectData.tagName.length() > 0) {
                File iconFile = new File(App.getTagsDir(), projectData.tagName + ".gtag");
                if (iconFile.exists()) {
                    this.hasLastIcon = true;
                    this.lastIconFile = projectData.tagName;
                } else {
                    this.hasLastIcon = false;
                }
            } else {
                this.hasLastIcon = false;
            }

            this.setTitle(StringIds.chooseGroupTag);
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // No context menu in selection mode. In pick mode only the header is set; with no items
        // added, the menu is not shown.
        if (!isSelectionMode()) {
            AdapterView.AdapterContextMenuInfo info;
            try {
                info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            } catch (ClassCastException e) {
                return;
            }

            menu.setHeaderTitle(this.tagAdapter.getValue(info.position));
            if (!this.pickMode) {
                menu.add(0, 4, 1, StringIds.open);
                menu.add(0, 5, 2, StringIds.edit);
                menu.add(0, 7, 3, StringIds.share);
                menu.add(0, 12, 4, StringIds.delete);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View contentView;
        SharedPreferences prefs;
        EditText txtFileName;
        ImageView imgTag;
        Button btnChooseIcon;

        // Dialog 0 (new tag) and dialog 1 (edit tag) share one layout; the id given to the save
        // listener tells them apart. Other ids yield an empty dialog.
        switch (id) {
            case 0:
            case 1:
                prefs = PreferenceManager.getDefaultSharedPreferences(this.appContext);
                dialogBuilder.setTitle(StringIds.groupTagTitle);
                contentView = LayoutInflater.from(this).inflate(LayoutIds.groupTagDialog, null);
                txtFileName = (EditText) contentView.findViewById(ViewIds.nameEdit);
                prefs.getString("last_icon_group", "icon");
                imgTag = (ImageView) contentView.findViewById(ViewIds.iconImage);
                btnChooseIcon = (Button) contentView.findViewById(ViewIds.chooseIconButton);
                btnChooseIcon.setOnClickListener(new GroupIconClickListener(this, prefs, imgTag));
                dialogBuilder.setView(contentView);
                dialogBuilder.setPositiveButton(android.R.string.ok, new GroupTagSaveListener(this, txtFileName, id));
                dialogBuilder.setNegativeButton(android.R.string.cancel, new GroupTagCancelListener(this, txtFileName));
                break;
        }

        return dialogBuilder.create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(1, 1, 0, StringIds.add).setIcon(android.R.drawable.ic_menu_add);
        // Pick mode offers "clear group" (14) in place of share, so onPrepareOptionsMenu looks up
        // 7 or 14 to match.
        if (!this.pickMode) {
            menu.add(1, 7, 1, StringIds.share).setIcon(android.R.drawable.ic_menu_share);
            menu.add(1, 12, 2, StringIds.delete).setIcon(android.R.drawable.ic_menu_delete);
            super.onCreateOptionsMenu(menu);
        } else {
            menu.add(1, 12, 1, StringIds.delete).setIcon(android.R.drawable.ic_menu_delete);
            menu.add(1, 14, 2, StringIds.clearGroup).setIcon(android.R.drawable.ic_menu_delete);
        }

        return true;
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        if (this.isSelectionMode()) {
            // Toggles the position: add returns false when it is already present, so it is
            // removed. With 3 entries, checking all 3 ticks select-all; unchecking one clears it
            // and the button stays enabled while any remain.
            if (!this.selectedItems.add(position)) {
                this.selectedItems.remove(position);
            }

            this.tagAdapter.notifyDataSetInvalidated();
            int selected = this.selectedItems.size();
            this.selectAllBox.setChecked(selected == this.tagAdapter.getCount());
            this.actionButton.setEnabled(selected > 0);
        } else if (!this.pickMode) {
            this.openTagGallery(position);
        } else {
            this.pickTagAndFinish(position);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result = false;
        // Stored for every item, so performPendingAction later knows whether the panel was opened
        // for share or for delete.
        pendingAction = menuItem.getItemId();
        switch (menuItem.getItemId()) {
            case 1:
                // Adding a tag needs at least 6.0E7 bytes free on external storage. For example,
                // 4096-byte blocks times 10,000 free blocks gives 40,960,000 bytes, which is below
                // the limit and only shows a toast. The long cast keeps the product from
                // overflowing int.
                StatFs fst = new StatFs(Environment.getExternalStorageDirectory().getPath());
                long totalSpace = fst.getBlockSize() * (long)fst.getAvailableBlocks();
                if (totalSpace < 6.0E7D) {
                    Toast.makeText(App.getContext(), StringIds.notEnoughSpace, Toast.LENGTH_SHORT).show();
                } else {
                    this.showDialog(0);
                }
                break;
            case 7:
            case 12:
                CharSequence title = menuItem.getTitle();
                // Opening selection mode again while it is already on keeps the current selection
                // and panel.
                if (this.selectedItems == null) {
                    this.selectedItems = new HashSet();
                    this.tagAdapter.setSelectedPositions(this.selectedItems);
                    this.tagAdapter.notifyDataSetInvalidated();
                    this.showActionPanel(title);
                }
                break;
            case 14:
                pickTagAndFinish(-1);
                break;
            default:
                result = super.onOptionsItemSelected(menuItem);
        }

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops cached tag attributes, so values read after resuming come from the files again.
        AttributeCache.clear();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch(id) {
            case 0:
                EditText ed = (EditText)dialog.findViewById(ViewIds.nameEdit);
                ed.setVisibility(0);
                String newName = this.getString(StringIds.newGroupName);
                File newTagFile = new File(App.getTagsDir(), newName + ".gtag");

                // Proposes a free default name. If "<base>.gtag" exists it tries "<base> 1", then
                // "<base> 2", rebuilding the file at each step; with base and "base 1" taken the
                // field gets "base 2".
                int i;
                for(i = 1; newTagFile.exists(); newTagFile = new File(App.getTagsDir(), newName + ".gtag")) {
                    newName = this.getString(StringIds.newGroupName) + ' ' + i;
                    ++i;
                }

                ed.setText(newName);
                // "icon" is the stored value that means the built-in default icon; any other value
                // names an image in the tags folder. If that image cannot be decoded, the raw
                // default resource is used.
                lastIconName = PreferenceManager.getDefaultSharedPreferences(this.appContext).getString("last_icon_group", "icon");
                ImageView imgTag = (ImageView)dialog.findViewById(ViewIds.iconImage);
                Bitmap bitmap = null;
                if (!lastIconName.equals("icon")) {
                    File imgFile = new File(App.getTagsDir(), lastIconName);
                    bitmap = ImageUtils.decodeScaled(imgFile.getPath(), 200, 40);
                }

                if (bitmap == null) {
                    InputStream inputStream = App.openRawResource2(DrawableIds.defaultIcon);
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    FileUtils.closeQuietly(inputStream);
                }

                imgTag.setImageBitmap(bitmap);
                App.toggleKeyboard(this);
                break;
            case 1:
                // Fills the edit dialog from the entry chosen in the context menu; the icon name
                // comes from that file's cached attributes (its comment field).
                groupName = FileUtils.stripExtension(tagAdapter.getValue(selectedPosition));
                ed = (EditText) dialog.findViewById(ViewIds.nameEdit);
                ed.setVisibility(0);
                ed.setText(groupName);
                lastIconName = AttributeCache.get(new File(App.getTagsDir(), tagAdapter.getValue(selectedPosition))).comment;
                imgTag = (ImageView) dialog.findViewById(ViewIds.iconImage);
                bitmap = null;

                if (!lastIconName.equals("icon")) {
                    File imgFile = new File(App.getTagsDir(), lastIconName);
                    bitmap = ImageUtils.decodeScaled(imgFile.getPath(), 200, 40);
                }

                if (bitmap == null) {
                    InputStream inputStream = App.openRawResource2(DrawableIds.defaultIcon);
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    FileUtils.closeQuietly(inputStream);
                }

                imgTag.setImageBitmap(bitmap);
                App.toggleKeyboard(this);
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = true;
        // Returning false hides the menu in selection mode, and also before onResume has created
        // the adapter.
        if (!isSelectionMode() && this.tagAdapter != null) {
            boolean hasItem = this.tagAdapter.getCount() > 0;
            menu.findItem(1).setEnabled(true);
            menu.findItem(12).setEnabled(hasItem);
            if (!this.pickMode) {
                menu.findItem(7).setEnabled(hasItem);
            } else {
                menu.findItem(14).setEnabled(this.hasLastIcon);
            }
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        ArrayList items = null;

        // Reloads on every resume so files added, removed or copied in meanwhile show up;
        // File.list gives no order, so entries are not sorted, and a null result (missing folder)
        // gives an empty list.
        String[] names = new File(App.getTagsDir()).list(ExtensionFilter.forExtensions(new String[]{"gtag"}));
        if (names != null) {
            items = new ArrayList(Arrays.asList(names));
        } else {
            items = new ArrayList();
        }

        this.tagAdapter = new GalleryAdapter(this, items, this.pickMode, this.lastIconFile);
        this.setListAdapter(this.tagAdapter);
    }
}
