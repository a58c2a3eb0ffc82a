/*
 * Toggles bold on the second text slot, sets secondBoldButton's icon to the checked or unchecked
 * drawable to match, then redraws the preview.
 */
package ru.zalritia.android.geocam.logo;

import android.view.View;
import android.widget.ImageView;

import ru.zalritia.android.geocam.DrawableRes;

final class SecondBoldClickListener implements View.OnClickListener {
    final LogoEditActivity activity;

    SecondBoldClickListener(LogoEditActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        this.activity.logo.getSlot(1).bold = !this.activity.logo.getSlot(1).bold;
        ImageView imageView = this.activity.secondBoldButton;
        boolean bold = this.activity.logo.getSlot(1).bold;
        // The state is read after the toggle, so the icon shows the value just set: bold true
        // keeps checkedIcon, false switches to uncheckedIcon.
        int iconRes = DrawableRes.checkedIcon;
        if (!bold) {
            iconRes = DrawableRes.uncheckedIcon;
        }
        imageView.setImageResource(iconRes);
        LogoEditActivity.refreshPreview(this.activity);
    }
}
