/*
 * A fragment that sends one check-in request per code and reports the result. newInstance packs
 * the ids and modes into arguments; onCreate copies them into fields along with the current user,
 * and onCreateView wires both the button and the editor action to checkIn. checkIn trims the code,
 * checks the network, and sends ActivityRegisterCheckIn. A successful reply first updates local
 * rows through ActivityRegisterDao, then showResult colours the panel, shows the seat line and
 * calls signal; the code box is cleared after each reply handled while the fragment is attached.
 */
package com.taltario.activitycloud.management;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.taltario.activitycloud.R;

import app.activity.ActivityRegisterCheckIn;
import app.activity.model.CheckInResult;
import app.activity2.ActivityRegisterDao;
import app.auth2.UserPreferences;
import app.download.SystemPrefs;
import app.download.Utils;

/**
 * Ticket check page of the management tab: checks a registration in by the code on its ticket
 * (the SID that the ticket's QR code holds), typed in or handed over by a scanner through
 * checkIn(String), and shows the server's reply. Vibrates and sounds as ScannerSettingActivity
 * stored in settings slot two.
 */
public class TicketCheckFragment extends Fragment {
    private String activityId;
    private String ticketId;
    /**
     * The IsUploadSeat argument; only "Y" shows the seat line in showResult.
     */
    private String uploadSeat;
    /**
     * Empty when the argument is absent; it is passed on with every check-in request.
     */
    private String supportModeStatus;
    private String subId;
    private String currentUser;

    private EditText codeEdit;
    private View resultLayout;
    private TextView nameView;
    private TextView messageView;
    private TextView seatView;

    /**
     * Required so the framework can recreate the fragment; values are set through newInstance
     * instead.
     */
    public TicketCheckFragment() {
    }

