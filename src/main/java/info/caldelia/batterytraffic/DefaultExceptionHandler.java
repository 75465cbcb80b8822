package info.caldelia.batterytraffic;

import android.content.Context;

import info.caldelia.batterytraffic.util.Logger;

/**
 * Uncaught exception handler that records information to the log file and
 * then passes the exception on to the previous handler.
 */
class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

  private final Thread.UncaughtExceptionHandler previousUeh;
  private final Context context;

  /**
   * @param context The context used for logging.
   * @param previousUeh The previous uncaught exception handler.
   */
  public DefaultExceptionHandler(Context context,
      Thread.UncaughtExceptionHandler previousUeh) {
    this.context = context;
    this.previousUeh = previousUeh;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    Logger.log(context, "Uncaught exception from thread " + thread.getName());
    Logger.logException(context, ex);
    // Logging happens first because the previous handler may end the process; previousUeh must not
    // be null here.
    previousUeh.uncaughtException(thread, ex);
  }

}
