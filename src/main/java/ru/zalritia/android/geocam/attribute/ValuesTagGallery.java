/*
 * Lets the user view and edit the value list of one attribute stored in a tag file. The file name
 * and attribute index arrive as intent extras, the file is read through AttributeCache, and the
 * attribute's three parallel arrays (values, labels, ids) are copied into an AttributeAdapter.
 * Each add, edit, delete or default change updates those arrays, saves the whole document back to
 * the same file and then updates the adapter, so arrays and adapter lists must stay in step by
 * position. With the "activity" extra equal to 3 the screen acts as a picker that returns the
 * tapped value. While selectedIds is non-null, several rows can be ticked and then deleted through
 * a confirmation activity.
 */
package ru.zalritia.android.geocam.attribute;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import ru.zalritia.android.geocam.AnimIds;
import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.DeleteDialog;
import ru.zalritia.android.geocam.ArrayIds;
import ru.zalritia.android.geocam.DrawableIds;
import ru.zalritia.android.geocam.ExtraKeys;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.coords.ImageUtils;

public class ValuesTagGallery extends ListActivity {

  /**
   * Null means selection mode is off. The same set object is handed to the adapter, so toggling it
   * here changes what the rows show after a notify call.
   */
  HashSet selectedIds = null;
  Button actionButton;

  private String fileName;
  private int attributeIndex;
  /**
   * Row being edited, picked or returned. The edit dialog, updateValue and finishWithResult all
   * index the arrays with it.
   */
  int selectedPosition;
  private TagInfo attribute;
  private TagFileData document;
  private CheckBox selectAllBox;
  private View panel;
  private Animation showAnim;
  private Animation hideAnim;

  /**
   * Icon name for the value dialog, set when the dialog is prepared and when an icon is chosen
   * through IconChoiceListener.
   */
  String iconName = "";

  private String tagName = "";
  private boolean pickMode;
  /**
   * Menu item id that started selection mode. applySelectedAction reads it later to decide what to
   * do with the ticked rows.
   */
  private int pendingAction;
  private int menuPosition;

  Context appContext;

  AttributeAdapter adapter;

  /**
   * While true, the back key is ignored. Only a result for request 7 clears it here.
   */
  protected boolean busy;

  /**
   * A cancelled result carries no extras. Otherwise "string" is the value and its id joined by a
   * colon (value "Oak" with id "12" gives "Oak:12"), and "int" is the position.
   */
  private void finishWithResult(int code) {
    Intent intent = new Intent();
    if (code != RESULT_CANCELED) {
      intent.putExtra("string", attribute.values[selectedPosition] + ":" + attribute.ids[selectedPosition]);
      intent.putExtra("int", selectedPosition);
    }
    setResult(code, intent);
    finish();
  }

  private void showSelectionBar(CharSequence title) {
    CheckBox selectAllCheckBox = (CheckBox) panel.findViewById(ViewIds.selectAllCheckBox);
    selectAllCheckBox.setChecked(false);
    actionButton.setText(title);
    // Only the add-selected label makes the button usable straight away, relabelled to the plain
    // add text. With any other label the button stays disabled until onListItemClick ticks a row.
    if (title.equals(getResources().getString(StringIds.addSelected))) {
      actionButton.setEnabled(true);
      actionButton.setText(getResources().getString(StringIds.add));
    } else {
      actionButton.setEnabled(false);
    }
    panel.setVisibility(View.VISIBLE);
    // The fade animation is loaded once and reused on later calls.
    if (showAnim == null) {
      showAnim = AnimationUtils.loadAnimation(this, AnimIds.fadeIn);
    }
    panel.startAnimation(showAnim);
  }

  /**
   * Positions are turned into value strings before the confirmation is launched, because the
   * result for request 6 removes entries by value, not by position. Their order therefore does not
   * matter.
   */
  private void confirmDelete(int... positions) {
    final int len = positions.length;
    final String[] values = new String[len];
    for (int i = 0; i < len; i++) {
      values[i] = adapter.getValue(positions[i]);
    }
    Intent intent = new Intent(this, DeleteDialog.class);
    intent.putExtra("int", ExtraKeys.valuesItemType);
    intent.putExtra("string_array", values);
    startActivityForResult(intent, 6);
  }

