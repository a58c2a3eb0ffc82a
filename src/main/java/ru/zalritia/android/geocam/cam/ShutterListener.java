package ru.zalritia.android.geocam.cam;

/**
 * Listener for shutter button events.
 */
public interface ShutterListener
{
  /**
   * Called when the shutter is activated. The state callback below reports press and release
   * separately.
   */
  void onShutterPressed(ShutterButton button);
  
  void onShutterStateChanged(ShutterButton button, boolean pressed);
}
