package ru.zalritia.android.geocam.view;

import android.view.View;

import ru.zalritia.android.geocam.ViewIds;

/**
 * Starts continuous increment or decrement repetition when either button is held.
 */
final class StepLongClickListener implements View.OnLongClickListener {

    final NumberPicker picker;

    StepLongClickListener(NumberPicker numberPicker) {
        picker = numberPicker;
    }

    /**
     * Handle long press on an increment or decrement button.
     * <p/>
     * Clears the text field's focus, then starts the repeat runnable that
     * steps the value until the repetition is stopped.
     *
     * @param view the button view receiving the long-click event
     * @return {@code true} to consume the event and prevent a regular click
     */
    @Override
    public final boolean onLongClick(View view) {
        // Clear the focus so an edit still in progress does not hold the field while the value
        // repeats.
        picker.valueText.clearFocus();
        if (ViewIds.increment == view.getId()) {
            NumberPicker.startIncrementing(picker);
            // Post at once instead of delayed, so the first step happens as soon as the press
            // registers.
            picker.handler.post(picker.repeatRunnable);
        } else if (ViewIds.decrement == view.getId()) {
            NumberPicker.startDecrementing(picker);
            picker.handler.post(picker.repeatRunnable);
        }
        // Always true, even for other view ids, so no click follows the long press.
        return true;
    }

}
