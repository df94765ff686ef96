package com.taltario.activitycloud.message;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.taltario.activitycloud.R;

import app.notice.data.MessageReadRequest;

/**
 * One notice of type T, its content as plain text. Extras as MessageFragment passes them: MsgId,
 * ReceiverUserId, SolutionId, ReadStatus, NoticeTitle, NoticeContent, CreateDate. Opening an
 * unread notice marks it read on the server.
 */
public class MessageDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The layout must be set before the views below are looked up. Subclasses choose it
        // through getLayoutRes, and it must hold message_title and message_date.
        setContentView(getLayoutRes());
        ((TextView) findViewById(R.id.message_title)).setText(extras.getString("NoticeTitle"));
        ((TextView) findViewById(R.id.message_date)).setText(extras.getString("CreateDate"));
        showContent(extras.getString("NoticeContent"));

        // Only a first creation sends the read mark, so recreating the screen does not send it
        // again. Notices already marked "R" send nothing.
        if (savedInstanceState == null && !"R".equals(extras.getString("ReadStatus"))) {
            new MessageReadRequest(this, extras.getInt("MsgId"), extras.getString("ReceiverUserId"),
                    extras.getString("SolutionId")).send();
        }
    }

    /**
     * Overridden by MessageDetailHtmlActivity, whose layout holds a WebView instead of
     * message_content.
     */
    protected int getLayoutRes() {
        return R.layout.activity_message_detail;
    }

    protected void showContent(String content) {
        ((TextView) findViewById(R.id.message_content)).setText(content);
    }
}
