/*
 * Shows and edits the list of tags stored in one tag file, whose name arrives as the "string"
 * intent extra and which is loaded through AttributeCache in onResume. Rows can be opened in
 * ValuesTagGallery or acted on one at a time from a context menu. The options menu can also start
 * a selection mode, in which a HashSet of checked positions is shared with TagListAdapter and an
 * animated panel, and applySelectedAction then runs the chosen action. Copy and move leave a
 * bundle in ExtrasStore, paste goes through PasteActivity, and delete is confirmed by DeleteDialog
 * and finished in onActivityResult. Add, rename and delete write the whole list back with
 * AttributeCache.save.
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
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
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

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import ru.zalritia.android.geocam.AnimIds;
import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.ArrayIds;
import ru.zalritia.android.geocam.DeleteDialog;
import ru.zalritia.android.geocam.DrawableRes;
import ru.zalritia.android.geocam.ExtraKeys;
import ru.zalritia.android.geocam.IdRes;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.coords.ImageUtils;
import ru.zalritia.android.geocam.project.ExtrasStore;
import ru.zalritia.android.geocam.project.PasteActivity;

public class TagGallery extends ListActivity
{
	/**
	 * Label is set to the title of the pending menu action; it is enabled only while at least one
	 * row is checked.
	 */
	Button actionButton;
	Context context;
	/**
	 * Set while PasteActivity runs so that onBackPressed ignores the back key until the paste
	 * result arrives.
	 */
	protected boolean busy;
	/**
	 * Row of the last context-menu action; EDIT_TAG reads it, and isTagNameTaken skips it. addTag
	 * sets it to -1 when it generates a name.
	 */
	int selectedPosition;
	/**
	 * The value "icon" means no custom icon, so the dialog falls back to a bundled drawable.
	 */
	String lastIconPath;
	
	private Animation showAnimation;
	private Animation hideAnimation;
	private View actionPanel;
	private CheckBox selectAllBox;

	/**
	 * Item id of the last options-menu choice; applySelectedAction reads 9 as copy, 10 as move and
	 * 12 as delete.
	 */
	private int pendingMenuAction;
	private String fileName;
	private TagFileData tagList;
	TagListAdapter tagAdapter;
	
	/**
	 * Null outside selection mode; otherwise holds Integer row positions, and the same set
	 * instance is handed to the adapter to draw checks.
	 */
	HashSet selectedPositions;
	
	public TagGallery()
	{
		selectedPositions = null;
	}
	
	/**
	 * The values screen gets the tag file name and the row position, not the tag itself.
	 */
	private void openValuesEditor(int position)
	{
		Intent i = new Intent(this, ValuesTagGallery.class);
		i.putExtra("string", fileName);
		i.putExtra("int", position);
		startActivity(i);
	}
	
	/**
	 * Unchecks select-all and disables the action button until a row is checked; the show
	 * animation is loaded once and reused.
	 */
	private void showSelectionPanel(CharSequence menuTitle)
	{
		CheckBox box = (CheckBox) actionPanel.findViewById(IdRes.selectAllCheckBox);
		box.setChecked(false);
		actionButton.setText(menuTitle);
		actionButton.setEnabled(false);
		actionPanel.setVisibility(View.VISIBLE);
		if (showAnimation == null)
			showAnimation = AnimationUtils.loadAnimation(this, AnimIds.showAnim);
		actionPanel.startAnimation(showAnimation);
	}
	
	/**
	 * Names are collected only for the confirmation text; the positions travel as "int_array" and
	 * come back in the result that onActivityResult handles.
	 */
	private void deleteTags(int... idArray)
	{
		int count = idArray.length;
		String[] titlesToDelete = new String[count];
		for (int i=0; i<count; i++) {
			titlesToDelete[i] = tagAdapter.getTag(idArray[i]).name;
		}
		
		Intent intent = new Intent(this, DeleteDialog.class);
		intent.putExtra("int", ExtraKeys.deleteMode);
		intent.putExtra("string_array", titlesToDelete);
		intent.putExtra("int_array", idArray);
		startActivityForResult(intent, DELETE_TAG_LIST);
	}
	
	final boolean isSelectionMode()
	{
		return selectedPositions != null;
	}
	
	/**
	 * Copies the set into an int array in HashSet iteration order, which is not sorted. For
	 * example, a move of {0, 3} stores string_array ["0","3"] with bool true. "int" 2 marks
	 * clipboard content as tags, which onPrepareOptionsMenu checks to enable paste. Delete returns
	 * early, so the selection is cleared only when DeleteDialog reports back.
	 */
	protected final void applySelectedAction()
	{
		HashSet hset = selectedPositions;
		int[] intArray = new int[hset.size()];
		int counter = 0;
		for (Iterator iter = hset.iterator(); iter.hasNext();) {
			intArray[counter] = ((Integer) iter.next()).intValue();
			counter++;
		}
		
		Bundle bundle;
		switch (pendingMenuAction) {
		case 9:
		case 10: 
			int arrayLength = intArray.length;
			String idArray[] = new String[arrayLength];
			int hashPosition = 0;
			while (hashPosition < arrayLength) {
				idArray[hashPosition] = Integer.toString(intArray[hashPosition]);
				hashPosition++;
			}
				
			bundle = new Bundle();
			bundle.putLong("project_id", 0);
			bundle.putString("project_name", fileName);
			bundle.putStringArray("string_array", idArray);
			boolean isMove = pendingMenuAction == 10;
			bundle.putBoolean("bool", isMove);
			bundle.putInt("int", 2);
			ExtrasStore.getInstance().setBundle(bundle);

			break;
		case 12:
			deleteTags(intArray);
			return;
		}
		clearSelection();
	}
	
	/**
	 * Updates the TagInfo in place and rewrites the whole file; tagPosition must index an existing
	 * tag.
	 */
	public final void renameTag(int tagPosition, String newTitle, String newIcon)
	{
		TagInfo oldTagInfo = (TagInfo) tagList.tags.get(tagPosition);
		oldTagInfo.name = newTitle;
		oldTagInfo.iconPath = newIcon;
		tagList.tags.set(tagPosition, oldTagInfo);
		AttributeCache.save(tagList, new File(App.getTagsDir(), fileName).getPath());
		tagAdapter.notifyDataSetChanged();
	}
	
	/**
	 * An empty title gets a generated unique name. For example, with "tag" and "tag 0" taken, the
	 * loop tries "tag", then "tag 0", then settles on "tag 1". A non-empty title is added as given
	 * with no duplicate check here.
	 */
	public final void addTag(String title, String iconPath, int labelNum)
	{
		if (title.length() == 0) {
			selectedPosition = -1;
			title = "tag";
			int n=0;
			while (isTagNameTaken(title)) {
				title = "tag " + n;
				n++;
			}
		}
		
		TagInfo newTag = new TagInfo();
		newTag.name = title;
		newTag.iconPath = iconPath;
		newTag.labelIndex = labelNum;
		tagList.tags.add(newTag);
		AttributeCache.save(tagList, new File(App.getTagsDir(), fileName).getPath());
		tagAdapter.notifyDataSetChanged();
	}
	
	public final boolean isTagNameTaken(String checkTitle)
	{
		int count = tagAdapter.getCount();
		boolean isTaken = false;
		for (int i=0; i<count; i++) {
			// The entry at selectedPosition is skipped, so the tag being edited does not clash
			// with its own current name. When a new tag gets a generated name, addTag first sets
			// selectedPosition to -1, so every row's name is counted as taken.
			if (tagAdapter.getTag(i).name.equals(checkTitle) && i != selectedPosition) {
				isTaken = true;
				break;
			}
		}
		return isTaken;
	}
	
	/**
	 * Passing null to the adapter turns off its check drawing; the panel is animated out only if
	 * it is still visible.
	 */
	protected final void clearSelection()
	{
		if (selectedPositions != null)
		{
			selectedPositions = null;
			tagAdapter.setCheckedPositions(selectedPositions);
			tagAdapter.notifyDataSetInvalidated();
			if (actionPanel.getVisibility() != View.GONE) {
				actionPanel.setVisibility(View.GONE);
				if (hideAnimation == null)
					hideAnimation = AnimationUtils.loadAnimation(this, AnimIds.hideAnim);
				actionPanel.startAnimation(hideAnimation);
			}
		}
	}
	
	/**
	 * Every result path ends in clearSelection, so a finished delete or paste always leaves
	 * selection mode.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode) {
		case DELETE_TAG_LIST:
			if (resultCode == RESULT_OK) {
				int idArray[] = data.getIntArrayExtra("int_array");
				ArrayList tagArrayList = tagList.tags;
				int i = 0;
				// Chosen rows are first set to null so that the indexes of later ids stay valid.
				// For example, [A,B,C,D] with ids [1,3] becomes [A,null,C,null] and then [A,C].
				// Removing index 1 directly would shift D to index 2 and make index 3 out of
				// range.
				for (int len = idArray.length; i < len; i++) {
					tagArrayList.set(idArray[i], null);
				}

				// Remove null items from list
				i = 0;
				// After each removal, both i and len step back so the element shifted into slot i
				// is checked next.
				for (int len = tagArrayList.size(); i < len; i++) {
					if (tagArrayList.get(i) == null) {
						len--;
						tagArrayList.remove(i);
						i--;
					}
				}

				tagAdapter.setItems(tagArrayList);
				// The file is saved from whatever list the adapter now holds, so tagList.tags and
				// the adapter share one list.
				tagList.tags = tagAdapter.getItems();
				AttributeCache.save(tagList, new File(App.getTagsDir(), fileName).getPath());
				tagAdapter.notifyDataSetInvalidated();
			}
			break;
		case PASTE_TAGS:
			// The progress bar and busy flag are reset whatever the result code is.
			ProgressBar progressBar = (ProgressBar) findViewById(android.R.id.progress);
			progressBar.setVisibility(View.INVISIBLE);
			busy = false;
			if (resultCode == RESULT_OK) {
				// The file is reloaded only when the paste reports at least one copied tag.
				if (data.getIntExtra("num_of_copied", 0) > 0) {
					tagList = AttributeCache.get(new File(App.getTagsDir(), fileName));
					tagAdapter.setItems(tagList.tags);
				}
				tagAdapter.notifyDataSetChanged();
			}
			break;
		}
		
		clearSelection();
	}
	
	public void onBackPressed()
	{
		if (!busy)
			super.onBackPressed();
	}
	
	/**
	 * selectedPosition is stored before the switch because the EDIT_TAG dialog reads it later in
	 * onPrepareDialog. Copy and move build the same clipboard bundle as the bulk action, but for a
	 * single row.
	 */
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo menuInfo;
		try {
			menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException ex) {
			return false;
		}
		
		selectedPosition = menuInfo.position;
		switch (item.getItemId()) {
		case 9:
		case 10:		
			String idArray[] = { 
					Integer.toString(selectedPosition)
			};
			
			Bundle bundle = new Bundle();
			bundle.putLong("project_id", 0);
			bundle.putString("project_name", fileName);
			bundle.putStringArray("string_array", idArray);
			boolean isMove = item.getItemId() == 10;
			bundle.putBoolean("bool", isMove);
			bundle.putInt("int", 2);
			ExtrasStore.getInstance().setBundle(bundle);
		
			clearSelection();
			break;
		case 4: 
			openValuesEditor(selectedPosition);
			break;
		case 5: 
			showDialog(EDIT_TAG);
			break;
		case 12: 
			deleteTags(selectedPosition);
			break;
		default: break;
		}
		
		return true;
	}
	
	/**
	 * The list adapter is not built here but in onResume. A retained selection set comes back
	 * through getLastNonConfigurationInstance, and the panel is then shown with the delete label.
	 */
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(LayoutIds.tagGallery);
		actionPanel = findViewById(IdRes.selectionPanel);
		CheckBox checkAll = (CheckBox) actionPanel.findViewById(IdRes.selectAllCheckBox);
		selectAllBox = checkAll;
		
		checkAll.setOnClickListener(
				new TagSelectAllListener(this));
		
		Button button = (Button) actionPanel.findViewById(IdRes.actionButton);
		button.setOnClickListener(
				new TagAddListener(this));
		actionButton = button;
		button = (Button) actionPanel.findViewById(IdRes.cancelButton);
		button.setOnClickListener(
				new TagRemoveListener(this));
		
		selectedPositions = (HashSet) getLastNonConfigurationInstance();
		if (selectedPositions != null)
			showSelectionPanel(getString(StringIds.delete));
		
		fileName = getIntent().getStringExtra("string");
		if (fileName == null)
			finish();
		
		setTitle(FileUtils.stripExtension(fileName));
		context = this;
		lastIconPath = "";
		getListView().setOnCreateContextMenuListener(this);
	}
	
	/**
	 * No context menu appears in selection mode. The item ids match those of the options menu: 4
	 * values, 5 edit, 12 delete, 9 copy, 10 move.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		if (!isSelectionMode())
			{
			AdapterView.AdapterContextMenuInfo adapterMenuInfo;
			try {
				adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
			} catch (ClassCastException ex) {
				return;
			}
			
			menu.setHeaderTitle(tagAdapter.getTag(adapterMenuInfo.position).name);
			menu.add(0, 4, 1, StringIds.tagValues);
			menu.add(0, 5, 2, StringIds.editTag);
			menu.add(0, 12, 3, StringIds.delete);
			menu.add(0, 9, 4, StringIds.copy); // Copy
			menu.add(0, 10, 5, StringIds.move); // Move
		}
	}
	
	/**
	 * NEW_TAG and EDIT_TAG share one layout. The dialog is created once per id and refilled by
	 * onPrepareDialog, and the id passed to TagSaveListener tells it which mode to save in. Any
	 * other id yields an empty AlertDialog.
	 */
	protected Dialog onCreateDialog(int id)
	{
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id)
		{
		case NEW_TAG: 
		case EDIT_TAG:
			builder.setTitle(StringIds.tagDialogTitle);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
			LayoutInflater factory = LayoutInflater.from(this);
			final View newTagDialogFactory = factory.inflate(
					LayoutIds.tagDialog, null);
			EditText textField = (EditText) newTagDialogFactory.findViewById(
					IdRes.tagNameEdit);
			final ImageView iconView = (ImageView) newTagDialogFactory.findViewById(
					IdRes.tagIconView);
			Spinner spinnerType = (Spinner) newTagDialogFactory.findViewById(
					IdRes.tagTypeSpinner);
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
					this, 
					android.R.layout.simple_spinner_item, 
					getResources().getStringArray(
							ArrayIds.tagTypes));
			spinnerArrayAdapter.setDropDownViewResource(
					android.R.layout.simple_spinner_dropdown_item);
			spinnerType.setAdapter(spinnerArrayAdapter);
			spinnerType.setPromptId(StringIds.tagTypePrompt);
			spinnerType.setSelection(0);
			spinnerType.setVisibility(View.VISIBLE);
			
			Button chooseIconBtn = (Button) newTagDialogFactory.findViewById(
					IdRes.chooseIconButton);
			chooseIconBtn.setOnClickListener(
					new TagIconClickListener(this, prefs, iconView));
			
			builder.setView(newTagDialogFactory);
			builder.setPositiveButton(
					android.R.string.ok, 
					new TagSaveListener(this, 
						textField, 
						id, 
						spinnerType));
			builder.setNegativeButton(
					android.R.string.cancel, 
					new TagCancelListener(this, 
						textField));
			break;
		}
		
		return builder.create();
	}
	
	/**
	 * Ids 1 add, 12 delete and 14 the clipboard submenu holding 9 copy, 10 move and 11 paste;
	 * onPrepareOptionsMenu looks items up by these ids.
	 */
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuItem menuItem = menu.add(1, 1, 0,StringIds.addTag);
		menuItem.setIcon(android.R.drawable.ic_menu_add);
		menuItem = menu.add(1, 12, 1, StringIds.delete);
		menuItem.setIcon(android.R.drawable.ic_menu_delete);
		SubMenu subMenu = menu.addSubMenu(1, 14, 2, StringIds.clipboardMenu);
		subMenu.setIcon(DrawableRes.tagsMenuIcon);
		subMenu.add(0, 9, 2, StringIds.copy);
		subMenu.add(0, 10, 3, StringIds.move);
		subMenu.add(0, 11, 4, StringIds.paste);
		return true;
	}
	
	/**
	 * Positions past the adapter's count are ignored. In selection mode a click toggles the row:
	 * if add returns false the position was already present and is removed. Select-all shows
	 * checked only when every row is checked.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		if (tagAdapter.getCount() > position) 
		{
			if (isSelectionMode()) {
				HashSet checked = selectedPositions;
				if (!checked.add(position))
					checked.remove(position);

				tagAdapter.notifyDataSetInvalidated();
				int checkedCount = checked.size();
				boolean checkAllEnabled = checkedCount == tagAdapter.getCount();
				selectAllBox.setChecked(checkAllEnabled);
				boolean buttonEnabled = checkedCount > 0 ? true : false;
				actionButton.setEnabled(buttonEnabled);
			} else {
				openValuesEditor(position);
			}
		}
	}
	
	/**
	 * Every choice is recorded in pendingMenuAction. Any id not handled below (12, 9, 10) enters
	 * selection mode; if it is already active, the set and the panel label stay as they were.
	 * Paste marks the screen busy and shows progress until the result returns.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean flag = super.onOptionsItemSelected(item);
		pendingMenuAction = item.getItemId();
		switch (pendingMenuAction)
		{
			default: 
				CharSequence menuTitle = item.getTitle();
				if (selectedPositions == null) 
				{
					selectedPositions = new HashSet();
					tagAdapter.setCheckedPositions(
							selectedPositions);
					tagAdapter.notifyDataSetInvalidated();
					showSelectionPanel(menuTitle);
				}
				break;
				
			case 11: 
				busy = true;
				ProgressBar progressBar = (ProgressBar) findViewById(android.R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
				Intent i = new Intent(this, PasteActivity.class);
				i.putExtra("string", fileName);
				i.putExtra("int", 2);
				startActivityForResult(i, PASTE_TAGS);
				break;
				
			case 14: 
				break;
				
			case 1: 
				showDialog(NEW_TAG);
				break;
		}
	
		return flag;
	}
	
	/**
	 * NEW_TAG shows the last icon saved under "last_icon_tags", decoded and scaled from the tags
	 * directory; if decoding yields null, a bundled raw drawable is used instead. EDIT_TAG loads
	 * the selected tag's name and icon and hides the type spinner.
	 */
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id) {
		case NEW_TAG:
			EditText textField = (EditText) dialog.findViewById(
					IdRes.tagNameEdit);
			textField.setVisibility(View.VISIBLE);
			textField.setText("");

			Spinner spinnerType = (Spinner) dialog.findViewById(
					IdRes.tagTypeSpinner);
			spinnerType.setVisibility(View.VISIBLE);

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
			lastIconPath = prefs.getString(
					"last_icon_tags", "icon");
			ImageView iconView = (ImageView) dialog.findViewById(
					IdRes.tagIconView);

			Bitmap bitmap = null;
			InputStream stream;
			if (!lastIconPath.equals("icon")) {
				String fullPath = new File(
						App.getTagsDir(), 
						lastIconPath).getPath();
				bitmap = ImageUtils.decodeScaled(
						fullPath, 200, 40);
			}

			if (bitmap == null) {
				stream = App.openRawResource2(
						DrawableRes.defaultIcon);
				bitmap = BitmapFactory.decodeStream(stream);
				FileUtils.closeQuietly(stream);
			}
			
			iconView.setImageBitmap(bitmap);
			App.toggleKeyboard(this);
			break;
			
		case EDIT_TAG:
			textField = (EditText) dialog.findViewById(
					IdRes.tagNameEdit);
			textField.setVisibility(View.VISIBLE);
			textField.setText(((TagInfo) tagList.tags.get(selectedPosition)).name);

			spinnerType = (Spinner) dialog.findViewById(
					IdRes.tagTypeSpinner);
			spinnerType.setVisibility(View.GONE);
			
			iconView = (ImageView) dialog.findViewById(
					IdRes.tagIconView);
			Bitmap iconBitmap = null;
			lastIconPath = ((TagInfo) tagList.tags.get(selectedPosition)).iconPath;
			if (!lastIconPath.equals("icon")) {
				String fullPath = new File(
						App.getTagsDir(), lastIconPath).getPath();
				iconBitmap = ImageUtils.decodeScaled(
						fullPath, 200, 40);
			}
			if (iconBitmap == null) {
				stream = App.openRawResource2(
						DrawableRes.editDefaultIcon);
				iconBitmap = BitmapFactory.decodeStream(stream);
				FileUtils.closeQuietly(stream);
			}
			iconView.setImageBitmap(iconBitmap);
			App.toggleKeyboard(this);
			break;
		}
	}
	
	/**
	 * Returning false in selection mode, or before onResume has built the adapter, keeps the menu
	 * from showing. Adding is allowed below 10 tags, and the clipboard submenu is disabled when
	 * there are no tags and the clipboard holds no tags ("int" 2).
	 */
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean result;
		if (!isSelectionMode() && tagAdapter != null) {
			boolean hasTags = tagAdapter.getCount() > 0;
			menu.findItem(1).setEnabled(tagAdapter.getCount() < 10);
			menu.findItem(12).setEnabled(hasTags);
			ExtrasStore extrasStore = ExtrasStore.getInstance();
			Bundle bundle = extrasStore.getBundle();
			boolean isTagsOnClip = false;
			if (bundle != null)
				isTagsOnClip = bundle.getInt("int") == 2;
			if (!hasTags && !isTagsOnClip) {
				menu.findItem(14).setEnabled(false);
			} else {
				menu.findItem(14).setEnabled(true);
				menu.findItem(9).setEnabled(hasTags);
				menu.findItem(10).setEnabled(hasTags);
				menu.findItem(11).setEnabled(isTagsOnClip);
			}
			result = true;
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * Reloads the file and builds a new adapter on every resume. A missing file closes the screen,
	 * and a null tag list is replaced by an empty one and saved at once.
	 */
	public void onResume()
	{
		super.onResume();
		File tagFile = new File(
				App.getTagsDir(), 
				fileName);
		tagList = AttributeCache.get(tagFile);
		if (tagList == null) {
			finish();
			return;
		}
		ArrayList tagsArrayList;
		if (tagList.tags != null) {
			tagsArrayList = tagList.tags;
		} else {
			tagsArrayList = new ArrayList();
			tagList.tags = tagsArrayList;
			AttributeCache.save(
					tagList, 
					tagFile.getPath());
		}
		
		tagAdapter = new TagListAdapter(this, tagsArrayList);
		setListAdapter(tagAdapter);
	}
	
	/**
	 * Request codes for startActivityForResult, told apart in onActivityResult.
	 */
	private static final int DELETE_TAG_LIST = 6;
	private static final int PASTE_TAGS = 7;
	/**
	 * Dialog ids used by showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int NEW_TAG = 0;
	private static final int EDIT_TAG = 1;
}
