package ru.zalritia.android.geocam.view;

import android.view.View;

import ru.zalritia.android.geocam.ViewIds;

/**
 * Handles tap on increment or decrement buttons.
 */
final class StepClickListener implements View.OnClickListener {

    final NumberPicker picker;

    StepClickListener(NumberPicker numberPicker) {
        picker = numberPicker;
    }

    /**
     * Handle an increment or decrement button tap.
     * <p/>
     * Commits any pending text edit, then steps the value
     * by one. The button that was pressed is identified by its view id.
     *
     * @param view the button view that was clicked; must have id
     *             {@link ViewIds#increment} (increment) or
     *             {@link ViewIds#decrement} (decrement)
     */
    @Override
    public final void onClick(View view) {
        // Commit any typed text first, so the step applies to the entered value and not the stale
        // one.
        picker.onValueEntered(picker.valueText);
        if (ViewIds.increment == view.getId()) {
            // Wrapping means stepping past either limit rolls the value to the other end. Views
            // with any other id only get the commit.
            picker.setValueWrapping(picker.value + 1);
        } else if (ViewIds.decrement == view.getId()) {
            picker.setValueWrapping(picker.value - 1);
        }
    }

}
