package ru.zalritia.android.geocam.view;

/**
 * Interface for listening on changes of the selected value
 */
public interface ValueChangeListener {

    /**
     * Called when the selected value changes.
     *
     * @param newVal the new value of the number picker
     */
    void onValueChanged(int newVal);
}
