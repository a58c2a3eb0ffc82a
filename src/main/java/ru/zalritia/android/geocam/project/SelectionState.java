/*
 * Holds a checked flag, a position and a list that starts as the immutable empty list.
 */
package ru.zalritia.android.geocam.project;

import java.util.Collections;
import java.util.List;

public final class SelectionState
{
	boolean checked;
	int position;
	List items = Collections.EMPTY_LIST;
	
	protected SelectionState()
	{
		super();
	}
}
