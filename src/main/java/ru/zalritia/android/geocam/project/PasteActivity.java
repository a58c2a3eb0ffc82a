/*
 * Pastes a cut or copied set of items into a project and takes the user through name conflicts one
 * item at a time. onCreate reads the target project and the clipboard contents from the
 * ExtrasStore bundle, and the source from the launch extras, then starts a PasteFilesThread.
 * showConfirmDialog and showCopyDialog take a non-empty pending list, and each dialog button acts
 * on its head item: it starts a copy thread, moves on to the next item, or stops. Back, Cancel and
 * an exhausted list all end through finishWithResult, which returns RESULT_OK with the project and
 * the copy and delete counts.
 */
package ru.zalritia.android.geocam.project;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.IdRes;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.attribute.AttributeCache;
import ru.zalritia.android.geocam.attribute.TagInfo;

public class PasteActivity extends Activity implements DialogInterface.OnClickListener {
	String extraString;
	private long originalProjectId;
	private long projectId;
	String projectName;
	String[] stringArray;
	/**
	 * Read from the store's "bool" key. When true, the dialog titles use the cut wording and the
	 * store is cleared after reading.
	 */
	boolean savedFlag;
	/**
	 * Read from the store's "int" key. When it is 2, every removal from pendingItems also removes
	 * the head of projectIds.
	 */
	int savedInt;
	/**
	 * Reported back to the caller as num_of_copied, and numDeleted as num_of_deleted.
	 */
	int numCopied;
	int numDeleted;
	ArrayList<Integer> projectIds;
	
	@Override
	public void onBackPressed() {
		// Back returns RESULT_OK with the current counts rather than cancelling, so work already
		// done is still reported.
		finishWithResult();
	}
	
	/**
	 * Linear search that returns the index of the first TagInfo whose name equals name, or -1.
	 * Setting i to size ends the loop at the first hit, so names [a, b, a] searched for "a" give
	 * 0.
	 */
	protected static int findIndexByName(ArrayList<TagInfo> cache, String name) {
		final int size = cache.size();
		int result = -1; 
		for (int i = 0; i < size; i++) {
			final TagInfo ti = cache.get(i);
			if (ti.name.equals(name)) {
				result = i;
				i = size;
			}
		}
		return result;
	}
	
	protected final void finishWithResult() {
		Intent data = new Intent();
		data.putExtra("project_id", projectId);
		data.putExtra("project_name", projectName);
		data.putExtra("string_array", stringArray);
		data.putExtra("num_of_copied", numCopied);
		data.putExtra("num_of_deleted", numDeleted);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
	
	/**
	 * Conflicting items awaiting a decision. The head at index 0 is the one shown in the current
	 * dialog.
	 */
	ArrayList<String> pendingItems; 
	
	protected final void showConfirmDialog(ArrayList<String> pending) {
		pendingItems = pending;
		Dialog dialog = createConfirmDialog(pending);
		dialog.show();
	}
	
	private Dialog createConfirmDialog(ArrayList<String> pending) {
		String msgFmt = getString((savedFlag) ? StringIds.paste_title_cut : StringIds.paste_title_copy);
		// The title is the cut or copy prefix joined to the head item by plain concatenation.
		// pending must be non-empty or get(0) throws.
		String msg = msgFmt + pending.get(0);
		
		String msg2 = getString(StringIds.file_conflict_message);
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(LayoutIds.paste_conflict_dialog, null);
		
		TextView content = (TextView) layout.findViewById(IdRes.dialog_message);
		content.setText(msg2);
		LinearLayout extra = (LinearLayout) layout.findViewById(IdRes.remaining_layout);
		// Counts the items after the current one: 4 pending shows 3 remaining. With only one
		// pending, the remaining row is hidden.
		int n = pending.size() - 1;
		if (n > 0) {
			msgFmt = getString(StringIds.remaining_count, n);
			content = (TextView) extra.findViewById(IdRes.remaining_text);
			content.setText(msgFmt);						
		} else {
			extra.setVisibility(View.GONE);
		}
		
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb .setTitle(msg)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setView(layout)
			.setPositiveButton(StringIds.overwrite, this)
			.setNeutralButton(StringIds.skip, this)
			.setNegativeButton(android.R.string.cancel, this)
			.setOnCancelListener(new PasteProgressCancelListener(this));
		return adb.create();
	}
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		AlertDialog ad = (AlertDialog) dialog;
		CheckBox all = (CheckBox) ad.findViewById(IdRes.apply_to_all);
		// apply_to_all decides whether the button covers only the head item or every item left.
		boolean allChecked = all.isChecked();
		switch (which) {
		case Dialog.BUTTON_POSITIVE:
			if (allChecked) {
				// Overwrite with apply_to_all checked hands the whole remaining list to one batch
				// thread.
				new PasteBatchThread(this, pendingItems).start();
			} else {
				// pendingItems and projectIds (made for tags only) are removed from in step, so
				// their entries must stay paired by index.
				String first = pendingItems.remove(0); 
				int projectId = (savedInt == 2) ? projectIds.remove(0) : -1;
				new PasteSingleFileThread(this, first, projectId).start();
			}
			break;
		case Dialog.BUTTON_NEUTRAL:
			// Skip drops the head item. With apply_to_all checked it falls through and finishes,
			// skipping everything left; otherwise the next item is offered.
			pendingItems.remove(0);
			if (savedInt == 2) {
				projectIds.remove(0);
			}
			if (!allChecked) {
				advancePending();
				break;
			}
			// fall-through
		case Dialog.BUTTON_NEGATIVE:
			finishWithResult();
			break;
		}
	}
	
