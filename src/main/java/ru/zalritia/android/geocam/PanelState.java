package ru.zalritia.android.geocam;

/**
 * different states of UI
 */
enum PanelState {
	/**
	 * Declaration order fixes the ordinals noted beside the first and last values.
	 */
	ABOUT_TO_ANIMATE,	// 0
	ANIMATING,
	READY,
	TRACKING,
	FLYING			// 4
}
