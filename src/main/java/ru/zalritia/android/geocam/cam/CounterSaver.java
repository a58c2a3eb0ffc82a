package ru.zalritia.android.geocam.cam;

/**
 * Thread transactionally saving current new photo counter value
 * in shared preferences.
 */
final class CounterSaver extends Thread
{
  final FileNamer owner;
  
  CounterSaver(FileNamer owner)
  {
    super();
    this.owner = owner;
  }
  
  @Override
  public final void run()
  {
    // This stores whatever the counter holds when the thread runs, which may differ from the value
    // at start.
    owner.prefs.edit().putInt("cnt", owner.counter).commit();
  }
}
