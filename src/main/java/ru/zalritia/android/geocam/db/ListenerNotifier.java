/*
 * Runs on the store's executor to hand one change event to a fixed snapshot of callbacks, calling
 * deliver on each in array order on the executor thread; a null array delivers nothing.
 */
package ru.zalritia.android.geocam.db;

final class ListenerNotifier implements Runnable {
    
    final ProjectStore store;
    private final Callback[] listeners;
    private final ChangeType event;
    
    ListenerNotifier(final ProjectStore store,
                     final Callback[] listeners,
                     final ChangeType event) {
        this.store = store;
        this.listeners = listeners;
        this.event = event;
    }

    @Override
    public final void run() {
        if (listeners != null) {
            int n = listeners.length;
            for (int i = 0; i < n; ++i) {
                listeners[i].deliver(event);
            }
        }
    }

}
