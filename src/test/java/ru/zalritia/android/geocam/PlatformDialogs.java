/*
 * Keeps one dialog per id in a map owned by each shadowed activity. showDialog creates and caches
 * a dialog on first use and prepares it on every show. dismissDialog hides it but leaves it
 * cached, and removeDialog drops it so the next show builds a new one.
 */
package ru.zalritia.android.geocam;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Test helper: showDialog as the platform runs it (the dialog is created before onPrepareDialog,
 * which runs on every show), where Robolectric prepares an uncreated dialog only once.
 */
@Implements(Activity.class)
public class PlatformDialogs extends ShadowActivity {
	@RealObject Activity activity;
	private final Map<Integer, Dialog> dialogs = new HashMap<>();

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		try {
			Dialog dialog = dialogs.get(id);
			if (dialog == null) {
				// Both callbacks are protected, so they are looked up on Activity and invoked
				// reflectively; invoke still reaches the activity's override.
				Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class);
				create.setAccessible(true);
				dialog = (Dialog) create.invoke(activity, id);
				// A null dialog is not cached, so a later call asks onCreateDialog again.
				if (dialog == null) return false;
				dialog.create();
				dialogs.put(id, dialog);
			}
			Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class);
			prepare.setAccessible(true);
			prepare.invoke(activity, id, dialog);
			dialog.show();
			return true;
		} catch (ReflectiveOperationException e) {
			// Unwraps the exception thrown inside the callback so the test sees the activity's own
			// error.
			throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
		}
	}

	@Implementation
	@Override
	protected void dismissDialog(int id) {
		Dialog dialog = dialogs.get(id);
		if (dialog != null) dialog.dismiss();
	}

	@Implementation
	@Override
	protected void removeDialog(int id) {
		Dialog dialog = dialogs.remove(id);
		if (dialog != null) dialog.dismiss();
	}
}
