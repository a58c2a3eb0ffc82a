/*
 * Activity page that edits a filter's date range and all-day flag inside an Editor parent.
 * onCreate starts LoadValuesThread, which fills values and posts loadValues to set up both
 * DatePickers. onDateChanged keeps start on or before end, and save writes edits back into values
 * only after a change. It is called from onBackPressed and from onPause when this page is the
 * editor's current one. The all-day flag is bit 2 of states and is mirrored to the editor's
 * checkbox.
 */
package ru.zalritia.android.geocam.filter;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.ViewIds;

public class TimePicker extends Activity
                        implements DatePicker.OnDateChangedListener, FilterStateHandler {
    
    /**
     * Filled by the background loader and null until then; save does nothing while it is null.
     */
    protected ContentValues values;
    private boolean allDay;
    /**
     * Set by date changes and by setAllDay, cleared by save.
     */
    private boolean changed;
    
    private int startYear;
    private int startMonth;
    private int startDay;
    
    private int endYear;
    private int endMonth;
    private int endDay;
    
    
    /**
     * Puts today's bounds into cv: start is local midnight, and end is one millisecond before the
     * next midnight, 23:59:59.999.
     */
    public static void putTodayRange(ContentValues cv) {
    	Calendar time = Calendar.getInstance();
        // Setting HOUR_OF_DAY (not clearing the hour fields) keeps a stale AM_PM from giving noon.
        time.set(Calendar.HOUR_OF_DAY, 0);
        time.clear(Calendar.MINUTE);
        time.clear(Calendar.SECOND);
        time.clear(Calendar.MILLISECOND);
        cv.put("start", time.getTimeInMillis());
        // Adding a day, then subtracting a millisecond, uses calendar arithmetic, so days of 23 or
        // 25 hours still end just before the next midnight.
        time.add(Calendar.DATE, 1);
        time.add(Calendar.MILLISECOND, -1);
        cv.put("end", time.getTimeInMillis());
    }
    
    /**
     * Only an Editor parent receives the flag; with any other parent the call does nothing.
     */
    private void pushAllDay() {
        Activity parent = getParent();
        if (parent instanceof Editor) {
            Editor editor = (Editor) parent;
            editor.setCheckBox(allDay);
        }
    }
    
    /**
     * Must run on the UI thread after values is set; values must hold states, start and end, or
     * the unboxing throws.
     */
    protected final void loadValues() {
        int state = values.getAsInteger("states").intValue();
        allDay = (state & 2) > 0;
        pushAllDay();
        DatePicker startDate = (DatePicker) findViewById(ViewIds.startDate);
        DatePicker endDate = (DatePicker) findViewById(ViewIds.endDate);
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(values.getAsLong("start"));
        // Months are zero-based in both Calendar and DatePicker, so they pass through unchanged.
        startYear = date.get(Calendar.YEAR);
        startMonth = date.get(Calendar.MONTH);
        startDay = date.get(Calendar.DAY_OF_MONTH);
        // Passing this as the listener routes later picker changes to onDateChanged.
        startDate.init(startYear, startMonth, startDay, this);
        date.setTimeInMillis((values.getAsLong("end")));
        endYear = date.get(Calendar.YEAR);
        endMonth = date.get(Calendar.MONTH);
        endDay = date.get(Calendar.DAY_OF_MONTH);
        endDate.init(endYear, endMonth, endDay, this);
    }
    
    @Override
    public final void save() {
        if (values != null && changed) {
            ContentValues values = this.values;
            int state = values.getAsInteger("states");
            // Only bit 2 is replaced; other state bits are kept.
            state &= ~2;
            if (allDay) {
                state |= 2;
            }
            values.put("states", state);
            Calendar date = Calendar.getInstance();
            // set keeps the current time of day, so the hour and lower fields are reset next to
            // get midnight.
            date.set(startYear, startMonth, startDay);
            date.set(Calendar.HOUR_OF_DAY, 0);
            date.clear(Calendar.MINUTE);
            date.clear(Calendar.SECOND);
            date.clear(Calendar.MILLISECOND);
            values.put("start", date.getTimeInMillis());
            // The time fields stay at midnight from above, so end becomes 23:59:59.999 of the end
            // day; for example, 10 March gives 10 March 23:59:59.999.
            date.set(endYear, endMonth, endDay);
            date.add(Calendar.DAY_OF_MONTH, 1);
            date.add(Calendar.MILLISECOND, -1);
            values.put("end", date.getTimeInMillis());
            changed = false;
        }
    }
    
    
    @Override
    public final void setAllDay(boolean allDay) {
        this.allDay = allDay;
        changed = true;
    }
    
    @Override
    public void onBackPressed() {
        Activity parent = getParent();
        if (parent instanceof Editor) {
            // Saves before the parent handles back, so the edits reach values first.
            save();
            parent.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(LayoutIds.timePicker);
        Activity parent = getParent();
        if (parent instanceof Editor) {
            LoadValuesThread loader = new LoadValuesThread(this, parent);
            loader.start();
        }
    }
    
    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        // A start later than the stored end, such as start 11 May with end 10 May, resets the
        // picker to the old start and leaves changed untouched; equal dates are allowed.
        if (view.getId() == ViewIds.startDate) {
            if (!(year < endYear || (year == endYear &&
                             (month < endMonth || (month == endMonth && day <= endDay)
                            )))) {
                view.init(startYear, startMonth, startDay, this);
                return;
            }
            changed = true;
            startYear = year;
            startMonth = month;
            startDay = day;
        } else {
            // Mirror rule: an end earlier than the stored start is reverted.
            if (!(year > startYear || (year == startYear &&
                             (month > startMonth || (month == startMonth && day >= startDay)
                            )))) {
                view.init(endYear, endMonth, endDay, this);
                return;
            }
            changed = true;
            endYear = year;
            endMonth = month;
            endDay = day;
        }
    }
    
    @Override
    protected void onPause() {
        Activity parent = getParent();
        // Skipped while finishing and when another page of the editor is current.
        if (!isFinishing() && parent instanceof Editor &&
                this == ((Editor) parent).getCurrentActivity()) {
            save();
        }
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Re-sends the all-day flag to the editor, but only once values have loaded.
        if (values != null) {
            pushAllDay();
        }
    }
    
}
