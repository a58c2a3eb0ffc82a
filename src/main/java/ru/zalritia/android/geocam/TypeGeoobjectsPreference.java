/*
 * Shows a list of geoobject types with icons. The list is the xml entries followed by the models
 * saved in "list_model", and a tap picks the value.
 */
package ru.zalritia.android.geocam;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.preference.ListPreference;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Geoobject type list shown with icons: the entries from the xml, then the models named in
 * "list_model". The list's own single-choice listener is kept, so a tap stores the value.
 */
public class TypeGeoobjectsPreference extends ListPreference {
    final Context activity;
    int selectedIndex;
    private final CharSequence[] typeNames;
    private final CharSequence[] typeValues;

    public TypeGeoobjectsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = context;
        // The xml entries are kept from construction. Each dialog opening then rebuilds the list
        // from them, and models are not added a second time.
        typeNames = getEntries();
        typeValues = getEntryValues();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        ArrayList<CharSequence> entries = new ArrayList<CharSequence>(Arrays.asList(typeNames));
        ArrayList<CharSequence> values = new ArrayList<CharSequence>(Arrays.asList(typeValues));
        // The string splits on commas, and empty pieces are skipped. "a,,b" adds a and b, and ""
        // adds nothing.
        for (String model : getSharedPreferences().getString("list_model", "").split(",")) {
            if (model.length() > 0) {
                entries.add(model);
                values.add(model);
            }
        }
        setEntries(entries.toArray(new CharSequence[0]));
        setEntryValues(values.toArray(new CharSequence[0]));
        // findIndexOfValue gives -1 when the stored value is not in the list, and then no row
        // starts checked.
        selectedIndex = findIndexOfValue(getValue());

        TypeChoiceDialogBuilder choice = new TypeChoiceDialogBuilder(this, activity);
        // The base class prepares the TypeChoiceDialogBuilder rather than the real builder. The
        // real builder then gets the icon adapter together with choice.itemClickListener.
        super.onPrepareDialogBuilder(choice);
        builder.setSingleChoiceItems(new TypeAdapter(this), selectedIndex, choice.itemClickListener);
        // With no positive button, the dialog closes only by a tap on an item or by cancelling.
        builder.setPositiveButton(null, null);
    }
}
