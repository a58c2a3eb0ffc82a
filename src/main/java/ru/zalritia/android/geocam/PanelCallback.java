/*
 * Public interface that declares no methods, so implementing it adds no behavior.
 */
package ru.zalritia.android.geocam;

public interface PanelCallback {
}
