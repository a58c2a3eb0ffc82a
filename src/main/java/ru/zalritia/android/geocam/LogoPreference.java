/*
 * A list preference for choosing a logo, whose dialog shows logo rows from LogoListAdapter with a
 * hint view. The click handling that ListPreference sets up is captured by LogoChoiceBuilder and
 * reused for the adapter rows.
 */
package ru.zalritia.android.geocam;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class LogoPreference extends ListPreference {
    
    Context context;
    int selectedIndex = -1;
    int imageWidth;
    int imageHeight;
    
    public LogoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Converts the 200x40 dp logo size to pixels. At density 2.0 this gives 400x80.
        float scale = context.getResources().getDisplayMetrics().density;
        imageWidth = (int) (200.0f * scale);
        imageHeight = (int) (scale * 40.0f);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // The index of the current value, or -1 when it is not among the entries.
        selectedIndex = findIndexOfValue(getValue());
        //set list of logotypes
        LogoChoiceBuilder logoChoiceBuilder = new LogoChoiceBuilder(this, getContext());
        // Passing LogoChoiceBuilder first lets it receive the choice setup from ListPreference,
        // whose clickListener is reused below.
        super.onPrepareDialogBuilder(logoChoiceBuilder);
        super.onPrepareDialogBuilder(builder);
        LogoListAdapter adapter = new LogoListAdapter(this);
        // Setting an adapter replaces the text choice list set by the super call with logo rows
        // that keep the same click handling.
        builder.setAdapter(adapter, logoChoiceBuilder.clickListener);
        //set hint for user 
        LayoutInflater li = LayoutInflater.from(context);
        View setServerView = li.inflate(LayoutIds.logo_hint, null);
        TextView edtEditText = (TextView) setServerView.findViewById(IdRes.hint);
        edtEditText.setText(StringIds.logo_hint);
        builder.setView(setServerView);
    }
    
}
