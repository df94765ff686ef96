/*
 * Fetches activities for the posted status, company, user and email, and converts each JSON entry
 * into an ActivityInfo2 with its attached files. send() posts the four filter fields.
 * handleResponse() expects the body to be a bare JSON array, rewrites each start and end time
 * without seconds, and hands the list to the listener. The listener gets null both for a failed
 * reply and for an empty array.
 */
package app.activity;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import app.activity.model.ActivityInfo2;
import app.activity.model.Activity2;
import util.JsonFormatter;

public class ActivitySearchAll extends ApiRequest {
    private SearchAllListener listener;
    private String status;
    private String companyId;
    private String userId;
    private String email; 
    public interface SearchAllListener {
        void onResult(Context context, ArrayList<ActivityInfo2> info);
    }

    public ActivitySearchAll(Context context, String status,
                             String companyID, String userID, String email,boolean isProcessing) {
        super(context, "ActivitySearchAll_V1_6_1", isProcessing);

        // 依順序賦值
        this.companyId = companyID;
        this.userId = userID;
        this.email = email;
        this.status = status;
    }
    
    @Override
    public void handleResponse(Pair response) {
        if (listener != null) {
            // info is created only when the array has entries, so an empty array and a non-200
            // reply both give null.
            ArrayList<ActivityInfo2> info = null;
            if (response != null) {
                switch ((int) response.first) {
                    case 200: {
                        try {
                            // The body must be a top-level JSON array. An object body throws here
                            // while info is still null, so the listener gets null.
                            JSONArray jArray = new JSONArray((String) response.second);
                            if (jArray.length() > 0) {
                                info = new ArrayList<>();
                            }
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject data = jArray.getJSONObject(i);
                                String aid = data.getString("ActivityID");
                                String aname = data.getString("ActivityName");
                                String startDate = data.getString("ActivityStartTime");
                                // Times arrive as "yyyy-MM-dd HH:mm:ss" and are rewritten without
                                // seconds, so a time of 18:30:45 becomes 18:30. Parsing and
                                // formatting both use the default time zone, so the clock time is
                                // carried over unchanged.
                                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // A time in any other layout throws ParseException into the catch.
                                // Only the activities before it are then handed to the listener.
                                Date start = sdf.parse(startDate);
                                DateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                startDate = sdf2.format(start);
                                String endDate = data.getString("ActivityEndTime");
                                Date end = sdf.parse(endDate);
                                endDate = sdf2.format(end);
                                String desc = data.getString("ActivityDescription");
                                String window = data.getString("ContactWindow");
                                String mail = data.getString("ContactEmail");
                                String tel = data.getString("ContactTel");
                                String organizer = data.getString("Organizer");
                                // This local status holds BookingStatus and hides the status
                                // filter field.
                                String status = data.getString("BookingStatus");
                                String track = data.getString("Playbill");
                                String title = data.getString("PlaybillName");
                                String noNeedSign = data.getString("IsNoNeedSign");
                                String noNeedSignRemark = data.getString("NoNeedSignRemark");
                                // TicketCount must be an integer or numeric text, or the entry
                                // fails to parse.
                                int count = data.getInt("TicketCount");
                                // FileList is required. An empty array gives that activity an
                                // empty fileList, and each file entry carries the ID of its
                                // activity.
                                JSONArray tArray = data.getJSONArray("FileList");
                                 ArrayList<Activity2> fileList = new ArrayList<>();
                                if (tArray.length() > 0) {
                                    for (int j = 0; j < tArray.length(); j++) {
                                        JSONObject pdf = tArray.getJSONObject(j);
                                        String name = pdf.getString("FileName");
                                        String extension = pdf.getString("FileExt");
                                        String path = pdf.getString("FilePath");
                                        fileList.add(new Activity2(aid, name, extension, path));
                                    }
                                }
                                // ActivityInfo2 takes its values by position, so this order must
                                // match its constructor. The values that follow are stored through
                                // setters.
                                ActivityInfo2 zone = new ActivityInfo2(aid, aname,
                                        startDate, endDate, "", desc, organizer, window,
                                        "", track, count, mail, tel);
                                zone.setPlaybillName(title);
                                zone.setFileList(fileList);
                                zone.setBookingStatus(status);
                                zone.setIsNoNeedSign(noNeedSign);
                                zone.setNoNeedSignRemark(noNeedSignRemark);
                                // info is non-null here, because the loop runs only when the array
                                // has entries.
                                info.add(zone);
                            }
                        } catch (Exception e) {
                            Log.e("API_ActivitySearchAll", e.getLocalizedMessage(), e);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            listener.onResult(context, info);
        }
    }

    public void  send() {
        ArrayList<Pair> content = new ArrayList<>();
        // All four filters are posted even when they are empty.
        content.add(new Pair<>("Status", status));
        content.add(new Pair<>("CompanyID", companyId));
        content.add(new Pair<>("UserID", userId));
        content.add(new Pair<>("Email", email));

        Log.d("API_ActivitySearchAll", "post().api:" + "byTime"
                + ", json:" + JsonFormatter.toJson(context, content));

        post(content);
    }

    public void setListener(SearchAllListener listener) {
        this.listener = listener;
    }
}
