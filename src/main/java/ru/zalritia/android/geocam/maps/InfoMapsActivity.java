/*
 * Shows a dialog with the details of one map file: its title, author, dates, image size, scale,
 * tile folder and a per-level list of tile sizes. onCreate looks up the map's MapInfo by the file
 * name in the "string" extra and, if found, creates a one-count latch and starts LoadInfoThread.
 * listLevels finds which level folders exist, and computeSizes turns them into pairs of byte total
 * and tile count. createInfoDialog takes both lists, fills the layout and hands them to
 * MapsListAdapter. listLevels and computeSizes read the info field, so they need onCreate to have
 * set it first.
 */
package ru.zalritia.android.geocam.maps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import org.maps.MapInfo;
import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.ViewIds;

public class InfoMapsActivity extends Activity {
	/**
	 * Set in onCreate from MapInfoCache; listLevels and computeSizes dereference it without a null
	 * check.
	 */
	MapInfo info;
	ProgressDialog progressDialog;
	/**
	 * Created with a count of one only when the map's info was found; otherwise it stays null.
	 */
	CountDownLatch latch;

	/**
	 * levels holds level folder names; levelSizes is the flat list of Double pairs in the layout
	 * computeSizes builds, two entries per level.
	 */
	final Dialog createInfoDialog(MapInfo mapInfo, final ArrayList levels,
			final ArrayList levelSizes) {
		final ScrollView theDialogBox = (ScrollView) ((LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.mapInfoDialog, null);
		((TextView) theDialogBox.findViewById(ViewIds.titleText)).setText(mapInfo.title);
		((TextView) theDialogBox.findViewById(ViewIds.numberText)).setText(mapInfo.description);
		((TextView) theDialogBox.findViewById(ViewIds.folderText)).setText(mapInfo.author);

		// The stored timestamp separates date and time with "T"; swapping it for a space makes it
		// fit the pattern below, and if parsing still fails the spaced text is shown unchanged.
		String s = mapInfo.creationDate.replace("T", " ");
		SimpleDateFormat simpledateformat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = simpledateformat.parse(s);
		} catch (ParseException e) {
		}
		// A parsed date is shown in the device's short date and time style; on a parse failure
		// date stays null and the raw text is used.
		String created = date != null ? DateFormat.getDateTimeInstance(
				DateFormat.SHORT, DateFormat.SHORT).format(date) : s;
		((TextView) theDialogBox.findViewById(ViewIds.creationDateText)).setText(created);

		// Same parse-or-raw handling as the creation date, applied to the modification date.
		SimpleDateFormat modifiedFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String modifiedRaw = mapInfo.modificationDate.replace("T", " ");
		Date modifiedDate = null;
		try {
			modifiedDate = modifiedFormat.parse(modifiedRaw);
		} catch (ParseException e) {
		}
		String modified = modifiedDate != null ? DateFormat.getDateTimeInstance(
				DateFormat.SHORT, DateFormat.SHORT).format(modifiedDate) : modifiedRaw;
		((TextView) theDialogBox.findViewById(ViewIds.modificationDateText)).setText(modified);

		// Same handling again for the date the map was last viewed.
		SimpleDateFormat viewedFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String viewedRaw = mapInfo.viewDate.replace("T", " ");
		Date viewedDate = null;
		try {
			viewedDate = viewedFormat.parse(viewedRaw);
		} catch (ParseException e) {
		}
		String viewed = viewedDate != null ? DateFormat.getDateTimeInstance(
				DateFormat.SHORT, DateFormat.SHORT).format(viewedDate) : viewedRaw;
		((TextView) theDialogBox.findViewById(ViewIds.viewDateText)).setText(viewed);

		// A tileDir without a slash is taken as relative to basePath, so basePath "maps" and
		// tileDir "city" give "maps/city"; a tileDir with a slash is used as given.
		boolean noSlash = !mapInfo.tileDir.contains("/");
		String dirPath;
		if (noSlash)
			dirPath = (new StringBuilder(String.valueOf(mapInfo.basePath))).append("/")
					.append(mapInfo.tileDir).toString();
		else
			dirPath = mapInfo.tileDir;
		File file = new File(dirPath);
		int tileCount = 0;
		double d = 0.0D;
		// The totals are the sums of the level rows: bytes at 2*i, tile count at 2*i+1.
		for (int n = 0; n + 1 < levelSizes.size(); n += 2) {
			d += ((Double) levelSizes.get(n)).doubleValue();
			tileCount += ((Double) levelSizes.get(n + 1)).intValue();
		}
		((TextView) theDialogBox.findViewById(ViewIds.sizeText)).setText(String
				.format("%.2f %s", new Object[] { Double.valueOf(d / 1024D),
						getString(StringIds.kilobytes) }));
		((TextView) theDialogBox.findViewById(ViewIds.tileCountText)).setText(Integer
				.toString(tileCount));
		TextView imageSizeView = (TextView) theDialogBox.findViewById(ViewIds.imageSizeText);
		String widthText = String.valueOf(mapInfo.width);
		imageSizeView.setText((new StringBuilder(widthText)).append("x")
				.append(mapInfo.height).toString());
		((TextView) theDialogBox.findViewById(ViewIds.scaleText)).setText(Integer
				.toString(mapInfo.scale[0]));
		((TextView) theDialogBox.findViewById(ViewIds.dpiText)).setText(Integer
				.toString(mapInfo.scale[1]));
		((TextView) theDialogBox.findViewById(ViewIds.unitsText)).setText(mapInfo.units);
		TextView altitudeView = (TextView) theDialogBox.findViewById(ViewIds.altitudeText);
		String altitudeText = String.valueOf(mapInfo.altitude);
		altitudeView.setText((new StringBuilder(altitudeText)).append(
				getString(StringIds.altitudeUnit)).toString());
		((TextView) theDialogBox.findViewById(ViewIds.tileDirText)).setText(mapInfo.tileDir);
		ListView listview = (ListView) theDialogBox.findViewById(ViewIds.levelList);
		Context context = App.getContext();
		int maxLevel = mapInfo.levelCount;
		double originX = mapInfo.origin[0];
		double originY = mapInfo.origin[1];
		int width = mapInfo.width;
		int height = mapInfo.height;
		boolean flat = mapInfo.flat;
		int levelOffset = mapInfo.levelOffset;

		// The adapter gets the same levels and levelSizes lists whose totals were just summed, so
		// the per-row figures add up to the totals shown above.
		listview.setAdapter(new MapsListAdapter(context, originX, originY, file, width, height,
				flat, levels, levelSizes, levelOffset));

		// Has to come after setAdapter, because it reads the adapter back from the list; with no
		// adapter it changes nothing.
		measureListHeight(listview);
		// OK and cancel both route through listeners holding this activity, so either way of
		// closing reaches it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(StringIds.mapInfo).setIcon(android.R.drawable.ic_dialog_info)
				.setView(theDialogBox)
				.setPositiveButton(android.R.string.ok, new InfoCloseListener(this))
				.setOnCancelListener(new InfoCancelListener(this));
		return builder.create();
	}

