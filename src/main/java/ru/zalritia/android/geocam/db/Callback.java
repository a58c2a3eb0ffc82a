/*
 * Receives a ChangeType through deliver; implementations choose how to react.
 */
package ru.zalritia.android.geocam.db;

public interface Callback {

void deliver(ChangeType changeType);
}
