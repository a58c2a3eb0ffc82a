/*
 * Posted after one clashing item is pasted; asks the activity to continue with advancePending.
 */
package ru.zalritia.android.geocam.project;

final class PasteSingleDone implements Runnable {
	final PasteSingleFileThread parent;
	PasteSingleDone(PasteSingleFileThread parent) { this.parent = parent;}
	@Override
	public void run() { parent.activity.advancePending();}
}