  final boolean isSelecting() {
    return selectedIds != null;
  }

  /**
   * Copies the ticked positions out of the set in its iteration order. Action 12 opens the delete
   * confirmation and leaves it to onActivityResult to end selection mode; any other action ends
   * selection at once.
   */
  protected final void applySelectedAction() {
    HashSet ids = selectedIds;
    int[] positions = new int[ids.size()];
    Iterator it = ids.iterator();
    for (int i = 0; it.hasNext(); i++) {
      int id = (Integer) it.next();
      positions[i] = id;
    }
    final int action = pendingAction;
    switch (action) {
      case 12: {
        confirmDelete(positions);
        break;
      }

      default: {
        exitSelection();
      }
    }
  }

  protected final void updateValue(String name, String icon, String description) {
    // Label type 3 keeps no description, so whatever was typed is discarded before storing.
    if (attribute.labelIndex == 3) {
      description = "";
    }
    attribute.values[selectedPosition] = name;
    attribute.labels[selectedPosition] = icon;
    attribute.ids[selectedPosition] = description;
    // The edited attribute is put back into the document and the whole file is saved before the
    // adapter row changes, so the file and the list show the same value.
    document.tags.set(attributeIndex, attribute);
    final File out = new File(App.getTagsDir(), fileName);
    AttributeCache.save(document, out.getPath());

    adapter.setItem(selectedPosition, name, icon, description);
    adapter.notifyDataSetChanged();
  }

  protected final void exitSelection() {
    if (selectedIds != null) {
      selectedIds = null;
      // Passing null clears the adapter's checked set, and notifyDataSetInvalidated makes every
      // row redraw.
      adapter.setCheckedItems(selectedIds);
      adapter.notifyDataSetInvalidated();
      // The check stops the fade-out from replaying when the panel is already gone.
      if (panel.getVisibility() != View.GONE) {
        panel.setVisibility(View.GONE);
        if (hideAnim == null) {
          hideAnim = AnimationUtils.loadAnimation(this, AnimIds.fadeOut);
        }
        panel.startAnimation(hideAnim);
      }
    }
  }

