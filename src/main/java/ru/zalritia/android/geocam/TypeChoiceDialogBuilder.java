/*
 * AlertDialog builder whose setSingleChoiceItems only stores the given click listener and returns
 * itself. The items and checked index are ignored, so this call adds no list to the dialog.
 */
package ru.zalritia.android.geocam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

final class TypeChoiceDialogBuilder extends AlertDialog.Builder {
    public DialogInterface.OnClickListener itemClickListener;
    final TypeGeoobjectsPreference preference;

    public TypeChoiceDialogBuilder(TypeGeoobjectsPreference pref, Context context){
        super(context);
        preference = pref;
    }

    @Override
    public final AlertDialog.Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, android.content.DialogInterface.OnClickListener listener) {
        itemClickListener = listener;
        return this;
    }
}
