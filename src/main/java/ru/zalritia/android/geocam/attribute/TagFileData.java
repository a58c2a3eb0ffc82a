/*
 * Holds one tag-group file's label, comment and list of tags.
 */
package ru.zalritia.android.geocam.attribute;

import java.util.ArrayList;

public final class TagFileData {
  
  public String label;
  public String comment;
  public ArrayList<TagInfo> tags;
}