  public final void addValue(String name, String icon, String description) {
    // The count is raised first because it sizes the new arrays below, with the new value taking
    // the last slot.
    attribute.count++;
    if (attribute.labelIndex == 3) {
      description = "";
    }

    // An empty name becomes "value", then "value 0", "value 1" and so on until adapter.isDuplicate
    // reports no clash. With "value" and "value 0" already present, the loop settles on "value 1".
    if (name.length() == 0) {
      name = "value";
      for (int i = 0; adapter.isDuplicate(name, selectedPosition); i++) {
        name = "value " + i;
      }
    }

    // Arrays cannot grow, so each one is rebuilt one element longer. Positions 0 to count-2 are
    // copied and position count-1 gets the new entry.
    final String[] newValues = new String[attribute.count];
    final String[] newLabels = new String[attribute.count];
    final String[] newIds = new String[attribute.count];

    for (int i = 0, len = attribute.count; i < len; i++) {
      if (i == len - 1) {
        newValues[i] = name;
        newLabels[i] = icon;
        newIds[i] = description;
      } else {
        newValues[i] = attribute.values[i];
        newLabels[i] = attribute.labels[i];
        newIds[i] = attribute.ids[i];
      }
    }
    attribute.values = newValues;
    attribute.labels = newLabels;
    attribute.ids = newIds;
    document.tags.set(attributeIndex, attribute);
    final File out = new File(App.getTagsDir(), fileName);
    AttributeCache.save(document, out.getPath());

    adapter.addItem(name, icon, description);
    adapter.notifyDataSetChanged();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 6: {
        if (resultCode == RESULT_OK) {
          // The confirmation hands back the value strings to remove.
          final String[] values = data.getStringArrayExtra("string_array");
          // A working copy tracks how the default index moves: each removed value found before it
          // shifts it down by one. With values a, b, c, d and default 3 (d), removing a gives
          // default 2 in b, c, d; removing c (now at 1) then gives default 1, which is still d in
          // b, d.
          final ArrayList<String> remaining = new ArrayList<String>(Arrays.asList(attribute.values));
          for (String value : values) {
            final int index = remaining.indexOf(value);
            if (index >= 0) {
              remaining.remove(index);
              if (index < attribute.sortIndex) {
                attribute.sortIndex--;
              }
            }
            adapter.removeItem(value);
            attribute.count--;
          }
          // Values, labels and ids are rebuilt from the adapter.
          attribute.values = (String[]) adapter.getValues().toArray(new String[adapter.getCount()]);
          // A removed last default is clamped to the new last position. If every value was
          // removed, it becomes -1.
          if (attribute.sortIndex >= attribute.values.length) {
            attribute.sortIndex = attribute.values.length - 1;
          }
          attribute.labels = (String[]) adapter.getImages().toArray(new String[adapter.getCount()]);
          attribute.ids = (String[]) adapter.getSubtitles().toArray(new String[adapter.getCount()]);
          document.tags.set(attributeIndex, attribute);
          final File out = new File(App.getTagsDir(), fileName);
          AttributeCache.save(document, out.getPath());
          adapter.notifyDataSetInvalidated();
        }
        break;
      }

      case 7: {
        // Request 7 ends a background job, so the progress bar is hidden and back is allowed again
        // whether or not the job succeeded.
        final ProgressBar progress = (ProgressBar) findViewById(android.R.id.progress);
        progress.setVisibility(View.INVISIBLE);
        busy = false;
        if (resultCode == RESULT_OK) {
          data.getIntExtra("num_of_copied", 0);
          // On success the file is read again and the adapter gets fresh copies of all three
          // arrays, so the list shows what is now stored.
          document = AttributeCache.get(new File(App.getTagsDir(), fileName));
          attribute = (TagInfo) document.tags.get(attributeIndex);
          adapter.setLists(new ArrayList<String>(Arrays.asList(attribute.values)), new ArrayList<String>(Arrays
              .asList(attribute.labels)), new ArrayList<String>(Arrays.asList(attribute.ids)));
          adapter.notifyDataSetInvalidated();
        }
        break;
      }
    }

