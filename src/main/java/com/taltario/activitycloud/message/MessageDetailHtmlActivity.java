package com.taltario.activitycloud.message;

import android.webkit.WebView;

import com.taltario.activitycloud.R;

/**
 * One notice of type H, its content shown as HTML; otherwise as MessageDetailActivity.
 */
public class MessageDetailHtmlActivity extends MessageDetailActivity {

    @Override
    protected int getLayoutRes() {
        // This layout also needs message_title and message_date, which the base onCreate fills.
        return R.layout.activity_message_detail_html;
    }

    /**
     * With no base URL, the HTML is loaded from the text itself as utf-8.
     */
    @Override
    protected void showContent(String content) {
        ((WebView) findViewById(R.id.message_webview)).loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }
}
