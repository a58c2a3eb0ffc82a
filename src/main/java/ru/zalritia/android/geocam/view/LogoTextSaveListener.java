/*
 * OK handler of the text-logo dialog: it saves the entered text and makes the text logo the chosen
 * one.
 */
package ru.zalritia.android.geocam.view;

import android.content.DialogInterface;
import android.widget.EditText;

final class LogoTextSaveListener implements DialogInterface.OnClickListener {
    final LogoAdapter adapter;
    private final EditText input;

    LogoTextSaveListener(LogoAdapter adapter, EditText input) {
        this.adapter = adapter;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String logo = this.input.getText().toString();
        // Both keys go in one synchronous commit, so the text and the choice are written together;
        // the adapter then redraws so the row shows the new text.
        this.adapter.prefs.edit().putString("text_logo", logo).putString("logo", "text_logo").commit();
        this.adapter.notifyDataSetChanged();
    }
}
