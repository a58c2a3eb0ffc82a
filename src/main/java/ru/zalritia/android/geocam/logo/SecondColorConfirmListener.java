/*
 * Applies the color chosen in the picker to the second text slot. It also sets that color as the
 * second text field's text color and as the second color button's background, then redraws the
 * preview.
 */
package ru.zalritia.android.geocam.logo;

import android.content.DialogInterface;

import ru.zalritia.android.geocam.ColorPickerDialog;

final class SecondColorConfirmListener implements DialogInterface.OnClickListener {
    final SecondColorClickListener owner;
    /**
     * The picker is kept here because the color is read from it, not from the DialogInterface
     * passed to onClick.
     */
    private final ColorPickerDialog dialog;

    SecondColorConfirmListener(SecondColorClickListener owner, ColorPickerDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    public final void onClick(DialogInterface dialog, int which) {
        int color = this.dialog.getColor();
        this.owner.activity.logo.getSlot(1).color = color;
        this.owner.activity.secondTextEdit.setTextColor(color);
        this.owner.activity.secondColorButton.setBackgroundColor(color);
        LogoEditActivity.refreshPreview(this.owner.activity);
    }
}
