/*
 * Opens a color picker seeded with the second slot's current color. Its confirm button is labelled
 * from the string resource with that fixed id, and it hands the picker to
 * SecondColorConfirmListener, which applies the choice.
 */
package ru.zalritia.android.geocam.logo;

import android.view.View;

import ru.zalritia.android.geocam.ColorPickerDialog;

final class SecondColorClickListener implements View.OnClickListener {
    final LogoEditActivity activity;

    SecondColorClickListener(LogoEditActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        ColorPickerDialog cpd = new ColorPickerDialog(this.activity.context, this.activity.logo.getSlot(1).color);
        cpd.resetPicker();
        cpd.setButton(this.activity.getString(17039370), new SecondColorConfirmListener(this, cpd));
        cpd.show();
    }
}
