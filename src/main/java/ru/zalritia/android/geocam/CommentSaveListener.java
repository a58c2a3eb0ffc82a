package ru.zalritia.android.geocam;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * OK of the photo info dialog: saves the edited comment into the photo and closes.
 */
final class CommentSaveListener implements DialogInterface.OnClickListener {
    final InfoActivity activity;
    private final EditText commentEdit;

    CommentSaveListener(final InfoActivity activity, final EditText commentEdit) {
        this.activity = activity;
        this.commentEdit = commentEdit;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Saved first, since finish() closes the info screen right after.
        activity.saveComment(commentEdit.getText().toString());
        activity.finish();
    }
}
