package ru.zalritia.android.geocam.cam;

import java.io.File;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.GeoPhotoManager;
import ru.zalritia.android.geocam.ProjectFiles;

/**
 * Finds maximal geophoto file number in the geophoto directory
 * and in the geophotos directories of all projects.
 */
final class CounterLoader extends Thread
{
  final FileNamer owner;
  
  CounterLoader(FileNamer owner)
  {
    super();
    this.owner = owner;
  }
  
  @Override
  public final void run()
  {
    File dk32Dir = null;
    // Find maximal counter, set as counter.
    dk32Dir = App.getGeophotoDir();
    // This is a one-element array used as an out parameter for the number found.
    int[] num = new int[1];
    // Search for maximal numbered file in the geophoto directory.
    GeoPhotoManager.findLatestNumberedFile(dk32Dir, num);
    int maxNum = num[0];
    
    // Get array of all projects in data folder: 
    File[] projects = ProjectFiles.getProjectsDir().listFiles();
    // listFiles() returns null when the projects directory is missing or cannot be read, so that
    // case is skipped.
    if ((projects != null) && (projects.length > 0))
    {
      // Find max file number in each project geophotos/ directory and get the maximal.
    	for (int i = 0; i < projects.length; i++)
    	{
          dk32Dir = ProjectFiles.getGeophotosDir(projects[i]);
          GeoPhotoManager.findLatestNumberedFile(dk32Dir, num);
          // The same array is reused for every project, and the running maximum is kept across all
          // of them.
          maxNum = Math.max(maxNum, num[0]);
    	}
    }
    // If no numbered file is found, a negative result is clamped so the stored counter is never
    // negative.
    if (maxNum < 0)
    {
      maxNum = 0;
    }
    
    // Save counter to preferences, so that it can be used
    // during program runs.
    owner.prefs.edit().putInt("cnt", maxNum).commit();
      
    // The counter is assigned only after the commit, so isCounterReady() turns true once the value
    // is persisted.
    owner.counter = maxNum;
  }
}
