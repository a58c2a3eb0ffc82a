/*
 * Toggles italic on the first text slot, sets the icon of firstUnderlineButton to activeIcon or
 * inactiveIcon to match, then redraws the preview.
 */
package ru.zalritia.android.geocam.logo;

import android.view.View;
import android.widget.ImageView;

import ru.zalritia.android.geocam.DrawableRes;

final class FirstItalicClickListener implements View.OnClickListener {
    final LogoEditActivity activity;

    FirstItalicClickListener(LogoEditActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        this.activity.logo.getSlot(0).italic = !this.activity.logo.getSlot(0).italic;
        ImageView imageView = this.activity.firstUnderlineButton;
        boolean italic = this.activity.logo.getSlot(0).italic;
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
