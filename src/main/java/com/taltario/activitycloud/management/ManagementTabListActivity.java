package com.taltario.activitycloud.management;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.taltario.activitycloud.R;

public class ManagementTabListActivity extends AppCompatActivity {

    /**
     * The adapter that provides the fragments for each of the sections.
     */
    private ListPagerAdapter pagerAdapter;

    /**
     * The {@link androidx.viewpager.widget.ViewPager} that will host the section contents.
     */
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView ongoingTab;
    private TextView expiredTab;
    private String[] tabTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management_tab_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.activity_management);
        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        pagerAdapter = new ListPagerAdapter(getSupportFragmentManager());
        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
        tabTitles = new String[]{"進行中", "已過期"};
        setupTabs();
    }

    public void setupTabs() {

        tabLayout = (TabLayout) findViewById(R.id.tabs2);
        tabLayout.setupWithViewPager(viewPager);

        ongoingTab = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        ongoingTab.setText(tabTitles[0]);
        ongoingTab.setTextColor(getResources().getColor(R.color.white));
        ongoingTab.setTextSize(16);
        ongoingTab.setGravity(Gravity.CENTER);
        tabLayout.getTabAt(0).setCustomView(ongoingTab);

        expiredTab = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        expiredTab.setText(tabTitles[1]);
        expiredTab.setTextSize(16);
        expiredTab.setTextColor(getResources().getColor(R.color.text419a30));
        expiredTab.setGravity(Gravity.CENTER);
        tabLayout.getTabAt(1).setCustomView(expiredTab);

        final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab == tabLayout.getTabAt(0)) {
                    ongoingTab.setTextColor(getResources().getColor(R.color.white));
                    viewPager.setCurrentItem(0);
                }
                if (tab == tabLayout.getTabAt(1)) {
                    expiredTab.setTextColor(getResources().getColor(R.color.white));
                    viewPager.setCurrentItem(1);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab == tabLayout.getTabAt(0)) {
                    ongoingTab.setTextColor(getResources().getColor(R.color.text419a30));
                }

                if (tab == tabLayout.getTabAt(1)) {
                    expiredTab.setTextColor(getResources().getColor(R.color.text419a30));
                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

        };

        tabLayout.setOnTabSelectedListener(tabSelectedListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId() ;
        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public class ListPagerAdapter extends FragmentPagerAdapter {

        public ListPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                fragment = new ManagementActivityFragment();
                Bundle bundle = new Bundle();
                bundle.putString("ongoing", "Y");
                fragment.setArguments(bundle);
            }
            if (position == 1) {
                fragment = new ManagementActivityFragment();
                Bundle bundle = new Bundle();
                bundle.putString("ongoing", "N");
                fragment.setArguments(bundle);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

    }
}
