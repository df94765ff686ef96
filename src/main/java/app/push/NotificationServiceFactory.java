package app.push;

/**
 * Creates the application's notification service when none exists yet.
 */
public interface NotificationServiceFactory {
    NotificationServiceBase create();
}
