/*
 * Checks `DeleteDialog`, an activity that shows a confirmation for deleting reports and returns
 * its input. It receives a kind in "int" and two lists in "long_array" and "string_array".
 * Confirming finishes it with `RESULT_OK` and a result intent carrying both arrays unchanged.
 * Cancelling finishes it with `RESULT_CANCELED` and no result intent.
 */
package ru.zalritia.android.geocam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeleteDialogTest {
    private DeleteDialog open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeleteDialog.class);
        intent.putExtra("int", ExtraKeys.delete_report);
        // The two arrays have the same length, two items; the message asserted below counts two
        // reports.
        intent.putExtra("long_array", new long[] {4, 7});
        intent.putExtra("string_array", new String[] {"a", "b"});
        return Robolectric.buildActivity(DeleteDialog.class, intent).setup().get();
    }

    @Test
    public void confirmReturnsTheLists() {
        DeleteDialog activity = open();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Delete 2 reports?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's effects, the result and the finish, are posted to the main looper and
        // happen only once it runs.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertArrayEquals(new long[] {4, 7}, result.getLongArrayExtra("long_array"));
        assertArrayEquals(new String[] {"a", "b"}, result.getStringArrayExtra("string_array"));
    }

    @Test
    public void cancelReturnsNothing() {
        DeleteDialog activity = open();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
