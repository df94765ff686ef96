/*
 * Lists an activity's check-in records and reloads them for each query. onCreate reads the two
 * extras, attaches the adapter with an empty view, and loads once with an empty query, so the
 * screen fills without a button press. The query button loads again with the trimmed text. Each
 * load builds a new RegisterLogRequest, whose callback replaces the adapter's whole list.
 */
package com.taltario.activitycloud.management;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.taltario.activitycloud.R;

import app.activity.RegisterLogRequest;
import app.activity.model.Record;

import java.util.ArrayList;

/**
 * Check-in log of one activity (and ticket, when TicketID is not empty), filtered by the query
 * string typed in. Requires the extras ActivityID and TicketID.
 */
public class LogQueryActivity extends AppCompatActivity {
    private String activityId;
    private String ticketId;
    private EditText queryEdit;
    private LogAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_query);
        setTitle(R.string.action_query_log);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        activityId = extras.getString("ActivityID");
        ticketId = extras.getString("TicketID");

        queryEdit = (EditText) findViewById(R.id.editTextLogQuery);
        ListView listView = (ListView) findViewById(R.id.listViewLog);
        // The empty view shows whenever the adapter has no rows, including after a failed load has
        // cleared it.
        listView.setEmptyView(findViewById(R.id.txtLogEmpty));
        adapter = new LogAdapter(this);
        listView.setAdapter(adapter);

        Button queryButton = (Button) findViewById(R.id.btnLogQuery);
        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadLog(queryEdit.getText().toString().trim());
            }
        });
        loadLog("");
    }

    public void loadLog(String queryString) {
        // Each call creates a fresh request carrying the ids read in onCreate and the given query.
        // Its callback hands the result straight to the adapter, so whichever reply arrives last
        // decides the rows shown.
        RegisterLogRequest request = new RegisterLogRequest(this, activityId, ticketId, queryString, true);
        request.setListener(new RegisterLogRequest.LogCallback() {
            @Override
            public void onLoaded(Context context, ArrayList<Record> result) {
                adapter.setItems(result);
            }
        });
        request.buildParams();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter over a list of Record rows, one inflated row layout per record, reusing rows that
     * the ListView recycles.
     */
    private class LogAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<Record> items = new ArrayList<>();

        LogAdapter(Context context) {
            this.context = context;
        }

        /**
         * Null (a failed request) clears the list.
         */
        void setItems(ArrayList<Record> records) {
            // The list passed in is kept itself, not a copy of it.
            items = records == null ? new ArrayList<Record>() : records;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids follow list order rather than records.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // A row is inflated only when no recycled row is given. A recycled row has all four
            // texts overwritten below, so nothing from its earlier record remains.
            if (row == null) {
                row = LayoutInflater.from(context).inflate(R.layout.activity_list_log, parent, false);
            }
            Record record = items.get(position);
            ((TextView) row.findViewById(R.id.txtLogTime)).setText(record.getCheckTime());
            ((TextView) row.findViewById(R.id.txtLogStatus)).setText(record.getStatusRemark());
            ((TextView) row.findViewById(R.id.txtLogName)).setText(record.getUserName() + " " + record.getRegister()
                    + "  #" + record.getSerial());
            ((TextView) row.findViewById(R.id.txtLogDetail)).setText(record.getTicketName() + " / "
                    + record.getCreateUser() + " / " + record.getDevice() + " " + record.getSystemRemark());
            return row;
        }
    }
}
