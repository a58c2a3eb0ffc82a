/*
 * Runnable that performs one step of whichever held action is active and reschedules itself on
 * uiDelayHandler while that flag stays set. Flags are checked in a fixed order, so only the first
 * set one acts per tick. In photo mode the order is longPressed, zoomOutHeld, then scrollHeld; in
 * object mode it is firstHoldActive, leftLongHeld, secondHoldActive, thirdHoldActive,
 * zoomInLongHeld, then zoomOutLongHeld. When a flag is cleared, as the touch listeners do on
 * release, the loop ends at the next tick.
 */
package ru.zalritia.android.geocam.cam;

/**
 * Runnable used to repeat action while a widget is pressed and held.
 */
final class RepeatActionRunnable implements Runnable
{
  final CameraActivity activity;
  
  RepeatActionRunnable(CameraActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    if (!activity.inObjectMode)
    {
      if (activity.longPressed)
      {
        activity.zoomIn();
        // Photo-mode zoom repeats every 50 ms; object-mode actions repeat every 100 ms.
        activity.uiDelayHandler.postDelayed(this, 50);
      }
      else
      {
        if (activity.zoomOutHeld)
        {
          activity.zoomOut();
          activity.uiDelayHandler.postDelayed(this, 50);
        }
        else
        {
          if (activity.scrollHeld)
          {
            // scrollAction runs once and is not rescheduled.
            activity.scrollAction();
          }
        }
      }
    }
    else
    {
      if (activity.firstHoldActive)
      {
        activity.leftAction();
        activity.uiDelayHandler.postDelayed(this, 100);
      }
      else
      {
        if (activity.leftLongHeld)
        {
          activity.leftLongAction();
          activity.uiDelayHandler.postDelayed(this, 100);
        }
        else
        {
          if (activity.secondHoldActive)
          {
            activity.modeAction();
            activity.uiDelayHandler.postDelayed(this, 100);
          }
          else
          {
            if (activity.thirdHoldActive)
            {
              activity.flashAction();
              activity.uiDelayHandler.postDelayed(this, 100);
            }
            else
            {
              if (activity.zoomInLongHeld)
              {
                activity.zoomInAction();
                activity.uiDelayHandler.postDelayed(this, 100);
              }
              else
              {
                if (activity.zoomOutLongHeld)
                {
                  activity.zoomOutAction();
                  activity.uiDelayHandler.postDelayed(this, 100);
                }
              }
            }
          }          
        }
      }
    }
  }
}
