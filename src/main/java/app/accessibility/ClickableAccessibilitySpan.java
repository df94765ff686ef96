/*
 * A clickable text span that, when tapped, forwards the click to an accessibility node by
 * performing a stored action with the span's id attached in a Bundle.
 */
package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class ClickableAccessibilitySpan extends ClickableSpan {

    private final int spanId;
    private final AccessibilityNodeInfoCompat host;
    private final int action;

    public ClickableAccessibilitySpan(int spanId, AccessibilityNodeInfoCompat host, int action) {
        this.spanId = spanId;
        this.host = host;
        this.action = action;
    }

    @Override
    public void onClick(View widget) {
        // A fresh Bundle per click carries spanId under a fixed key, so the node's action handler
        // can tell which span was tapped.
        Bundle args = new Bundle();
        args.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        host.performAction(action, args);
    }
    
}
