/*
 * Applies the color chosen in the picker to the first text slot. It also sets that color as the
 * first text field's text color and as the first color button's background, then redraws the
 * preview.
 */
package ru.zalritia.android.geocam.logo;

import android.content.DialogInterface;

import ru.zalritia.android.geocam.ColorPickerDialog;

final class FirstColorConfirmListener implements DialogInterface.OnClickListener {
    final FirstColorClickListener owner;
    /**
     * The picker is kept here because the color is read from it, not from the DialogInterface
     * passed to onClick.
     */
    private final ColorPickerDialog dialog;

    FirstColorConfirmListener(FirstColorClickListener owner, ColorPickerDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    public final void onClick(DialogInterface dialog, int which) {
        int color = this.dialog.getColor();
        this.owner.activity.logo.getSlot(0).color = color;
        this.owner.activity.firstTextEdit.setTextColor(color);
        this.owner.activity.firstColorButton.setBackgroundColor(color);
        LogoEditActivity.refreshPreview(this.owner.activity);
    }
}
