package ru.zalritia.android.geocam.view;

/**
 * Continuously increments or decrements the picker value while incrementing / decrementing is set.
 */
final class RepeatStepRunnable implements Runnable {

    final NumberPicker picker;

    RepeatStepRunnable(NumberPicker numberPicker) {
        picker = numberPicker;
    }

    /**
     * Steps the value by one and reschedules itself after the picker's repeat delay.
     */
    @Override
    public final void run() {
        // The flags are checked on every tick; once both are cleared the runnable stops
        // rescheduling itself.
        if (picker.incrementing) {
            picker.setValueWrapping(picker.value + 1);
            picker.handler.postDelayed(this, picker.repeatDelay);
        } else if (picker.decrementing) {
            picker.setValueWrapping(picker.value - 1);
            picker.handler.postDelayed(this, picker.repeatDelay);
        }
    }

}
