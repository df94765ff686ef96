/*
 * Displays the stored tickets of one activity as swipeable pages, each showing details, a QR code
 * or status image, and refund and detail actions. The activity loads every ticket for the
 * "ActivityID" extra from MyActivityStore into tickets, which TicketPagerAdapter shares to build
 * one TicketFragment per entry. newInstance passes only four identifying keys, and the fragment
 * re-queries the store with them in onCreateView to fill its views. Taps on the address open a map
 * search, "more detail" opens RegisterDetailActivity when a network is available, and the refund
 * row appears only inside the ticket's validity window.
 */
package com.taltario.activitycloud.more;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.taltario.activitycloud.R;
import com.taltario.activitycloud.management.RegisterDetailActivity;

import app.activity.model.ActivityDetail;
import app.activity2.MyActivityStore;
import app.auth2.UserPreferences;
import app.attrs.TextEscaper;
import barcode.QrBitmapEncoder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TicketSelectActivity extends AppCompatActivity {

    private String activityId;
    private String placeholder;
    private TicketPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Raw list of ActivityDetail entries; the pager adapter reads its size and casts each element
     * by position.
     */
    private ArrayList tickets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_select);
        Bundle parameters = getIntent().getExtras();
        this.placeholder = "";
        // The intent is expected to carry an "ActivityID" extra; everything shown derives from it.
        this.activityId = parameters.getString("ActivityID");
        MyActivityStore store = new MyActivityStore(this);
        this.tickets = store.queryByActivityId(this.activityId);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        pagerAdapter = new TicketPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // With autoRefresh true, the tab strip rebuilds its tabs from the adapter's pages whenever
        // the adapter data changes.
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setBackgroundColor(Color.parseColor("#4D4D4D"));
        // Tabs are hidden for zero or one ticket, for example a single ticket shows one page with
        // no strip. A null list leaves the tabs visible.
        if (this.tickets != null && this.tickets.size() <= 1) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ticket_select, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class TicketFragment extends Fragment {
        /**
         * Defaults are empty strings, so when the store returns no row the views show empty text
         * and the string comparisons below still have a value.
         */
        private ActivityDetail ticket = new ActivityDetail();
        private String sid = "";
        private String activityId = "";
        private String ticketId = "";
        private String serial = "";
        private String ticketName = "";
        private String ticketDate = "";
        private String address = "";
        private String registerMail = "";
        private String registerName = "";
        private String registerTel = "";
        private String remark = "";
        private String validFrom = "";
        private String validTo = "";
        private String signUpMember = "";
        private String refundFlag = "";
        private String confirmState = "";
        private String isInvalid = "";
        private String isMain = "";
        private String refundAllowed= "";
        private String token = "";

        /**
         * Only activity ID, ticket ID, register mail and serial go into the arguments. The system
         * keeps fragment arguments across recreation, and onCreateView rebuilds the rest of the
         * ticket from the store using these keys.
         */
        public static TicketFragment newInstance(ActivityDetail ticket) {
            TicketFragment fragment = new TicketFragment();
            Bundle args = new Bundle();
            args.putString("ActivityID", ticket.getActivityId());
            args.putString("TicketID", ticket.getTicketId());
            args.putString("RegisterMail", ticket.getRegisterMail());
            args.putString("Serial", ticket.getSerial());
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Returns false when the current user is the empty string; otherwise it copies that value
         * into token and returns true.
         */
        public boolean loadToken() {
            Context context = getContext();
            UserPreferences pref = new UserPreferences(context);
            if ("".equals(pref.getCurrentUser())) {
                return false;
            }
            token = pref.getCurrentUser();
            return true;
        }

        /**
         * Reports true only when an active network exists and is marked available; no active
         * network gives false.
         */
        public boolean isNetworkAvailable() {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Arguments are read on every view creation, so the fields match the keys set in
            // newInstance.
            this.activityId = getArguments().getString("ActivityID");
            this.ticketId = getArguments().getString("TicketID");
            this.registerMail = getArguments().getString("RegisterMail");
            this.serial = getArguments().getString("Serial");
            View view = inflater.inflate(R.layout.activity_myactivity_tickets_detail2, container, false);

            MyActivityStore store = new MyActivityStore(getContext());
            // Looks up by ticket ID, register mail and serial, and uses only the first matching
            // row.
            ArrayList<ActivityDetail> tickets = store.queryByTicket(this.ticketId, this.registerMail, this.serial);
            if (tickets != null && tickets.size() > 0) {
                ticket = tickets.get(0);
                ticketName = ticket.getTicketName();
                ticketDate = ticket.getDateStart()+" "+ticket.getTimeStart();
                address = ticket.getAddress();
                registerName = ticket.getRegisterName();
                registerTel=ticket.getRegisterTel();
                remark = ticket.getRemark();
                validFrom = ticket.getValidFrom();
                validTo = ticket.getValidTo();
                ticket.getIsMain();
                signUpMember = ticket.getSignUpMember();
                refundFlag = ticket.getRefundFlag();
                confirmState = ticket.getConfirmState();
                isInvalid = ticket.isInvalid();
                isMain = ticket.getIsMain();
                refundAllowed = ticket.getRefundAllowed();
                sid = ticket.getSid();
            }
            TextView textViewSerial = view.findViewById(R.id.textViewSerial);
            TextView textViewTicketName = view.findViewById(R.id.textViewTicketName);
            TextView textViewTicketDate = view.findViewById(R.id.textViewTicketDate);
            TextView textViewAddress = view.findViewById(R.id.textViewAddress);
            TextView textViewRegisterName = view.findViewById(R.id.textViewRegisterName);
            TextView textViewRegisterEmail = view.findViewById(R.id.textViewRegisterEmail);
            TextView textViewRegisterTel = view.findViewById(R.id.textViewRegisterTel);
            TextView textViewRemark = view.findViewById(R.id.textViewRemark);
            TextView textViewSignUpMember = view.findViewById(R.id.textViewSignUpMember);
            ImageView imageViewQrCode = view.findViewById(R.id.imageViewQrCode);
            final ImageView imageViewLocation = view.findViewById(R.id.imageLocation);
            final TextView textViewMoreDetail = view.findViewById(R.id.textViewMoreDetail);
            final CheckBox light = view.findViewById(R.id.checkBoxLight);

            // The serial label is built from the string resource followed by a space and the raw
            // serial.
            textViewSerial.setText(getResources().getText(R.string.ticket_serial) + " " + serial);
            textViewTicketName.setText(TextEscaper.escape(ticketName));
            textViewTicketDate.setText(TextEscaper.escape(ticketDate));
            textViewAddress.setText(TextEscaper.escape(address));
            textViewRegisterName.setText(TextEscaper.escape(registerName));
            textViewRegisterEmail.setText(TextEscaper.escape(registerMail));
            textViewRegisterTel.setText(TextEscaper.escape(registerTel));
            textViewRemark.setText(TextEscaper.escape(remark));
            textViewSignUpMember.setText(TextEscaper.escape(signUpMember));
            // The sign-up member row is made visible only when the value is non-null and
            // non-empty.
            if (signUpMember != null && !"".equals(signUpMember)) {
                LinearLayout llSignUpMember = view.findViewById(R.id.llSignUpMember);
                llSignUpMember.setVisibility(View.VISIBLE);
            }
            try {
                // The checks run in order: an invalid or main ticket shows the invalid image, an
                // unconfirmed state of "N" shows the pending image, and otherwise a QR code is
                // drawn. For example, isInvalid "N", isMain "N" and confirmState "Y" produce the
                // QR code. Any exception, including from a null field or encoding, is only logged,
                // and the image view keeps whatever it showed before.
                if (this.isInvalid.equals("Y") || this.isMain.equals("Y")) {
                    imageViewQrCode.setImageDrawable(imageViewQrCode.getContext().getResources().getDrawable(R.drawable.invalid));
                } else if (confirmState.equals("N")) {
                    imageViewQrCode.setImageDrawable(imageViewQrCode.getContext().getResources().getDrawable(R.drawable.to_be_comfirm));
                } else {
                    // The SID is encoded into an 800 by 800 QR bit matrix, which QrBitmapEncoder
                    // turns into the bitmap shown.
                    int size = 800;
                    String qrCodeData = sid;
                    BitMatrix bitMatrix = new MultiFormatWriter().encode(
                            qrCodeData,
                            BarcodeFormat.QR_CODE, size, size);
                    QrBitmapEncoder encoder = new QrBitmapEncoder();
                    Bitmap bm = encoder.createBitmap(bitMatrix);
                    imageViewQrCode.setImageBitmap(bm);
                }
            } catch (Exception ex) {
                Log.d("QR CODE ", ex.toString());
            }

            textViewAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The raw address is appended to a map search URL and opened with
                        // ACTION_VIEW; any failure, such as no app handling the intent, is
                        // swallowed.
                        String url = "http://www.google.com/maps/search/" + TicketFragment.this.address;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });
            // The location icon starts the same address search as tapping the address text.
            imageViewLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String url = "http://www.google.com/maps/search/" + TicketFragment.this.address;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });
            light.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    light.isChecked();
                }
            });
            textViewMoreDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening details needs a network; otherwise a short toast is shown. The
                    // serial is passed as an int, and IsMain is always "N".
                    if (isNetworkAvailable()) {
                        Intent intent = new Intent(view.getContext(), RegisterDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("ActivityID", activityId);
                        bundle.putString("TicketID", ticketId);
                        bundle.putInt("Serial", Integer.valueOf(serial));
                        bundle.putString("SID", sid);
                        bundle.putString("IsMain", "N");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Toast.makeText(view.getContext(), getResources().getString(R.string.no_network_service), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            Button btnTicketRefund = view.findViewById(R.id.buttonTicketRefund);
            LinearLayout llRefundButtons = view.findViewById(R.id.buttons_refund);
            try {
                // The refund row is hidden when either date is missing, refunds are not "Y", or
                // the ticket is a main ticket. Otherwise both dates are parsed as "yyyy-MM-dd
                // HH:mm". The row shows only when now is strictly between them and refundFlag is
                // not "0", so a flag of "0" hides it even inside the window. Any parse or null
                // error hides the row.
                if ((validFrom == null || "".equals(validFrom)) ||
                        (validTo == null || "".equals(validTo)) ||
                        !refundAllowed.equals("Y") ||
                        isMain.equals("Y")) {
                    llRefundButtons.setVisibility(View.GONE);
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date validFromDate = sdf.parse(validFrom);
                    Date validToDate = sdf.parse(validTo);
                    Date d = new Date();
                    if (d.after(validFromDate) && d.before(validToDate) && (!"0".equals(refundFlag))) {
                        llRefundButtons.setVisibility(View.VISIBLE);
                    } else {
                        llRefundButtons.setVisibility(View.GONE);
                    }
                }

            } catch (Exception e) {
                llRefundButtons.setVisibility(View.GONE);
            }

            btnTicketRefund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The refund confirmation dialog opens only when a current user is stored; its
                    // message is wrapped in a grey HTML font tag.
                    if (loadToken()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        builder.setMessage(Html.fromHtml("<font color='#999999'>" + getResources().getString(R.string.alert_ticket_refund) + "</font>"));
                        builder.setTitle(R.string.alert_title);
                        builder.setNegativeButton(android.R.string.no, null);
                        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            });
            return view;
        }
    }

    /**
     * An inner, non-static class, so it reads the enclosing activity's tickets list directly.
     */
    public class TicketPagerAdapter extends FragmentPagerAdapter {

        public TicketPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public float getPageWidth(int position) {
            // Each page fills the full width of the ViewPager.
            return (1.f);
        }

        @Override
        public Fragment getItem(int position) {
            // The position runs from zero to getCount minus one, and each element is cast to
            // ActivityDetail.
            return TicketFragment.newInstance((ActivityDetail) tickets.get(position));
        }

        @Override
        public int getCount() {
            // Reports no pages when tickets is null or empty.
            return tickets != null ? tickets.size() : 0;
        }

    }
}
