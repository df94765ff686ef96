/*
 * Static helpers that set scroll limits and a virtual source on an AccessibilityRecord, each
 * passing its arguments straight to the record's own setter.
 */
package app.accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityRecord;

public abstract class AccessibilityRecordHelper {

    public static void setMaxScrollX(AccessibilityRecord accessibilityRecord, int maxScrollX) {
        accessibilityRecord.setMaxScrollX(maxScrollX);
    }

    public static void setMaxScrollY(AccessibilityRecord accessibilityRecord, int maxScrollY) {
        accessibilityRecord.setMaxScrollY(maxScrollY);
    }

    /**
     * virtualDescendantId names a virtual child inside root rather than a real View, and the
     * record reports root plus that id as its source.
     */
    public static void setSource(AccessibilityRecord accessibilityRecord, View root, int virtualDescendantId) {
        accessibilityRecord.setSource(root, virtualDescendantId);
    }
}
