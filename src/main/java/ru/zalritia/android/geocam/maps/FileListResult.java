/*
 * One scan's outcome: the filter flag, the file count before filtering, and the kept names, which
 * start as the immutable empty list.
 */
package ru.zalritia.android.geocam.maps;

import java.util.Collections;
import java.util.List;

public final class FileListResult
{
    boolean filtered;
    int count;
    List items;
    {
        items = Collections.EMPTY_LIST;
    }

    protected FileListResult()
    {
    }
}
