/*
 * Opens a color picker seeded with the project style's current color. Its confirm button is
 * labelled from the string resource with that fixed id, and it hands the picker to
 * StyleColorConfirmListener, which applies the choice.
 */
package ru.zalritia.android.geocam.logo;

import android.view.View;

import ru.zalritia.android.geocam.ColorPickerDialog;

final class StyleColorClickListener implements View.OnClickListener {
    final LogoEditActivity activity;

    StyleColorClickListener(LogoEditActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        ColorPickerDialog cpd = new ColorPickerDialog(this.activity.context, this.activity.logo.getStyle().color);
        cpd.resetPicker();
        cpd.setButton(this.activity.getString(17039370), new StyleColorConfirmListener(this, cpd));
        cpd.show();
    }
}
