package ru.zalritia.android.geocam.cam;

import android.content.SharedPreferences;

/**
 * Simple utility to generate new numbered filenames by incrementing a counter.
 * When the file name is generated, the counter is stored in shared preferences.
 */
public final class FileNamer implements SharedPreferences.OnSharedPreferenceChangeListener
{
  /**
   * Shared preferences incl. original file name prefix and extension.
   */
  SharedPreferences prefs;
  
  /**
   * File name prefix, loaded from the preferences.
   */
  private String prefix;
  
  /**
   * File name extension, loaded from the preferences.
   */
  private String extension;
  
  /**
   * Counter, initialized by {@link #loadCounter()}.
   * Value -1 means the counter wasn't initialized yet.
   */
  int counter = -1;
  
  /**
   * Creates a new instance.
   * 
   * @param prefs Shared preferences incl. original file name prefix,
   *   extension etc.
   */
  public FileNamer(SharedPreferences prefs)
  {
    this.prefs = prefs;
    prefix = prefs.getString("prefix", "DSN");
    extension = prefs.getString("ext", "jpg");
  }
  
  /**
   * Checks if counter is loaded.
   */
  public final boolean isCounterReady() { return counter >= 0; }
  
  /**
   * Loads counter from saved preferences.
   * If the value found is not negative, simply uses it.
   * Otherwise, calculates maximal numbered filename
   * among geophotos in the geophoto directory and all projects
   * in a separate thread and uses it as the start value.
   */
  public final void loadCounter()
  {
    // Only the first call does any work; once the counter is non-negative, later calls return at
    // once.
    if (counter < 0)
    {
      // A stored value of -1 or any other negative means no counter was ever saved, so the files
      // on disk must be scanned.
      counter = prefs.getInt("cnt", -1);
      // Load the counter from preferences.
      if (counter < 0)
      {
        // create initial counter check thread:
        CounterLoader loader = new CounterLoader(this);
        // The scan runs off the calling thread, so isCounterReady() stays false until the loader
        // assigns the counter.
        loader.start();
      }
    }
  }
  
  /**
   * Generates a new file name with number string filled with zeros
   * to have length 5, e.g. "DSN00134.jpg".
   * The counter is incremented. Counter is saved in preferences in a separate thread.
   */
  public final String nextFileName()
  {
    // The counter is pre-incremented, so a stored value of 133 yields "00134". Numbers above 99999
    // simply grow past five digits.
    String countString = String.format("%05d", ++counter); 
    // After counter is incremented, it is saved/commited in preferences in separate thread:
    CounterSaver saver = new CounterSaver(this);
    // The saver reads the counter when it runs, not now, so a quicker second call may cause a
    // later value to be saved.
    saver.start();
    // For example, prefix "DSN", count 134 and extension "jpg" give "DSN00134.jpg".
    return prefix + countString + '.' + extension;
  }
  
  /**
   * Handles preference changes. This function is necessary
   * to keep notified of changes of file name prefix and extension.
   */
  @Override
  public final void onSharedPreferenceChanged(SharedPreferences prefs, String key)
  {
    // Only the prefix and extension keys are tracked. Changes to "cnt" made by the saver threads
    // are ignored here.
    if (key.equals("prefix"))
    {
      prefix = prefs.getString("prefix", "DSN");
    }
    else if (key.equals("ext"))
    {
      extension = prefs.getString("ext", "jpg");
    }
  }
  
}
