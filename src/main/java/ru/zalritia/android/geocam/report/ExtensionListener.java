/*
 * Callback that receives the chosen report extension: "pdf", "jpeg" or null.
 */
package ru.zalritia.android.geocam.report;

public interface ExtensionListener {
	public void onExtensionChosen(String extension);
}