    /**
     * Stores every value in the fragment arguments, which the framework keeps when it recreates
     * the fragment, so onCreate can read them again.
     */
    public static TicketCheckFragment newInstance(String activityId, String ticketId, String uploadSeat, String supportMode, String supportModeStatus, String isSubLevel, String subId) {
        TicketCheckFragment fragment = new TicketCheckFragment();
        Bundle args = new Bundle();
        args.putString("ActivityID", activityId);
        args.putString("TicketID", ticketId);
        args.putString("IsUploadSeat", uploadSeat);
        args.putString("SupportMode", supportMode);
        args.putString("SupportModeStatus", supportModeStatus);
        args.putString("IsSubLevel", isSubLevel);
        args.putString("SubID", subId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        activityId = args.getString("ActivityID");
        ticketId = args.getString("TicketID");
        uploadSeat = args.getString("IsUploadSeat");
        supportModeStatus = args.getString("SupportModeStatus", "");
        subId = args.getString("SubID");
        // Read once here and sent with each check-in.
        currentUser = new UserPreferences(getContext()).getCurrentUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_ticket_check, container, false);
        codeEdit = (EditText) root.findViewById(R.id.editTextTicketCode);
        resultLayout = root.findViewById(R.id.linearLayoutCheckResult);
        nameView = (TextView) root.findViewById(R.id.txtCheckName);
        messageView = (TextView) root.findViewById(R.id.txtCheckMessage);
        seatView = (TextView) root.findViewById(R.id.txtCheckSeat);
        Button checkButton = (Button) root.findViewById(R.id.btnTicketCheck);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkIn(codeEdit.getText().toString());
            }
        });
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // A hardware scanner types the code and ends it with Enter.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    checkIn(codeEdit.getText().toString());
                    // Returning true consumes the action, so the Enter key is not handled any
                    // further.
                    return true;
                }
                return false;
            }
        });
        return root;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // While this page shows, the log query and scanner settings items are visible and the
        // support and sub-level items are hidden. Each of these ids must exist in the menu.
        menu.findItem(R.id.action_query_log).setVisible(true);
        menu.findItem(R.id.action_scanner_setting).setVisible(true);
        menu.findItem(R.id.action_change_support).setVisible(false);
        menu.findItem(R.id.action_change_support_on).setVisible(false);
        menu.findItem(R.id.action_change_support_finish).setVisible(false);
        menu.findItem(R.id.action_change_sublevel).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Checks in the registration that the code (the SID on the ticket) names. Needs the network;
     * an empty code does nothing.
     */
    public void checkIn(final String code) {
        // Trimming drops surrounding whitespace, such as a scanner's trailing newline. The trimmed
        // value is the SID used both in the request and in the local update.
        final String sid = code.trim();
        if (sid.equals("")) {
            return;
        }
        // Offline, no request is sent and only a toast is shown.
        if (!isNetworkAvailable()) {
            Toast.makeText(getActivity(), R.string.no_network_service, Toast.LENGTH_SHORT).show();
            return;
        }
        // Sends "Y" and "S" as fixed values, along with the device serial, the current user, and
        // the ticket and sub ids from the arguments. The local update on success uses the same "Y"
        // and "S".
        ActivityRegisterCheckIn request = new ActivityRegisterCheckIn(getActivity(), true, sid, activityId, "Y",
                Utils.getDeviceSerial(), currentUser, "S", ticketId, subId, supportModeStatus);
        request.setListener(new ActivityRegisterCheckIn.CheckInListener() {
            @Override
            public void onResult(Context context, CheckInResult result) {
                // A null result, or a fragment that is no longer attached, skips everything, since
                // showResult needs this fragment's views and resources.
                if (result != null && isAdded()) {
                    if (result.isSuccess()) {
                        // Only a successful check-in touches the local table, using the same SID,
                        // ticket and sub id as the request.
                        ActivityRegisterDao dao = new ActivityRegisterDao(context);
                        dao.updateCheckInStatus(sid, activityId, "Y", "S", ticketId, subId);
                        dao.updateSyncFlag(sid, "Y", ticketId, subId);
                    }
                    showResult(result);
                    // Cleared after every handled reply, success or not, so the box is ready for
                    // the next scan.
                    codeEdit.setText("");
                }
            }
        });
        request.send();
    }

    public void showResult(CheckInResult result) {
        resultLayout.setVisibility(View.VISIBLE);
        nameView.setText(result.getRegisterName());
        messageView.setText(result.getMessage());
        // The default colour follows the outcome. A colour code from the server overrides it, with
        // or without a leading "#": "00AA00" becomes "#00AA00". An unparsable code makes
        // parseColor throw IllegalArgumentException, and the default stays.
        int color = getResources().getColor(result.isSuccess() ? R.color.check_in_success : R.color.check_in_failure);
        String colorCode = result.getColorCode();
        if (colorCode != null && !colorCode.equals("")) {
            try {
                color = Color.parseColor(colorCode.startsWith("#") ? colorCode : "#" + colorCode);
            } catch (IllegalArgumentException ignored) {
                // keeps the colour of the result
            }
        }
        resultLayout.setBackgroundColor(color);
        // getIsOpenSeat "Y" shows the open text; any other value, null included, shows the closed
        // one.
        if ("Y".equals(uploadSeat)) {
            seatView.setVisibility(View.VISIBLE);
            seatView.setText("Y".equals(result.getIsOpenSeat()) ? R.string.ticket_check_seat_open : R.string.ticket_check_seat_closed);
        } else {
            seatView.setVisibility(View.GONE);
        }
        signal(result.isSuccess());
    }

    /**
     * Slot two: "1" (or not yet set) vibrate and tone, "2" vibrate only, "3" tone only, "4" neither.
     */
    public void signal(boolean success) {
        String option = new SystemPrefs(getContext()).getSlotTwo();
        // An empty value counts as option "1". Any other value outside "1" to "3", such as "4",
        // gives neither vibration nor tone.
        boolean vibrate = option.equals("") || option.equals("1") || option.equals("2");
        boolean tone = option.equals("") || option.equals("1") || option.equals("3");
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // Success buzzes for 200 ms and failure for 600 ms, so the two can be told apart
                // without looking.
                vibrator.vibrate(success ? 200 : 600);
            }
        }
        if (tone) {
            // Volume 100 is the top of ToneGenerator's 0 to 100 range.
            final ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
            generator.startTone(success ? ToneGenerator.TONE_PROP_ACK : ToneGenerator.TONE_PROP_NACK, 300);
            // Released 400 ms later, after the 300 ms tone has ended; releasing it at once would
            // cut the tone off.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    generator.release();
                }
            }, 400);
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network that reports itself available; with no active
        // network the result is false.
        return networkInfo != null && networkInfo.isAvailable();
    }
}
