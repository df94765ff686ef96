package app.model;

/**
 * One row of the error log: the device record, the severity code and the message.
 */
public class ErrorLogEntry {
    public DeviceLogInfo info;
    public String errorType;
    public String logMessage;
}
