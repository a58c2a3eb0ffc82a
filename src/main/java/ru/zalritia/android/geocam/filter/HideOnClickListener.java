/*
 * Click handler that hides the picker's hint view; INVISIBLE keeps its layout space, so
 * surrounding views do not shift.
 */
package ru.zalritia.android.geocam.filter;

import android.view.View;

final class HideOnClickListener implements View.OnClickListener {
    final LocationPicker picker;
    
    HideOnClickListener(LocationPicker picker) {
        this.picker = picker;
    }
    
    @Override
    public final void onClick(View v) {
        picker.hintView.setVisibility(View.INVISIBLE);
    }
    
}
