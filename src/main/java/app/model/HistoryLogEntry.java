package app.model;

/**
 * One row of the history log: the device record and its five event, action and tag slots.
 */
public class HistoryLogEntry {
    public DeviceLogInfo info;
    public String[] events;
    public String[] actions;
    public String[] tags;
    public String otherData;
}
