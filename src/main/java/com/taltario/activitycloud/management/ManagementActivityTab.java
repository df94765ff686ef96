package com.taltario.activitycloud.management;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.taltario.activitycloud.R;
import com.taltario.activitycloud.more.TestActivity;

import app.activity.ActivityChangeSupportModeRequest;
import app.activity.ManualSignRequest;
import app.activity.model.ActivityTicket;
import app.activity.model.CheckInResult;
import app.activity.model.ChangeSupportModeResult;
import app.activity.model.Contact;
import app.activity2.ActivityRegisterDao;
import app.activity2.ActivityTicketTable;
import app.activity2.SubLevelTable;
import app.attrs.TextEscaper;
import app.auth2.UserPreferences;

import java.util.ArrayList;

public class ManagementActivityTab extends AppCompatActivity {

    /**
     * The adapter that provides the fragments for each of the sections.
     */
    private TabPagerAdapter pagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager viewPager;

    private String activityName;
    private String activityId;
    private String userEmail;
    private String ticketName;
    private String ticketId;
    private String supportMode;
    private String supportModeStatus;
    private String remark;
    private String subLevel;
    private String subId;
    private String isSubCurrent;
    private String uploadSeat;
    private String resultMessage;
    private boolean modified;

    public FloatingActionButton fab;
    public FloatingActionButton fabAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management_activity_detail);

        Bundle bundle = getIntent().getExtras();
        activityId = bundle.getString("ActivityID");
        activityName = bundle.getString("ActivityName");
        ticketId = bundle.getString("TicketID");
        ticketName = bundle.getString("TicketName");
        subLevel = bundle.getString("IsSubLevel");
        if (bundle.getString("SubID") != null) {
            subId = bundle.getString("SubID");
        } else {
            subId = "";
        }

        // Without a given sub level, take the one flagged "Y"
        if (subLevel.equals("Y")) {
            ArrayList<Contact> arrayList = new SubLevelTable(this).queryBySubId(activityId, "");
            if (arrayList != null) {
                for (Contact data : arrayList) {
                    if (data.getAddress().equals("Y") && subId.equals("")) {
                        subId = data.getEmail();
                    }
                }
            }
        }
        // Is the current sub level the main one?
        if (!subId.equals("")) {
            isSubCurrent = "N";
            ArrayList<Contact> data = new SubLevelTable(this).queryMainByActivity(activityId);
            if (data != null) {
                if (data.size() > 0) {
                    if (subId.equals(data.get(0).getEmail())) {
                        isSubCurrent = "Y"; //是主層
                    } else {
                        isSubCurrent = "N"; //非主層
                    }
                }
            }
        } else {
            isSubCurrent = "Y";
        }
        ArrayList<ActivityTicket> arrayList = new ActivityTicketTable(this).queryTicket(activityId, ticketId);
        if (arrayList != null) {
            if (arrayList.size() > 0) { //SQLite有資料
                supportMode = arrayList.get(0).getSupportMode();
                supportModeStatus = arrayList.get(0).getSupportModeStatus();
                uploadSeat = arrayList.get(0).getUploadSeat();
            } else { //SQLite無資料
                supportMode = bundle.getString("SupportMode");
                supportModeStatus = bundle.getString("SupportModeStatus");
                uploadSeat = bundle.getString("IsUploadSeat");
            }
        } else { //SQLite無資料
            supportMode = bundle.getString("SupportMode");
            supportModeStatus = bundle.getString("SupportModeStatus");
            uploadSeat = bundle.getString("IsUploadSeat");
        }
        Toolbar toolbar = findViewById(R.id.ticketToolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("驗票管理");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        userEmail = (new UserPreferences(this)).getCurrentUser();
        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(3);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        keepScreenOn();

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fabAdd = (FloatingActionButton) findViewById(R.id.fabAdd);
        if (!ticketId.equals("") && uploadSeat.equals("Y") && supportMode.equals("2") &&
                isSubCurrent.equals("Y") &&
                (supportModeStatus.equals("Y") || supportModeStatus.equals("S"))) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isNetworkAvailable = isNetworkAvailable();
                if (isNetworkAvailable) {
                    openManualScan();
                } else {
                    Toast.makeText(view.getContext(), "無網路服務", Toast.LENGTH_SHORT).show();
                }
            }
        });

        if (supportMode.equals("3") && isSubCurrent.equals("Y")) {
            fabAdd.setVisibility(View.VISIBLE);
        } else {
            fabAdd.setVisibility(View.GONE);
        }
        if(!ticketId.equals("") && !uploadSeat.equals("Y") && supportMode.equals("2") && isSubCurrent.equals("Y") &&
                (supportModeStatus.equals("Y") || supportModeStatus.equals("S"))) {
            fabAdd.setVisibility(View.VISIBLE);
        }

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isNetworkAvailable = isNetworkAvailable();
                if (isNetworkAvailable) {
                    final InputMethodManager imm;
                    final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    builder.setTitle("現場報名-備註");
                    final EditText input = new EditText(view.getContext());
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    builder.setView(input);
                    // Set up the buttons
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            remark = input.getText().toString();
                            submitSupportRecord(activityId, ticketId, remark, userEmail, subId);
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                            dialog.cancel();
                        }
                    });
                    builder.show();
                    input.requestFocus();
                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                } else {
                    Toast.makeText(view.getContext(), "無網路服務", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_log, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_query_log:
                Intent logIntent = new Intent(this, LogQueryActivity.class);
                Bundle logBundle = new Bundle();
                logBundle.putString("ActivityID", activityId);
                logBundle.putString("TicketID", ticketId);
                logIntent.putExtras(logBundle);
                startActivity(logIntent);
                break;
            case R.id.action_scanner_setting:
                Intent scanIntent = new Intent(this, ScannerSettingActivity.class);
                startActivity(scanIntent);
                break;
            case R.id.action_change_support:
                showSupportModeDialog();
                break;
            case R.id.action_change_support_on:
                showSupportModeDialog();
                break;
            case R.id.action_change_support_finish:
                Toast.makeText(this, "已釋放人數", Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_change_sublevel:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                int index = 0;
                int current = 0;

                if (subLevel.equals("Y")) {
                    ArrayList<Contact> dhData = new SubLevelTable(this).queryBySubId(activityId, "");
                    if (dhData != null) {
                        final ArrayList<String> subNames = new ArrayList<String>();
                        final ArrayList<String> subIds = new ArrayList<String>();
                        for (Contact data : dhData) {
                            subNames.add(data.getPhone());
                            subIds.add(data.getEmail());
                            if (data.getAddress().equals("Y") && subId.equals("") ||
                                    data.getEmail().equals(subId)) {
                                current = index;
                            }
                            index++;
                        }

                        builder.setTitle("請選擇關卡")
                                .setSingleChoiceItems(subNames.toArray(new String[subNames.size()]), current, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        reloadWithSubId(subIds.get(which));
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent intent) {
        super.onActivityResult(reqCode, resultCode, intent);

        switch (reqCode) {
            case 666:
                resultMessage = "";
                String message = intent.getStringExtra("Message");
                String colorCode = intent.getStringExtra("ColorCode");
                if (resultCode == RESULT_OK) {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                } else if (resultCode == RESULT_CANCELED) {
                    if (!message.equals("") && !colorCode.equals("")) {
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    public void keepScreenOn() {
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception ignored) {
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isAvailable()) {
            isAvailable = true;
        }
        return isAvailable;
    }

    public void openManualScan() {
        Intent intent = new Intent(this, TestActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("ActivityID", activityId);
        bundle.putString("TicketID", ticketId);
        bundle.putString("IsManual", "Y");
        bundle.putString("SID", "manual.scan@mail.example");
        intent.putExtras(bundle);

        startActivityForResult(intent, 666);
    }

    protected void showSupportModeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ArrayList<String> options = new ArrayList<String>();
        final ArrayList<String> modes = new ArrayList<String>();

        if (supportModeStatus.equals("N")) {
            options.add("報到與後補同時進行");
            options.add("釋放人數(刪除未報到)");
            modes.add("S");
            modes.add("Y");
        } else if (supportModeStatus.equals("S")) {
            options.add("釋放人數(刪除未報到)");
            modes.add("Y");
        }

        builder.setTitle("請選擇模式")
                .setSingleChoiceItems(options.toArray(new String[options.size()]), -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        changeSupportMode(activityId, ticketId, modes.get(which), userEmail);
                        dialog.dismiss();
                    }
                }).show();
    }

    public void sendActivityRequest(String activityId, String ticketId) {
        ActivityRegisterDao dao = new ActivityRegisterDao(this);
        dao.deleteByTicket(activityId, ticketId, "");
    }

    public void saveTicketRecord(String ticketId, String supportMode, String supportModeStatus) {
        ActivityTicketTable ticketTable = new ActivityTicketTable(this);
        ticketTable.updateSupportMode(ticketId, supportMode, supportModeStatus);
    }

    public void changeSupportMode(String activityId, String ticketId, String modeStatus, String email) {
        ActivityChangeSupportModeRequest request = new ActivityChangeSupportModeRequest(this, true, activityId, ticketId, modeStatus, email);
        request.setCallback(new ActivityChangeSupportModeRequest.ChangeSupportCallback() {
            @Override
            public void onResult(Context context, ChangeSupportModeResult result) {
                if (result != null) {
                    Toast.makeText(ManagementActivityTab.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    if (result.isSuccess()) {
                        sendActivityRequest(activityId, ticketId);
                        saveTicketRecord(ticketId, "2", result.getSeatStatus());
                        reloadWithSubId(subId);
                    }
                }
            }
        });
        request.buildParams();
    }

    public void submitSupportRecord(String activityID, final String ticketID, String remark, String verifyId, String subId) {
        ManualSignRequest request = new ManualSignRequest(this, true, activityID, ticketID, verifyId, remark, subId);
        request.setListener(new ManualSignRequest.ManualSignCallback() {
            @Override
            public void onLoaded(Context context, CheckInResult result) {
                if (result != null) {
                    String code = result.getCode();
                    modified = result.isModified();
                    String message = result.getMessage();

                    Toast.makeText(ManagementActivityTab.this, code + " " + message, Toast.LENGTH_SHORT).show();
                }
            }
        });
        request.buildParams();
    }

    public void reloadWithSubId(String subId) {
        Intent intent = getIntent();
        finish();

        Bundle bundle = new Bundle();
        bundle.putString("ActivityID", TextEscaper.escape(activityId));
        bundle.putString("ActivityName", TextEscaper.escape(activityName));
        bundle.putString("SupportMode", TextEscaper.escape(supportMode));
        bundle.putString("IsSubLevel", TextEscaper.escape(subLevel));
        bundle.putString("SubID", TextEscaper.escape(subId));
        intent.putExtras(bundle);

        startActivity(intent);
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return StatisticsFragment.newInstance(activityId, ticketId, activityName, ticketName,
                        supportMode, supportModeStatus, subLevel, subId);
            } else if (position == 1) {
                final RegisterListFragment fragment = new RegisterListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("ActivityID", activityId);
                bundle.putString("TicketID", ticketId);
                bundle.putString("IsSubLevel", subLevel);
                bundle.putString("SubID", subId);
                fragment.setArguments(bundle);
                return fragment;
            } else if (position == 2) {
                return TicketCheckFragment.newInstance(activityId, ticketId, uploadSeat, supportMode, supportModeStatus, subLevel, subId);
            } else {
                // getItem is called to instantiate the fragment for the given page.
                return PlaceholderFragment.newInstance(position + 1);
            }
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "統計";
                case 1:
                    return "報名清單";
                case 2:
                    return "驗票";
            }
            return null;
        }
    }

    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_management_activity_detail, container, false);
            TextView textView = (TextView) rootView.findViewById(R.id.section_label);
            textView.setText(getString(R.string.section_format, getArguments().getInt(ARG_SECTION_NUMBER)));
            return rootView;
        }
    }
}
