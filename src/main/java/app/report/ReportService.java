/*
 * Contract for recording events, page views and leveled messages, plus release to let pending
 * uploads finish.
 */
package app.report;

import android.content.Context;

public interface ReportService {
    /**
     * Each level is stored as its string code, from "0" for Fatal to "3" for Low.
     */
    enum Severity {
        Fatal("0"),
        High("1"),
        Middle("2"),
        Low("3");

        private String value;
        private Severity(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    void report(Context context, String agentId, String category, String action, String label);
    void reportWithDetail(Context context, String agentId, String pageName);
    void reportWithLevel(Context context, String agentId, Severity severity, String message);
    void release();
}
