/*
 * Calls that make a filter page save its edits or switch all-day mode.
 */
package ru.zalritia.android.geocam.filter;

public interface FilterStateHandler {
    
    void save();
    
    void setAllDay(boolean enabled);
    
}
