/*
 * Keeps parsed tag-group files in memory, keyed by file path. On a miss it loads them through
 * GroupFiles and on save it writes them back. Entries are held by soft references, so the garbage
 * collector may drop them, and get then rereads the file.
 */
package ru.zalritia.android.geocam.attribute;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import ru.zalritia.android.geocam.storage.GroupFiles;

public final class AttributeCache {
  
  private static HashMap cache/* <String, SoftReference<TagFileData>> */ = new HashMap();
  
  public static TagFileData get(File file) {
    
    String filename = file.getPath();
    SoftReference ref = (SoftReference) cache.get(filename);
    TagFileData group = null;
    if (ref != null) {
      group = (TagFileData) ref.get();
    }
    // Covers both a missing entry and one whose referent has already been collected; a file that
    // does not exist, or a null readGroup result, is never cached.
    if (group == null) {
      if (file.exists()) {
        group = GroupFiles.readGroup(file);
      }
      if (group != null) {
        ref = new SoftReference/* <TagFileData> */(group);
        cache.put(filename, ref);
      }
    }
    return group;
  }
  
  public static void clear() {
    cache.clear();
  }
  
  /**
   * The cache entry is replaced before the write, so it holds the new data even when saveTags
   * returns false; null data writes nothing and returns false.
   */
  public static boolean save(TagFileData groupData, String filename) {
    boolean saved = false;
    if (groupData != null) {
      SoftReference ref = new SoftReference/* <TagFileData> */(groupData);
      cache.put(filename, ref);
      
      File file = new File(filename);
      saved = GroupFiles.saveTags(file, groupData.tags);
    }
    return saved;
  }
  
  public static void remove(File file) {
    String filename = file.getPath();
    cache.remove(filename);
  }
}
