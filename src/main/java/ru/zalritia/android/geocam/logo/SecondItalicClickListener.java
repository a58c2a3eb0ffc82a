/*
 * Toggles italic on the second text slot, sets the icon of secondUnderlineButton to activeIcon or
 * inactiveIcon to match, then redraws the preview.
 */
package ru.zalritia.android.geocam.logo;

import android.view.View;
import android.widget.ImageView;

import ru.zalritia.android.geocam.DrawableRes;

final class SecondItalicClickListener implements View.OnClickListener {
    final LogoEditActivity activity;

    SecondItalicClickListener(LogoEditActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        this.activity.logo.getSlot(1).italic = !this.activity.logo.getSlot(1).italic;
        ImageView imageView = this.activity.secondUnderlineButton;
        boolean italic = this.activity.logo.getSlot(1).italic;
        // The state is read after the toggle: italic true keeps activeIcon, false switches to
        // inactiveIcon.
        int iconRes = DrawableRes.activeIcon;
        if (!italic) {
            iconRes = DrawableRes.inactiveIcon;
        }
        imageView.setImageResource(iconRes);
        LogoEditActivity.refreshPreview(this.activity);
    }
}
