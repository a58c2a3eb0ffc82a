package ru.zalritia.android.geocam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Asks to confirm a deletion. In: "int" = plurals id of the question (photos when absent),
 * "string_array" = the names, optionally "long_array"/"int_array". On "Delete" the same extras
 * come back with RESULT_OK; "Cancel" or Back gives RESULT_CANCELED and no data.
 */
public final class DeleteDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final String[] names = intent.getStringArrayExtra("string_array");
        // A missing name array counts as 0 for the plural question.
        final int count = names != null ? names.length : 0;
        // Without an "int" extra the question is about photos.
        final int messageId = intent.getIntExtra("int", R.plurals.delete_photos);
        // One listener serves both buttons; it tells them apart by which.
        final DeleteDialogClickListener listener = new DeleteDialogClickListener(this);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(getResources().getQuantityString(messageId, count, count))
                .setPositiveButton(StringIds.delete, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create();
        // Back or a touch outside the dialog returns RESULT_CANCELED, like the Cancel button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                handleResult(RESULT_CANCELED);
            }
        });
        dialog.show();
    }

    /**
     * -1 (RESULT_OK) hands the given lists back; 0 (RESULT_CANCELED) returns nothing.
     */
    final void handleResult(int result) {
        if (result == RESULT_OK) {
            // putExtras copies all incoming extras, so the caller gets back exactly what it sent.
            setResult(RESULT_OK, new Intent().putExtras(getIntent()));
        } else {
            setResult(RESULT_CANCELED);
        }
        // Finishes in both cases so the activity never stays open without its dialog.
        finish();
    }
}
