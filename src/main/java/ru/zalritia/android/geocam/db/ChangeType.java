package ru.zalritia.android.geocam.db;

/**
 * Represents type of the change in a store.
 */
public enum ChangeType {
    
    /**
     * Each value selects its own list of listeners; FILTER, REPORT and PROJECT changes are
     * notified separately.
     */
    PROJECT,
    REPORT, FILTER;

}