	// Sizes the list to show all rows, since it sits inside a ScrollView
	private static void measureListHeight(ListView listview) {
		// The cast assumes the list was given a MapsListAdapter, as createInfoDialog does.
		MapsListAdapter listAdapter = (MapsListAdapter) listview.getAdapter();
		if (listAdapter != null) {
			// the list is not laid out yet (its width is 0): the rows are measured at the screen's width
			int width = listview.getResources().getDisplayMetrics().widthPixels;
			int totalHeight = 0;
			// 0x80000000 is MeasureSpec.AT_MOST, so rows wrap no wider than the screen; the height
			// spec 0 is UNSPECIFIED, letting each row take its full height.
			int widthSpec = View.MeasureSpec.makeMeasureSpec(
					width, 0x80000000);
			for (int i = 0; i < listAdapter.getCount(); i++) {
				// Passing null as the recycled view makes the adapter build a fresh row for each
				// measurement.
				View view = listAdapter.getView(i, null, listview);
				view.measure(widthSpec, 0);
				totalHeight += view.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listview
					.getLayoutParams();
			// Row heights plus one divider between each pair of rows, e.g. three rows of 40 px
			// with 1 px dividers give 120 + 2 = 122.
			params.height = totalHeight
					+ (listview.getDividerHeight() * (listAdapter.getCount() - 1));
			listview.setLayoutParams(params);
			listview.requestLayout();
		}
	}

	// Names of the level folders that exist in the map's tile folder
	static ArrayList listLevels(InfoMapsActivity activity) {
		int i = 0;
		ArrayList list = new ArrayList();
		String dirPath;
		if (!activity.info.tileDir.contains("/"))
			dirPath = (new StringBuilder(String.valueOf(activity.info.basePath)))
					.append("/").append(activity.info.tileDir).toString();
		else
			dirPath = activity.info.tileDir;
		// Runs levelCount + 1 times, i from 0 to levelCount inclusive; levels whose folder is
		// missing are skipped, and the rest stay in ascending order.
		for (; i < activity.info.levelCount + 1; i++) {
			// Non-flat maps name level folders from levelOffset up, so offset 10 and levelCount 2
			// check "10", "11" and "12"; flat maps check "0" to levelCount.
			if (!activity.info.flat) {
				if (new File(dirPath, Integer.toString(activity.info.levelOffset + i)).exists())
					list.add(Integer.toString(activity.info.levelOffset + i));
			} else if (new File(dirPath, Integer.toString(i)).exists()) {
				list.add(Integer.toString(i));
			}
		}
		return list;
	}

	/**
	 * Returns two Doubles per entry of list, in list order: total bytes, then tile count. A
	 * missing folder adds 0.0 and 0.0, so the pairing stays aligned with list.
	 */
	public final ArrayList computeSizes(ArrayList list) {
		ArrayList arraylist = new ArrayList();
		String dirPath;
		boolean doesNotContainSlash = !info.tileDir.contains("/");
		if (doesNotContainSlash)
			dirPath = (new StringBuilder(String.valueOf(info.basePath))).append("/")
					.append(info.tileDir).toString();
		else
			dirPath = info.tileDir;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			File file = new File(dirPath, (String) list.get(i));
			double tiles = 0.0D;
			double totalSize = 0.0D;
			// In a flat map the level folder holds the tile files directly, and every entry counts
			// as a tile.
			if (info.flat) {
				if (file.exists()) {
					String fileList[] = file.list();
					// File.list returns null when the path is not a directory or cannot be read;
					// that level then counts as empty.
					if (fileList != null) {
						tiles = fileList.length;
						int count = fileList.length;
						for (int n = 0; n < count; n++) {
							File tile = new File(file, fileList[n]);
							totalSize += tile.length();
						}

					}
				}
			} else {
				// In a non-flat map the level folder holds subfolders, and the tiles are one level
				// further down.
				if (file.exists()) {
					String fileList[] = file.list();
					if (fileList != null) {
						int count = fileList.length;
						for (int n = 0; n < count; n++) {
							File subDir = new File(file, fileList[n]);
							String tileNames[] = subDir.list();
							if (tileNames != null) {
								// Only entries inside the subfolders are counted; a plain file
								// directly in the level folder lists as null and adds nothing.
								tiles += tileNames.length;
								int tileCount = tileNames.length;
								for (int t = 0; t < tileCount; t++) {
									File tile = new File(subDir, tileNames[t]);
									totalSize += tile.length();
								}

							}
						}

					}
				}
			}
			arraylist.add(Double.valueOf(totalSize));
			arraylist.add(Double.valueOf(tiles));
		}
		return arraylist;
	}

	protected void onCreate(Bundle bundle) {
		String fileName = null;
		super.onCreate(bundle);
		Intent intent = getIntent();
		// The map file name arrives in the "string" extra; with no intent or no extra the activity
		// finishes at once.
		if (intent != null)
			fileName = intent.getStringExtra("string");
		if (fileName != null) {
			info = MapInfoCache.getInfo(new File(App.getSmapDir(), fileName));
			// If the cache has no info for the file, no latch or loader thread is created and the
			// activity stays open without a dialog.
			if (info != null) {
				latch = new CountDownLatch(1);
		        (new LoadInfoThread(this)).start();
			}
		} else {
			finish();
		}
	}
}
