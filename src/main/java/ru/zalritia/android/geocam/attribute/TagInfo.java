/*
 * Plain data for one tag; labelIndex picks the tag's type label in the tag list.
 */
package ru.zalritia.android.geocam.attribute;

public final class TagInfo {
  
  public int count;
  public String[] ids;
  public String iconPath;
  public String name;
  public int sortIndex;
  
  public int labelIndex;
  public String[] labels;
  
  public String[] values;
}
