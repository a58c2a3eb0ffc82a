/*
 * Robolectric tests that drive the tag screens as a user does, through menu items, context items,
 * list clicks and dialog buttons. They then read the group files back from the tags folder to
 * check what was stored. The static helpers chain into makeBirds, which builds one group with two
 * tags of two values each, and most tests start from it. Screens reached by startActivityForResult
 * are built by hand, and their result is passed back with receiveResult.
 */
package ru.zalritia.android.geocam.attribute;

import static ru.zalritia.android.geocam.ProjectGalleryTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.DeleteDialog;
import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.GeoPhotoManager;
import ru.zalritia.android.geocam.InfoActivity;
import ru.zalritia.android.geocam.IdRes;
import ru.zalritia.android.geocam.OpenJsonFileActivity;
import ru.zalritia.android.geocam.PlatformDialogs;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.ProjectGallery;
import ru.zalritia.android.geocam.ProjectGalleryTest;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.TabsPager;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.project.ExtrasStore;
import ru.zalritia.android.geocam.project.PasteActivity;
import ru.zalritia.android.geocam.storage.GroupFiles;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = PlatformDialogs.class)
public class TagScreensTest {

	@Before
	public void emptyTags() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// The tags folder is deleted and recreated, and the attribute cache and extras store are
		// cleared. This way each test starts with no groups even if an earlier test left files.
		FileUtils.deleteTree(new File(App.getTagsDir()));
		new File(App.getTagsDir()).mkdirs();
		AttributeCache.clear();
		ExtrasStore.getInstance().clear();
		// The default project's group link is reset to empty, undoing what linkFirstGroup stores.
		ru.zalritia.android.geocam.storage.ProjectFiles.setProjectGroup(
				ProjectFiles.getProjectDataFile(ProjectFiles.getProjectDir("default")), "");
	}

	/**
	 * The latest dialog shown by any activity; the helpers assume it is the one just opened.
	 */
	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void ok() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the click runs what the button posted to the main thread before the caller
		// continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void context(Activity activity, int id, final int position) {
		// A menu item whose menu info reports the given list position as both position and id, as
		// if the row at that position had been long-pressed.
		activity.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		});
	}

	/** Answers DeleteDialog's confirm as the user does and hands its result back. */
	static void confirmDelete(Activity activity) {
		// DeleteDialog is started for a result. It is built from that intent and confirmed, and
		// its result code and intent are fed back to the asking activity.
		Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(DeleteDialog.class.getName(), ask.getComponent().getClassName());
		DeleteDialog confirm = Robolectric.buildActivity(DeleteDialog.class, ask).setup().get();
		ok();
		shadowOf(activity).receiveResult(ask, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
	}

	static TagFileData read(String name) {
		return GroupFiles.readGroup(new File(App.getTagsDir(), name));
	}

	/** The screen of one tab of the tabs screen (the camera's projects button opens it), by its title. */
	static Intent tab(int title) {
		// A new pager is built on each call; only the content intent of the tab whose tag equals
		// the localized title is returned.
		TabsPager pager = Robolectric.buildActivity(TabsPager.class).setup().get();
		TabHost.TabSpec spec = shadowOf(pager.getTabHost()).getSpecByTag(pager.getString(title));
		return shadowOf(spec).getContentAsIntent();
	}

	static GroupTagsGalleryTab newGroup(String name) {
		GroupTagsGalleryTab groups = Robolectric.buildActivity(GroupTagsGalleryTab.class, tab(StringIds.tags)).setup().get();
		// The dialog that menu item 1 opens takes the group name, and the group file is named
		// after it, as makeBirds checks.
		shadowOf(groups).clickMenuItem(1);
		((EditText) dialog().findViewById(ViewIds.nameEdit)).setText(name);
		ok();
		return groups;
	}

	static TagGallery tags(String file) {
		return Robolectric.buildActivity(TagGallery.class, new Intent().putExtra("string", file)).setup().get();
	}

	static void addTag(TagGallery tags, String name, int type) {
		// type is a spinner position, and it is stored as the tag's labelIndex, as the first test
		// checks.
		shadowOf(tags).clickMenuItem(1);
		((EditText) dialog().findViewById(IdRes.tagNameEdit)).setText(name);
		((Spinner) dialog().findViewById(IdRes.tagTypeSpinner)).setSelection(type);
		ok();
	}

	static ValuesTagGallery values(Intent open) {
		return Robolectric.buildActivity(ValuesTagGallery.class, open).setup().get();
	}

	static void addValue(ValuesTagGallery values, String value, int bool, String description) {
		shadowOf(values).clickMenuItem(1);
		// A null value means there is no text to enter: bool picks a spinner position instead, and
		// 1 then 0 store the values "1" and "0".
		if (value != null)
			((EditText) dialog().findViewById(ViewIds.valueEdit)).setText(value);
		else
			((Spinner) dialog().findViewById(ViewIds.typeSpinner)).setSelection(bool);
		((EditText) dialog().findViewById(ViewIds.descriptionEdit)).setText(description);
		ok();
	}

	/** A group "Birds" with a yes/no tag "seen" (2 values) and a text tag "kind" (2 values). */
	static void makeBirds() {
		GroupTagsGalleryTab groups = newGroup("Birds");
		assertEquals(1, groups.getListAdapter().getCount());
		// Clicking the new group starts TagGallery with the file name in the string extra; the
		// same screen is then built by name.
		groups.getListView().performItemClick(null, 0, 0);
		Intent open = shadowOf(groups).getNextStartedActivity();
		assertEquals("Birds.gtag", open.getStringExtra("string"));

		TagGallery tags = tags("Birds.gtag");
		addTag(tags, "seen", 0);
		addTag(tags, "kind", 3);
		tags.getListView().performItemClick(null, 0, 0);
		ValuesTagGallery seen = values(shadowOf(tags).getNextStartedActivity());
		addValue(seen, null, 1, "seen it");
		addValue(seen, null, 0, "missed");
		tags.getListView().performItemClick(null, 1, 1);
		ValuesTagGallery kind = values(shadowOf(tags).getNextStartedActivity());
		addValue(kind, "sparrow", 0, "");
		addValue(kind, "crow", 0, "");
	}

	@Test
	public void aGroupKeepsItsTagsAndValuesAndEditsInItsFile() {
		makeBirds();
		TagFileData group = read("Birds.gtag");
		assertEquals("Birds", group.label);
		assertEquals(2, group.tags.size());
		TagInfo seen = group.tags.get(0), kind = group.tags.get(1);
		assertEquals("seen", seen.name);
		assertEquals(0, seen.labelIndex);
		// The yes/no values keep the spinner choices as "1" and "0", and ids hold the descriptions
		// in the same order.
		assertArrayEquals(new String[] {"1", "0"}, seen.values);
		assertArrayEquals(new String[] {"seen it", "missed"}, seen.ids);
		assertEquals("kind", kind.name);
		assertEquals(3, kind.labelIndex);
		assertArrayEquals(new String[] {"sparrow", "crow"}, kind.values);

		// values: edit one, make one the default, delete one (its description goes with it)
		Intent open = new Intent().putExtra("string", "Birds.gtag").putExtra("int", 1);
		// The int extra picks the tag by its index in the group, here 1 for kind.
		ValuesTagGallery kinds = values(open);
		context(kinds, 5, 1);
		((EditText) dialog().findViewById(ViewIds.valueEdit)).setText("raven");
		ok();
		context(kinds, 15, 1);
		assertArrayEquals(new String[] {"sparrow", "raven"}, read("Birds.gtag").tags.get(1).values);
		assertEquals(1, read("Birds.gtag").tags.get(1).sortIndex);

		ValuesTagGallery seens = values(new Intent().putExtra("string", "Birds.gtag").putExtra("int", 0));
		context(seens, 12, 0);
		confirmDelete(seens);
		seen = read("Birds.gtag").tags.get(0);
		// Removing position 0 drops both "1" and its description, leaving a single pair at index
		// 0.
		assertArrayEquals(new String[] {"0"}, seen.values);
		assertArrayEquals(new String[] {"missed"}, seen.ids);

		// tags: rename one, delete the other
		TagGallery tags = tags("Birds.gtag");
		context(tags, 5, 1);
		((EditText) dialog().findViewById(IdRes.tagNameEdit)).setText("species");
		ok();
		// After the rename, the tag at position 0 is still seen, so seen is the one deleted.
		context(tags, 12, 0);
		confirmDelete(tags);
		group = read("Birds.gtag");
		assertEquals(1, group.tags.size());
		assertEquals("species", group.tags.get(0).name);
		assertArrayEquals(new String[] {"sparrow", "raven"}, group.tags.get(0).values);
	}

	@Test
	public void deletingAValueAboveTheDefaultKeepsTheDefault() {
		makeBirds();
		ValuesTagGallery kinds = values(new Intent().putExtra("string", "Birds.gtag").putExtra("int", 1));
		addValue(kinds, "raven", 0, "");
		// The values are sparrow, crow and raven; crow at position 1 is marked, then sparrow at
		// position 0 is removed.
		context(kinds, 15, 1);
		context(kinds, 12, 0);
		confirmDelete(kinds);
		TagInfo kind = read("Birds.gtag").tags.get(1);
		assertArrayEquals(new String[] {"crow", "raven"}, kind.values);
		// sortIndex drops from 1 to 0, so it still names crow after the list shifts up by one.
		assertEquals(0, kind.sortIndex);
	}

	/** Projects tab: long press on the default project, its tag group entry, the first group; back to the list. */
	static ProjectGallery linkFirstGroup() throws Exception {
		ActivityController<ProjectGallery> back = Robolectric.buildActivity(ProjectGallery.class, tab(StringIds.projects)).setup();
		ProjectGallery projects = back.get();
		// The adapter may be set after setup returns, so waitFor polls until a row exists.
		waitFor(() -> projects.getListAdapter() != null && projects.getListAdapter().getCount() > 0);
		ListView list = projects.getListView();
		// Calls the long-click listener directly for row 0 with that row's adapter id, then picks
		// the tag group entry from the menu it shows.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getAdapter().getItemId(0));
		ProjectGalleryTest.choose(StringIds.tag_group);
		Intent pick = shadowOf(projects).getNextStartedActivity();
		// The project screen is paused and stopped while the group picker runs, then restarted
		// after the picker finishes, as the platform does when one activity covers another.
		back.pause().stop();
		GroupTagsGalleryTab groups = Robolectric.buildActivity(GroupTagsGalleryTab.class, pick).setup().get();
		groups.getListView().performItemClick(null, 0, 0);
		// Picking a group ends the picker rather than opening the group.
		assertTrue(groups.isFinishing());
		back.restart().start().resume();
		return projects;
	}

	@Test
	public void pickingAGroupLinksItToTheProject() throws Exception {
		makeBirds();
		ProjectGallery projects = linkFirstGroup();
		assertEquals("Birds", ProjectFiles.loadProject(ProjectFiles.getProjectDir("default")).tagName);
		ListView list = projects.getListView();
		// The row's description shows the linked group once the list has reloaded after the
		// restart.
		waitFor(() -> "Birds".equals(((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(ViewIds.description)).getText().toString()));
	}

	@Test
	public void aTagCopiedToTheClipboardIsPastedIntoAnotherGroup() throws Exception {
		makeBirds();
		newGroup("Trees");
		// Context item 9 on row 1 of Birds, which is kind; the later asserts show kind copied and
		// Birds still holding both tags.
		context(tags("Birds.gtag"), 9, 1);

		TagGallery trees = tags("Trees.gtag");
		shadowOf(trees).clickMenuItem(11);
		Intent paste = shadowOf(trees).getNextStartedActivityForResult().intent;
		assertEquals(PasteActivity.class.getName(), paste.getComponent().getClassName());
		PasteActivity activity = Robolectric.buildActivity(PasteActivity.class, paste).setup().get();
		// The paste runs after setup returns, so the test polls until PasteActivity finishes and
		// then hands its result to the Trees screen.
		waitFor(() -> activity.isFinishing());
		shadowOf(trees).receiveResult(paste, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());

		TagFileData group = read("Trees.gtag");
		assertEquals(1, group.tags.size());
		assertEquals("kind", group.tags.get(0).name);
		assertArrayEquals(new String[] {"sparrow", "crow"}, group.tags.get(0).values);
		assertEquals(1, trees.getListAdapter().getCount());
		assertEquals(2, read("Birds.gtag").tags.size());
	}

	@Test
	public void cutTagsOverwriteTheSameNamedTagsOneByOne() throws Exception {
		makeBirds();
		TagGallery birds = tags("Birds.gtag");
		// Birds then holds seen, kind and size, while Trees holds kind and size, so two of the
		// three names clash.
		addTag(birds, "size", 0);
		newGroup("Trees");
		TagGallery trees = tags("Trees.gtag");
		addTag(trees, "kind", 3);
		addTag(trees, "size", 0);

		// cut all three: "seen" moves at once, "kind" and "size" are asked about one by one
		shadowOf(birds).clickMenuItem(10);
		// After menu item 10, clicking rows 0 to 2 marks all three tags before the action button
		// is pressed.
		for (int i = 0; i < 3; i++)
			birds.getListView().performItemClick(null, i, i);
		birds.findViewById(IdRes.actionButton).performClick();
		shadowOf(trees).clickMenuItem(11);
		PasteActivity activity = Robolectric.buildActivity(PasteActivity.class,
				shadowOf(trees).getNextStartedActivityForResult().intent).setup().get();
		waitFor(() -> dialog() != null && dialog().isShowing());
		// The first clash asked about is kind; each ok answers one question, and the next dialog
		// is awaited.
		assertTrue(shadowOf(dialog()).getTitle().toString().endsWith("kind"));
		ok();
		waitFor(() -> dialog().isShowing());
		ok();
		waitFor(() -> activity.isFinishing());

		assertEquals(0, read("Birds.gtag").tags.size());
		TagFileData group = read("Trees.gtag");
		assertEquals(3, group.tags.size());
		// kind keeps its place at 0 but now carries Birds' values, size stays at 1, and seen,
		// which had no clash, is appended at 2.
		assertArrayEquals(new String[] {"sparrow", "crow"}, group.tags.get(0).values);
		assertEquals("size", group.tags.get(1).name);
		assertEquals("seen", group.tags.get(2).name);
	}

	@Test
	public void aSharedGroupFileLandsInTheTagsFolderOnce() throws Exception {
		makeBirds();
		File shared = new File(Environment.getExternalStorageDirectory(), "Download/Birds.gtag");
		shared.getParentFile().mkdirs();
		FileUtils.copyFile(new File(App.getTagsDir(), "Birds.gtag"), shared);

		Activity opener = Robolectric.buildActivity(OpenJsonFileActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(shared))).setup().get();
		Intent show = shadowOf(opener).getNextStartedActivity();
		assertEquals(GroupTagsGalleryTab.class.getName(), show.getComponent().getClassName());
		GroupTagsGalleryTab groups = Robolectric.buildActivity(GroupTagsGalleryTab.class, show).setup().get();
		// A file with the same name is already in the folder, so the copy is stored as Birds
		// 1.gtag.
		assertTrue(new File(App.getTagsDir(), "Birds 1.gtag").exists());
		assertEquals(2, groups.getListAdapter().getCount());

		// the file already in the tags folder is shown, not copied again
		Uri inPlace = Uri.fromFile(new File(App.getTagsDir(), "Birds.gtag"));
		// The same screen opened directly on a file inside the tags folder adds no file: the
		// folder still lists two.
		Robolectric.buildActivity(GroupTagsGalleryTab.class, new Intent(Intent.ACTION_VIEW, inPlace)).setup();
		assertEquals(2, new File(App.getTagsDir()).list().length);
	}
	@Test
	public void aValuePickedInThePhotoInfoIsSavedWithThePhoto() throws Exception {
		makeBirds();
		linkFirstGroup();
		File file = new File(ProjectFiles.getGeophotosDirByName("default"), "B1.jpg");
		file.getParentFile().mkdirs();
		// An encoded 64x48 JPEG gives writePhoto an image file to store its data in.
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		GeoPhoto photo = new GeoPhoto();
		photo.name = "B1.jpg";
		photo.path = file.getPath();
		photo.dateTime = "2024:05:17 10:20:30";
		photo.lat = 55.75;
		photo.lon = 37.61;
		assertTrue(GeoPhotoManager.writePhoto(photo));

		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, new Intent()
				.putExtra("string", file.getPath()).putExtra("project_name", "default")).setup().get();
		// InfoActivity shows its parameters in a dialog; row 0 is the linked group's first tag,
		// seen.
		ListView params = (ListView) dialog().findViewById(IdRes.params_list);
		params.performItemClick(null, 0, 0);
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		ValuesTagGallery values = values(pick);
		// Row 0 of seen's values is "1" with the description "seen it", which the photo should now
		// carry.
		values.getListView().performItemClick(null, 0, 0);
		assertTrue(values.isFinishing());
		shadowOf(info).receiveResult(pick, shadowOf(values).getResultCode(), shadowOf(values).getResultIntent());

		// read back from the file itself (a copy, so no cached photo answers)
		File copy = new File(file.getParentFile(), "B1 copy.jpg");
		FileUtils.copyFile(file, copy);
		GeoPhoto saved = GeoPhotoManager.loadPhotoByPath(copy.getPath(), true);
		// The newest geoobject description sits in the last filled slot, index countGeoobjects -
		// 1. It starts with the value and its description joined by a colon.
		assertTrue(saved.descGeoobject[saved.countGeoobjects - 1], saved.descGeoobject[saved.countGeoobjects - 1].startsWith("1:seen it"));
	}
}
