/*
 * Applies the picked color to the project's LogoStyle, paints it as the background of both
 * logoColorButton and backgroundView, and redraws the preview.
 */
package ru.zalritia.android.geocam.logo;

import android.content.DialogInterface;

import ru.zalritia.android.geocam.ColorPickerDialog;

final class StyleColorConfirmListener implements DialogInterface.OnClickListener {
    final StyleColorClickListener owner;
    /**
     * The picker is kept here because the color is read from it, not from the DialogInterface
     * passed to onClick.
     */
    private final ColorPickerDialog dialog;

    StyleColorConfirmListener(StyleColorClickListener owner, ColorPickerDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    public final void onClick(DialogInterface dialog, int which) {
        int color = this.dialog.getColor();
        this.owner.activity.logo.getStyle().color = color;
        this.owner.activity.logoColorButton.setBackgroundColor(color);
        this.owner.activity.backgroundView.setBackgroundColor(color);
        LogoEditActivity.refreshPreview(this.owner.activity);
    }
}
