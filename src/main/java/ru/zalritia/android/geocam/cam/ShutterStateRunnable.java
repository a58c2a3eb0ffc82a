package ru.zalritia.android.geocam.cam;

/**
 * Resets/sets shutter pressed state when the animation would be finished.
 */
final class ShutterStateRunnable implements Runnable
{
  /**
   * This runnable is meant to be posted with a delay so the pressed state changes after the
   * animation ends.
   */
  final ShutterButton button;
  
  /**
   * Pressed/unpressed state to be set.
   */
  private final boolean pressed;
  
  ShutterStateRunnable(ShutterButton button, boolean pressed)
  {
    this.button = button;
    this.pressed = pressed;
  }
  
  @Override
  public final void run()
  {
    button.setPressedInternal(pressed);
  }
}
