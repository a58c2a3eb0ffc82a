/*
 * Handles a tap on the text-logo row's text field: it selects that row, then opens the adapter's
 * text-logo dialog so the text can be edited and saved.
 */
package ru.zalritia.android.geocam.view;

import android.view.View;

final class LogoItemClickListener implements View.OnClickListener {
    private final int position;
    final LogoAdapter adapter;

    LogoItemClickListener(LogoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.setSelected(this.position);
        this.adapter.editDialog.show();
    }
}
