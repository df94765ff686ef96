package app.log;

/**
 * All methods are empty, so calls here produce no output.
 */
public abstract class Logger {
	public static void logInfo(String clazz, String msg) {
		// do nothing
	}
	
	public static void logError(String clazz, String msg, Throwable e) {
		//do nothing
	}
	
	public static void logDebug(String clazz, String msg) {
		//do nothing
	}
}
