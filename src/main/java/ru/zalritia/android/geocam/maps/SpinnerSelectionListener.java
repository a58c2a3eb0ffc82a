/*
 * Stores the selected spinner position in ImportMapActivity.mode, which ChooseFileClickListener
 * passes on to the file viewer. When nothing is selected, mode is left unchanged.
 */
package ru.zalritia.android.geocam.maps;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final ImportMapActivity activity;

    SpinnerSelectionListener(ImportMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        activity.mode = arg2;
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
