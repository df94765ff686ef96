/*
 * Lists the info zones of one stored activity as expandable rows. The activity name from
 * MyActivityStore becomes the title. The rows go into a raw list: first one summary row that
 * carries only the activity id, then one row per zone that queryByActivity returns. The list is
 * handed to InfoZoneAdapter in a vertical RecyclerView.
 */
package com.taltario.activitycloud.myactivity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltario.activitycloud.R;

import app.activity.model.InfoZone;
import app.activity2.InfoZoneTable;
import app.activity2.MyActivityStore;
import app.activitylist.InfoItem;
import app.activitylist.InfoZoneAdapter;

import java.util.ArrayList;

/**
 * Info zones of one stored activity (extra ActivityID): the activity summary first, then each
 * info zone in SortNum order, as expandable rows of InfoZoneAdapter.
 */
public class ExpandActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expand);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String activityId = getIntent().getExtras().getString("ActivityID");
        // Expects MyActivityStore to hold an activity with this id, because the result is used
        // without a check.
        setTitle(new MyActivityStore(this).findLatestActivity(activityId).getActivityName());

        ArrayList items = new ArrayList();
        InfoItem summary = new InfoItem("2", getString(R.string.title_activity_info));
        summary.setActivityId(activityId);
        items.add(summary);

        ArrayList<InfoZone> zones = new InfoZoneTable(this).queryByActivity(activityId);
        // A null result from queryByActivity leaves the list with only the summary row.
        if (zones != null) {
            for (InfoZone zone : zones) {
                // The short subject is the row title, the full subject goes in as genre and the
                // zone content as HTML.
                InfoItem item = new InfoItem("1", zone.getShortSubject());
                item.setGenre(zone.getSubject());
                item.setHtml(zone.getContent());
                items.add(item);
            }
        }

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
