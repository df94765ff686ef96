/*
 * Shows one stored registration as two expandable rows of InfoZoneAdapter. The first row carries
 * the activity id with the ticket id, register mail and serial from the extras. The second row
 * carries only the SID. The title is the activity name that MyActivityStore finds for ActivityID.
 */
package com.taltario.activitycloud.myactivity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltario.activitycloud.R;

import app.activity2.MyActivityStore;
import app.activitylist.InfoItem;
import app.activitylist.InfoZoneAdapter;

import java.util.ArrayList;

/**
 * One stored registration with check-points (extras SID, ActivityID, TicketID, RegisterMail,
 * Serial): the registration first, then its check-points with their states, as expandable rows
 * of InfoZoneAdapter.
 */
public class ExpandRegister extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expand);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        String activityId = bundle.getString("ActivityID");
        // Expects a stored activity for this id, because the result is used without a check.
        setTitle(new MyActivityStore(this).findLatestActivity(activityId).getActivityName());

        ArrayList items = new ArrayList();
        // All of this row's values come straight from the intent extras; nothing is read from
        // storage for it.
        InfoItem register = new InfoItem("4", getString(R.string.title_ticket_info));
        register.setActivityId(activityId);
        register.setTicketId(bundle.getString("TicketID"));
        register.setRegisterEmail(bundle.getString("RegisterMail"));
        register.setSerial(bundle.getString("Serial"));
        items.add(register);

        // Only the SID is set on this row, so the check-points it lists must come from that id.
        InfoItem subLevels = new InfoItem("3", getString(R.string.title_sub_level));
        subLevels.setSubLevelId(bundle.getString("SID"));
        items.add(subLevels);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewExpand);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new InfoZoneAdapter(items));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen and still passes the item to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