    // Every result, including a cancelled confirmation, ends selection mode.
    exitSelection();
  }

  @Override
  public void onBackPressed() {
    // While a job runs, back does nothing. In pick mode a cancelled result is set before the
    // normal back handling.
    if (!busy) {
      if (pickMode) {
        finishWithResult(RESULT_CANCELED);
      }

      super.onBackPressed();
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    final AdapterView.AdapterContextMenuInfo info;
    // Menu info of another type means the item did not come from a list row, so the event is left
    // unhandled.
    try {
      info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    } catch (ClassCastException e) {
      return false;
    }

    menuPosition = info.position;
    switch (item.getItemId()) {
      // Item 5 edits the row in dialog 1. Item 12 confirms deletion of that single row. Item 15
      // makes the row the attribute's default and saves the file at once.
      case 5: {
        selectedPosition = menuPosition;
        showDialog(1);
        break;
      }

      case 12: {
        confirmDelete(menuPosition);
        break;
      }

      case 15: {
        attribute.sortIndex = menuPosition;
        document.tags.set(attributeIndex, attribute);

        final File out = new File(App.getTagsDir(), fileName);
        AttributeCache.save(document, out.getPath());

        adapter.setSelectedPosition(menuPosition);
        adapter.notifyDataSetChanged();
        break;
      }
    }

    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.valuesTagGallery);

    panel = findViewById(ViewIds.selectionPanel);
    selectAllBox = (CheckBox) panel.findViewById(ViewIds.selectAllCheckBox);
    selectAllBox.setOnClickListener(new ValuesSelectAllListener(this));

    final Button add = (Button) panel.findViewById(ViewIds.actionButton);
    add.setOnClickListener(new ValuesAddListener(this));
    actionButton = add;
    final Button remove = (Button) panel.findViewById(ViewIds.removeButton);
    remove.setOnClickListener(new ValuesRemoveListener(this));

    // A set kept across a configuration change restores selection mode with the delete label. A
    // fresh start gets null.
    selectedIds = (HashSet) getLastNonConfigurationInstance();
    if (selectedIds != null) {
      showSelectionBar(getString(StringIds.delete));
    }

    final Intent intent = getIntent();
    fileName = intent.getStringExtra("string");
    attributeIndex = intent.getIntExtra("int", -1);
    final int activity = intent.getIntExtra("activity", 0);
    // Activity code 3 selects pick mode. The "value" extra is split on colons, and its first part
    // names the tag, which is shown in the title and given to the adapter.
    if (activity == 3) {
      pickMode = true;
      final String[] names = intent.getStringExtra("value").split(":");
      if (names.length > 0) {
        tagName = names[0];
      }
    } else {
      pickMode = false;
    }
    if (fileName == null || attributeIndex == -1) {
      finish();
    }

    appContext = this;

    document = AttributeCache.get(new File(App.getTagsDir(), fileName));
    attribute = (TagInfo) document.tags.get(attributeIndex);

    // Missing arrays become empty ones, so Arrays.asList and the later copying and indexing work
    // for an attribute that has no values yet.
    if (attribute.values == null) {
      attribute.values = new String[0];
    }
    if (attribute.labels == null) {
      attribute.labels = new String[0];
    }
    if (attribute.ids == null) {
      attribute.ids = new String[0];
    }
    adapter = new AttributeAdapter(this, new ArrayList<String>(Arrays.asList(attribute.values)), new ArrayList<String>(
        Arrays.asList(attribute.labels)), new ArrayList<String>(Arrays.asList(attribute.ids)), attribute.sortIndex,
        pickMode, tagName, attribute.labelIndex);
    setListAdapter(adapter);
    getListView().setOnCreateContextMenuListener(this);

    if (!pickMode) {
      setTitle(FileUtils.stripExtension(fileName) + " -> " + attribute.name);
    } else {
      setTitle(getString(StringIds.pickValueTitle) + " " + attribute.name + " " + getString(StringIds.pickValueFor)
          + " " + tagName);
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    // No context menu is shown while rows are being ticked. Set-default is offered only outside
    // pick mode.
    if (!isSelecting()) {
      final AdapterView.AdapterContextMenuInfo info;
      try {
        info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      } catch (ClassCastException e) {
        return;
      }
      menu.setHeaderTitle(adapter.getValue(info.position));
      menu.add(0, 5, 1, StringIds.edit);
      menu.add(0, 12, 2, StringIds.delete);
      if (!pickMode) {
        menu.add(0, 15, 3, StringIds.setDefault);
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    switch (id) {
      // Add (0) and edit (1) share one layout and one set of listeners. The dialog id is passed to
      // the save listener, and onPrepareDialog fills the fields differently for each.
      case 0: {
        // fall through
      }

      case 1: {
        builder.setTitle(StringIds.valueDialogTitle);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        final LayoutInflater layout = LayoutInflater.from(this);
        final View group = layout.inflate(LayoutIds.valueDialog, null);
        final EditText title = (EditText) group.findViewById(ViewIds.valueEdit);
        final EditText content = (EditText) group.findViewById(ViewIds.descriptionEdit);
        final Spinner spinner = (Spinner) group.findViewById(ViewIds.typeSpinner);
        final ArrayAdapter<CharSequence> spinAdapter = new ArrayAdapter<CharSequence>(this,
            android.R.layout.simple_spinner_item, getResources().getStringArray(ArrayIds.valueTypes));
        spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinAdapter);
        spinner.setPromptId(StringIds.typePrompt);
        spinner.setSelection(0);

        final ImageView icon = (ImageView) group.findViewById(ViewIds.iconPreview);
        final Button pickIcon = (Button) group.findViewById(ViewIds.pickIconButton);
        pickIcon.setOnClickListener(new TagDialogOpener(this, prefs, icon));
        builder.setView(group);

        builder.setPositiveButton(android.R.string.ok, new ValueSaveListener(this, title, spinner, id, content));

        builder.setNegativeButton(android.R.string.cancel, new ValueCancelListener(this, title));
        break;
      }
    }
    final AlertDialog d = builder.create();
    return d;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuItem item;
    item = menu.add(1, 1, 0, StringIds.add);
    item.setIcon(android.R.drawable.ic_menu_add);
    if (!pickMode) {
      item = menu.add(1, 12, 1, StringIds.delete);
      item.setIcon(android.R.drawable.ic_menu_delete);
    }

    return true;
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    if (!pickMode) {
      if (adapter.getCount() > position) {
        if (isSelecting()) {
          // add returns false when the position is already present, so a second tap unticks the
          // row.
          if (!selectedIds.add(position)) {
            selectedIds.remove(position);
          }
          adapter.notifyDataSetInvalidated();
          final int selectedCount = selectedIds.size();
          // Select-all is checked only when every row is ticked, and the action button becomes
          // usable once at least one row is.
          selectAllBox.setChecked(selectedCount == adapter.getCount());
          actionButton.setEnabled(selectedCount > 0);
        } else {
          selectedPosition = position;
          showDialog(1);
        }
      }
    } else {
      // In pick mode a tap returns the value at once.
      selectedPosition = position;
      finishWithResult(RESULT_OK);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // pendingAction records which item started selection, so applySelectedAction can act on it
    // later.
    boolean result = super.onOptionsItemSelected(item);

    pendingAction = item.getItemId();
    int id = item.getItemId();
    switch (id) {
      case 1: {
        showDialog(0);
        break;
      }

      // Other items (the menu built here adds only delete) turn on selection mode if it is not
      // already on, and title the bar with the item's text.
      default: {
        final CharSequence title = item.getTitle();
        if (selectedIds == null) {
          selectedIds = new HashSet();
          adapter.setCheckedItems(selectedIds);
          adapter.notifyDataSetInvalidated();
          showSelectionBar(title);
        }
      }
    }
    return result;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    switch (id) {
      case 1: {
        final EditText title = (EditText) dialog.findViewById(ViewIds.valueEdit);
        title.setText(attribute.values[selectedPosition]);
        final EditText contents = (EditText) dialog.findViewById(ViewIds.descriptionEdit);
        contents.setText(attribute.ids[selectedPosition]);
        final Spinner type = (Spinner) dialog.findViewById(ViewIds.typeSpinner);

        final InputFilter[] filters = new InputFilter[1];
        // Value text is capped at 8 characters unless the label type is 3.
        if (attribute.labelIndex != 3) {
          filters[0] = new InputFilter.LengthFilter(8);
          title.setFilters(filters);
        }

        // The label type picks the editor. Type 0 hides the value field and shows the type spinner
        // with a 26-character description. Type 1 takes signed whole numbers and type 2 signed
        // decimals, both with 20-character descriptions. Type 3 takes plain text with no
        // description.
        switch (attribute.labelIndex) {
          case 0: {
            title.setVisibility(View.GONE);
            type.setSelection(0);
            type.setVisibility(View.VISIBLE);
            contents.setVisibility(View.VISIBLE);
            filters[0] = new InputFilter.LengthFilter(26);
            contents.setFilters(filters);
            break;
          }

          case 1: {
            title.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            title.setVisibility(View.VISIBLE);
            type.setVisibility(View.GONE);
            contents.setVisibility(View.VISIBLE);
            filters[0] = new InputFilter.LengthFilter(20);
            contents.setFilters(filters);
            break;
          }

          case 2: {
            title
                .setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            title.setVisibility(View.VISIBLE);
            type.setVisibility(View.GONE);
            contents.setVisibility(View.VISIBLE);
            filters[0] = new InputFilter.LengthFilter(20);
            contents.setFilters(filters);
            break;
          }

          case 3: {
            title.setInputType(InputType.TYPE_CLASS_TEXT);
            title.setVisibility(View.VISIBLE);
            type.setVisibility(View.GONE);
            contents.setVisibility(View.GONE);
            break;
          }
        }
        ((TextView) dialog.findViewById(ViewIds.valueLabel)).setVisibility(title.getVisibility());
        ((TextView) dialog.findViewById(ViewIds.descriptionLabel)).setVisibility(contents.getVisibility());

        // The row's stored icon is previewed. The name "icon" or a failed decode shows the bundled
        // default.
        iconName = attribute.labels[selectedPosition];
        final ImageView checkIcon = (ImageView) dialog.findViewById(ViewIds.iconPreview);

        Bitmap bitmap = null;
        if (!iconName.equals("icon")) {
          final File icon = new File(App.getTagsDir(), iconName);

          bitmap = ImageUtils.decodeScaled(icon.getPath(), 200, 40);
        }
        if (bitmap == null) {
          final InputStream input = App.openRawResource2(DrawableIds.defaultValueIcon);
          bitmap = BitmapFactory.decodeStream(input);
          FileUtils.closeQuietly(input);
        }
        checkIcon.setImageBitmap(bitmap);

        App.toggleKeyboard(this);
        break;
      }

      // The add dialog starts with empty fields and sets them up exactly as the edit case does. It
      // previews the icon last chosen, which is saved under "last_icon_val" and defaults to
      // "icon".
      case 0: {
        final EditText title = (EditText) dialog.findViewById(ViewIds.valueEdit);
        title.setText("");
        final EditText contents = (EditText) dialog.findViewById(ViewIds.descriptionEdit);
        contents.setText("");
        final Spinner type = (Spinner) dialog.findViewById(ViewIds.typeSpinner);

        final InputFilter[] filters = new InputFilter[1];
        if (attribute.labelIndex != 3) {
          filters[0] = new InputFilter.LengthFilter(8);
          title.setFilters(filters);
        }

        switch (attribute.labelIndex) {
          case 0: {
            title.setVisibility(View.GONE);
            type.setSelection(0);
            type.setVisibility(View.VISIBLE);
            contents.setVisibility(View.VISIBLE);
            filters[0] = new InputFilter.LengthFilter(26);
            contents.setFilters(filters);
            break;
          }

          case 1: {
            title.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            title.setVisibility(View.VISIBLE);
            type.setVisibility(View.GONE);
            contents.setVisibility(View.VISIBLE);
            filters[0] = new InputFilter.LengthFilter(20);
            contents.setFilters(filters);
            break;
          }

          case 2: {
            title
                .setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            title.setVisibility(View.VISIBLE);
            type.setVisibility(View.GONE);
            contents.setVisibility(View.VISIBLE);
            filters[0] = new InputFilter.LengthFilter(20);
            contents.setFilters(filters);
            break;
          }

          case 3: {
            title.setInputType(InputType.TYPE_CLASS_TEXT);
            title.setVisibility(View.VISIBLE);
            type.setVisibility(View.GONE);
            contents.setVisibility(View.GONE);
            break;
          }
        }
        ((TextView) dialog.findViewById(ViewIds.valueLabel)).setVisibility(title.getVisibility());
        ((TextView) dialog.findViewById(ViewIds.descriptionLabel)).setVisibility(contents.getVisibility());

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        iconName = prefs.getString("last_icon_val", "icon");
        final ImageView checkIcon = (ImageView) dialog.findViewById(ViewIds.iconPreview);
        Bitmap bitmap = null;
        if (!iconName.equals("icon")) {
          final File icon = new File(App.getTagsDir(), iconName);
          bitmap = ImageUtils.decodeScaled(icon.getPath(), 200, 40);
        }
        if (bitmap == null) {
          final InputStream input = App.openRawResource2(DrawableIds.defaultValueIcon);
          bitmap = BitmapFactory.decodeStream(input);
          FileUtils.closeQuietly(input);
        }
        checkIcon.setImageBitmap(bitmap);

        App.toggleKeyboard(this);
        break;
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Returning false hides the menu while rows are being ticked or before the adapter exists.
    if (isSelecting() || adapter == null) {
      return false;
    }
    final boolean hasItems = adapter.getCount() > 0;
    MenuItem item;

    item = menu.findItem(1);
    item.setEnabled(true);
    if (!pickMode) {
      item = menu.findItem(12);
      // Delete is enabled only when there is at least one value to remove.
      item.setEnabled(hasItems);
    }

    return true;
  }
}