	protected final void showCopyDialog(ArrayList<String> pending) {
		this.pendingItems = pending;
		// Here the pending entries are decimal indexes into the project's tag cache, which is read
		// from a file named after the project under the tags directory. A non-numeric entry makes
		// parseInt throw.
		File cachefile = new File(App.getTagsDir(), projectName);
		ArrayList<TagInfo> cache = AttributeCache.get(cachefile).tags;
		String i = pending.get(0);
		int index = Integer.parseInt(i);
		TagInfo obj = cache.get(index);
		String msgFmt = getString((savedFlag) ? StringIds.paste_title_cut : StringIds.paste_title_copy);
		String msg = msgFmt + obj.name;
		
		String msg2 = getString(StringIds.attribute_conflict_message);
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(LayoutIds.paste_conflict_dialog, null);
		
		TextView content = (TextView) layout.findViewById(IdRes.dialog_message);
		content.setText(msg2);
		LinearLayout extra = (LinearLayout) layout.findViewById(IdRes.remaining_layout);
		int n = pending.size() - 1;
		if (n > 0) {
			msgFmt = getString(StringIds.remaining_count, n);
			content = (TextView) extra.findViewById(IdRes.remaining_text);
			content.setText(msgFmt);						
		} else {
			extra.setVisibility(View.GONE);
		}
		
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb .setTitle(msg)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setView(layout)
			.setPositiveButton(StringIds.overwrite, this)
			.setNeutralButton(StringIds.skip, this)
			.setNegativeButton(android.R.string.cancel, this)
			.setOnCancelListener(new PasteDialogCancelListener(this));
		adb.show();
	}
	
	protected final void advancePending() {
		// Shows the next head item, or ends with RESULT_OK once the list is empty.
		if (pendingItems.size() > 0) {
			Dialog ad = createConfirmDialog(pendingItems);
			ad.show();
		} else {
			finishWithResult();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		if (i != null) {
			extraString = i.getStringExtra("string");
			originalProjectId = i.getLongExtra("project_id", -1);
			ExtrasStore es = ExtrasStore.getInstance();
			Bundle bundle = es.getBundle();
			// The target project and clipboard contents come from the ExtrasStore singleton, not
			// from the intent. The store is cleared only when savedFlag is set.
			if (bundle != null) {
				projectId = bundle.getLong("project_id");
				projectName = bundle.getString("project_name");
				stringArray = bundle.getStringArray("string_array");
				savedFlag = bundle.getBoolean("bool");
				savedInt = bundle.getInt("int");
				if (savedFlag) {
					es.clear();
				}
			}
		}
		// All three values are required. Without any one of them nothing is pasted and the caller
		// gets RESULT_CANCELED.
		if (projectName != null && extraString != null && stringArray != null) {
			new PasteFilesThread(this).start();
		} else {
			setResult(Activity.RESULT_CANCELED);
		    finish();
		}
	}
}
