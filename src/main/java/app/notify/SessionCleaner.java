package app.notify;

import android.app.Activity;

/**
 * Base class for uncaught exception handlers.
 */
public abstract class SessionCleaner implements Thread.UncaughtExceptionHandler {
  /**
   * Prepare the given activity for exception handling; currently does nothing.
   * @param act the activity
   */
  public static void prepareActivity(Activity act) {
  }
}
