/*
 * Shows the signed-in user's registered activities in a swipe-to-refresh RecyclerView backed by
 * local tables, or an empty view with a login button when there is nothing to show. onStart and
 * onActivityResult rebuild the list from those tables through loadLocalTickets. A swipe, or the
 * first start while logged in, calls loadActivities, which fetches remote data through
 * RegisterSignUpRequest, writes it into the tables and then rebuilds the list the same way. Each
 * row reads its playbill from a PNG in the app's files directory; PlaybillLoader downloads the
 * image, keeps it in an in-memory LruCache and writes that PNG. Every rebuild clears and refills
 * the shared ticketList field and hands it to a new ActivityRecyclerAdapter.
 */
package app.activitylist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.LruCache;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syriza.cmp.login.BiometricLoginActivity;
import com.syriza.cmp.login.LoginNewActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.taltario.activitycloud.MainActivity;
import com.taltario.activitycloud.R;
import com.taltario.activitycloud.home.HomeDetailActivity;
import com.taltario.activitycloud.myactivity.ExpandActivity;
import com.taltario.activitycloud.myactivity.ExpandRegister;
import com.taltario.activitycloud.myactivity.MyActivityTicketDetailActivity;
import com.taltario.activitycloud.myactivity.MyActivityTicketDetailListActivity;

import app.activity.RegisterSignUpRequest;
import app.activity.model.ActivityDetail;
import app.activity.model.Activity2;
import app.activity.model.Address;
import app.activity.model.InfoZone;
import app.activity.model.ItemBundle;
import app.activity.model.Message;
import app.activity2.ActivityFileTable;
import app.activity2.InfoZoneTable;
import app.activity2.MyActivityStore;
import app.activity2.RegisterSubLevelTable;
import app.auth2.UserPreferences;
import app.download.AccountPrefs;
import app.download.SystemPrefs;
import app.task.BitmapLoaderTask;
import app.data.Certificate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityListFragment extends Fragment{

    /**
     * Created in onCreateView for the BaseAdapter row style; the RecyclerView on screen is fed by
     * recyclerAdapter instead.
     */
    private ActivityListAdapter listAdapter;
    private View rootView;
    /**
     * Raw item list from the last successful remote load; storeActivityDetails reads element 0 of
     * it as an ItemBundle.
     */
    private ArrayList activityList;

    private RecyclerView recyclerView;
    /**
     * Replaced by a fresh instance on every rebuild, so no adapter state carries over between
     * loads.
     */
    private ActivityRecyclerAdapter recyclerAdapter;
    private LinearLayout emptyLayout;
    private Button loginButton;
    /**
     * Read in redirectToLogin, where a biometric-login value of "Y" selects the biometric screen
     * over the password screen.
     */
    private AccountPrefs prefsHelper;
    private TextView emptyLoginText;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Kept in a field so onStart and onActivityResult can call onRefresh directly, not only when
     * the user swipes.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener;

    /**
     * The most recent remote request; onDestroy cancels it when loadFinished is still false.
     */
    private RegisterSignUpRequest loader;
    /**
     * Set to the host activity in onCreateView; the adapters, isImageCached, saveBitmapFile and
     * PlaybillLoader resolve the files directory through it, so they need onCreateView to have run
     * first.
     */
    private Context context;

    private Boolean pendingRefresh = false;
    /**
     * Rows currently shown. loadLocalTickets clears and refills this same object, and
     * ActivityRecyclerAdapter.setItems keeps a reference to it rather than a copy.
     */
    private ArrayList ticketList = new ArrayList();

    /**
     * True until the first onStart while logged in, or the first onActivityResult, has triggered a
     * refresh through refreshListener.
     */
    private boolean firstLoad = true;
    /**
     * Set to false when loadActivities starts a request and back to true when its callback
     * finishes.
     */
    private boolean loadFinished = true;
    /**
     * Mirrors settings slot one: true ("1") drops expired rows in loadLocalTickets, false ("0")
     * keeps them; it also goes to RegisterSignUpRequest.
     */
    private Boolean hideExpired = true;
    /**
     * Holds the slot-one setting that loadHideExpiredSetting reads and, on first use, writes.
     */
    private SystemPrefs settingsStore;

    private boolean hasLoaded = false;

    /**
     * The framework recreates fragments through this no-argument constructor, so any inputs arrive
     * through getArguments, read in onCreate.
     */
    public ActivityListFragment() {
        // Required empty public constructor
    }

    /**
     * BaseAdapter form of the row binding. Compared with ActivityRecyclerAdapter.bindItem it
     * starts a playbill download on every bind while online, always opens HomeDetailActivity from
     * the detail button, and its ticket button has no sub-level branch.
     */
    private class ActivityListAdapter extends BaseAdapter{
        /**
         * The caller fills this list; getView casts every element to ActivityDetail.
         */
        public ArrayList items = new ArrayList();
        private Context context;


        public ActivityListAdapter(Context ctx){
            this.context = ctx;
        }

        @Override
        public boolean areAllItemsEnabled(){
            // Returning false makes ListView ask isEnabled for each position, which BaseAdapter
            // answers with true.
            return false;
        }

        @Override
        public int getCount(){
            return items.size();
        }

        @Override
        public Object getItem(int position){
            return items.get(position);
        }

        @Override
        public long getItemId(int position){
            // The position doubles as the id, so ids are not stable when the list contents change.
            return (long) position;
        }

        @Override
        public View getView(int position,View view,ViewGroup parent){
            View itemlayout;
            // A null view means no recycled row is available; otherwise the old row is reused and
            // every field below must be reset.
            if(view == null){
                itemlayout = LayoutInflater.from(context).inflate(R.layout.activity_myactivity_list,parent,false);
            }else{
                itemlayout = view;
            }

            final TextView name = (TextView)itemlayout.findViewById(R.id.txtActivityName);
            final TextView time = (TextView)itemlayout.findViewById(R.id.txtActivityTime);
            final Button detailBtn =(Button) itemlayout.findViewById(R.id.btnActivityDetail);
            final Button ticketBtn = (Button) itemlayout.findViewById(R.id.btnShowTicket);

            final ActivityDetail item= (ActivityDetail) items.get(position);

            // Both stay empty if parsing fails, so the time line then reads " ~ ".
            String stime = "", etime = "";
            try{
                final int FADE_DURATION = 800; //ms
                final int START_OFFSET = 20;//ms
                // Parses the stored "yyyy-MM-dd HH:mm" times and reformats them to "yyyy-MM-dd",
                // dropping hour and minute. A ParseException here also skips the ticket-button
                // setup below, so a recycled button keeps its previous icon and animation.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date sdate2 = sdf.parse(item.getActivityTime());
                Date edate2 = sdf.parse(item.getActivityTimeEnd());
                SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
                stime = ymd.format(sdate2);
                etime = ymd.format(edate2);

                // A released, unrefunded ticket gets the pointing-hand icon and a pulse. A null
                // refund status makes equals throw and lands in the catch below.
                if (item.isTicketReleased() && !item.getRefundStatus().equals("Y") ) { // Released Ticket
                    // Flash the ticket button with a pointing hand
                    ticketBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.hand_left2, 0);
                    // Alpha runs from 0.1 to 1 in 800 ms and back in REVERSE mode, forever, so one
                    // full pulse takes 1600 ms after the first 20 ms offset.
                    Animation animation = new AlphaAnimation((float) 0.1, 1);
                    animation.setDuration(FADE_DURATION);
                    animation.setStartOffset(START_OFFSET);
                    animation.setRepeatMode(Animation.REVERSE);
                    animation.setRepeatCount(Animation.INFINITE);
                    ticketBtn.startAnimation(animation);
                } else { //Not Released Ticket
                    ticketBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    // A zero-length animation replaces any infinite pulse still attached to a
                    // recycled button, so a row for an unreleased ticket stops flashing.
                    Animation animation = new AlphaAnimation((float) 0.0, 1);
                    animation.setDuration(0);
                    animation.setStartOffset(0);
                    ticketBtn.startAnimation(animation);
                }
            }catch(Exception e){
                Log.d("TAG","Button Flash Error: "+ e.getMessage());
            }

            name.setText(item.getActivityName());
            time.setText(stime+" ~ "+etime);

            final ImageView imgView = (ImageView)itemlayout.findViewById(R.id.imgIndex);
            try{
                File cacheDir = context.getFilesDir();
                // The cached image file is the playbill name plus ".png"; the same naming is used
                // by isImageCached, readCachedBitmap, saveBitmapFile and PlaybillLoader.
                final File imgFile = new File(cacheDir,item.getPlayBillName()+".png");
                if(imgFile.exists()){
                    imgView.setImageBitmap(readCachedBitmap(item.getPlayBillName()));
                }else{
                    imgView.setImageDrawable(imgView.getContext().getResources().getDrawable(R.drawable.placeholder2));
                }
                // The URL tag lets PlaybillLoader check that the view still shows this item before
                // it sets the downloaded bitmap.
                imgView.setTag(item.getPlayBillUrl());
                // This adapter downloads on every bind while online, even when the PNG already
                // exists; bindItem skips that case.
                if (isNetworkAvailable()){
                    new PlaybillLoader(imgView,item.getPlayBillName(),item.getPlayBillUrl()).execute(new String[]{item.getPlayBillUrl()});
                }

            }catch (Exception e){

            }

            final TextView expired = (TextView) itemlayout.findViewById(R.id.txtExpired);
            // Banner rules, expired first: refund "Y" shows refunded; approved "N" with review "0"
            // shows losing; anything else shows expired. Every shown banner dims the image to
            // alpha 100 of 255.
            if(item.isExpired()){
                if("Y".equals(item.getRefundStatus())) {
                    imgView.setImageAlpha(100);
                    expired.setText(getResources().getString(R.string.refunded));
                    expired.setVisibility(View.VISIBLE);
                    expired.setTextSize(24);
                }else if("N".equals(item.getApproved()) && "0".equals(item.getReviewStatus())){
                    imgView.setImageAlpha(100);
                    expired.setText(R.string.losing);
                    expired.setVisibility(View.VISIBLE);
                    expired.setTextSize(24);
                } else{
                    imgView.setImageAlpha(100);
                    expired.setText(R.string.expired);
                    expired.setVisibility(View.VISIBLE);
                    expired.setTextSize(24);
                }
            }else{
                // Not expired: refund "Y" shows refunded; approved "N" with review other than "0"
                // shows approving (e.g. review "2"); approved "N" with review "0" shows losing;
                // otherwise the banner is hidden and the image is fully opaque.
                if("Y".equals(item.getRefundStatus())){
                    imgView.setImageAlpha(100);
                    expired.setText(R.string.refunded);
                    expired.setVisibility(View.VISIBLE);
                    expired.setTextSize(24);
                }else if("N".equals(item.getApproved()) && !"0".equals(item.getReviewStatus()) ){
                    imgView.setImageAlpha(100);
                    expired.setText(R.string.approving);
                    expired.setVisibility(View.VISIBLE);
                    expired.setTextSize(24);
                }else if("N".equals(item.getApproved()) && "0".equals(item.getReviewStatus())){
                    imgView.setImageAlpha(100);
                    expired.setText(R.string.losing);
                    expired.setVisibility(View.VISIBLE);
                    expired.setTextSize(24);
                }else{
                    imgView.setImageAlpha(255);
                    expired.setVisibility(View.GONE);
                    expired.setTextSize(24);
                }
            }

            // Builds three parallel arrays from the ActivityFileTable rows for this activity;
            // index i in each array comes from the same row. A null query result yields empty
            // arrays.
            detailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ArrayList fileList = (new ActivityFileTable(v.getContext())).queryActivities(item.getActivityId(),"");
                    if(fileList == null){
                        fileList = new ArrayList();
                    }
                    final String[] fileName = new String[fileList.size()];
                    final String[] fileExt = new String[fileList.size()];
                    final String[] filePath = new String[fileList.size()];

                    for(int i = 0;i<fileList.size();i++){
                        fileName[i] = ((Activity2)fileList.get(i)).getFileName();
                        fileExt[i] = ((Activity2)fileList.get(i)).getFileExt();
                        filePath[i] = ((Activity2)fileList.get(i)).getFilePath();
                    }

                    //Open Detail Page
                    Intent intent = new Intent(getActivity(), HomeDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("ActivityID", item.getActivityId());
                    bundle.putString("ActivityName", item.getActivityName());
                    bundle.putString("ActivityTime", item.getActivityTime());
                    bundle.putString("ActivityTimeEnd", item.getActivityTimeEnd());
                    bundle.putString("ActivityDescription", item.getDescription());
                    bundle.putString("ActivityContactWindow", item.getContactWindow());
                    bundle.putString("ActivityOrganizer", item.getOrganizer());
                    bundle.putString("ActivityContactEmail", item.getContactEmail());
                    bundle.putString("ActivityContactTel", item.getContactTel());
                    // Leaves TicketNum out of the bundle when the count is not numeric.
                    putTicketNum(bundle, item.getTicketNum());
                    bundle.putStringArray("ArrayFileName",fileName);
                    bundle.putStringArray("ArrayFileExt",fileExt);
                    bundle.putStringArray("ArrayFilePath",filePath);
                    bundle.putString("PlayBillName",item.getPlayBillName());
                    bundle.putBoolean("NoShowSignButton",true);
                    intent.putExtras(bundle);
                    // Started from the fragment, so the result returns to this fragment's
                    // onActivityResult, which reloads the list.
                    startActivityForResult(intent, 0);
                }
            });

            ticketBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A null result does nothing; two or more tickets open the ticket list; zero
                    // or one opens the single-ticket screen built from this row's own fields.
                    ArrayList ticketList =(new MyActivityStore(v.getContext())).queryByActivityId(item.getActivityId());
                    if (ticketList != null ) {
                        if(ticketList.size() >=  2) {//Show Ticket List
                            Intent intent = new Intent(getActivity(), MyActivityTicketDetailListActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("ActivityID", item.getActivityId());
                            bundle.putString("ActivityName", item.getActivityName());
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 0);
                        } else { //Only one ticket
                            Intent intent = new Intent(v.getContext(), MyActivityTicketDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("ActivityID", item.getActivityId());
                            bundle.putString("SID", item.getSid());
                            bundle.putString("TicketID", item.getTicketId());
                            bundle.putString("RegisterMail", item.getRegisterMail());
                            bundle.putString("Serial", item.getSerial());
                            bundle.putString("TicketRefundStatus",item.getTicketRefundStatus());
                            bundle.putString("RefundStatus",item.getRefundStatus());
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 0);
                        }
                    }
                }
            });
            return itemlayout;
        }
    }

    /**
     * Adapter used by the RecyclerView; each row is bound by bindItem through an
     * ActivityViewHolder.
     */
    public class ActivityRecyclerAdapter extends RecyclerView.Adapter{
        public ArrayList items = new ArrayList();

        /**
         * A null argument clears the current list; otherwise the adapter adopts the caller's list
         * object instead of copying it. Either way the view is told the whole data set changed.
         */
        public void setItems(ArrayList mitems){
            if(mitems == null){
                this.items.clear();
            }else{
                this.items.clear();
                this.items = mitems;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount(){
            return items.size();
        }

        @Override
        public ActivityViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
            // Inflating with a null parent means the row root's layout attributes are not resolved
            // against the RecyclerView.
            View itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_myactivity_list_r,null);
            ActivityViewHolder holder = new ActivityViewHolder(itemLayout);
            holder.nameView = (TextView) itemLayout.findViewById(R.id.txtActivityName);
            holder.timeView = (TextView) itemLayout.findViewById(R.id.txtActivityTime);
            holder.detailButton = (Button) itemLayout.findViewById(R.id.btnActivityDetail);
            holder.ticketButton = (Button) itemLayout.findViewById(R.id.btnShowTicket);
            holder.imageView = (ImageView) itemLayout.findViewById(R.id.imgIndex);
            holder.expiredView = (TextView) itemLayout.findViewById(R.id.txtExpired);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder ,int position){
            // The cast holds because onCreateViewHolder only ever creates ActivityViewHolder.
            bindItem((ActivityViewHolder) holder,position);
        }

        public void bindItem(ActivityViewHolder holder,int position){
            // Items are expected to be ActivityDetail; any other element type throws
            // ClassCastException here.
            final ActivityDetail item = (ActivityDetail) items.get(position);
            holder.nameView.setText(item.getActivityName());

            String stime = "", etime = "";
            try{
                // Same date handling as getView: a parse failure leaves both dates empty and skips
                // the ticket-button setup.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date sdate2 = sdf.parse(item.getActivityTime());
                Date edate2 = sdf.parse(item.getActivityTimeEnd());
                SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
                stime = ymd.format(sdate2);
                etime = ymd.format(edate2);

                final int FADE_DURATION = 800; //ms
                final int START_OFFSET = 20;//ms
                if (item.isTicketReleased() && !item.getRefundStatus().equals("Y") ) { // Released Ticket
                    // Flash the ticket button with a pointing hand
                    holder.ticketButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.hand_left2, 0);
                    Animation animation = new AlphaAnimation((float) 0.1, 1);
                    // 800 ms per fade, reversed and repeated forever, giving a 1600 ms pulse after
                    // a 20 ms offset.
                    animation.setDuration(FADE_DURATION);
                    animation.setStartOffset(START_OFFSET);
                    animation.setRepeatMode(Animation.REVERSE);
                    animation.setRepeatCount(Animation.INFINITE);
                    holder.ticketButton.startAnimation(animation);
                } else { //Not Released Ticket
                    holder.ticketButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    // A zero-length animation replaces any infinite pulse left on a recycled
                    // holder's button.
                    Animation animation = new AlphaAnimation((float) 0.0, 1);
                    animation.setDuration(0);
                    animation.setStartOffset(0);
                    holder.ticketButton.startAnimation(animation);
                }
            }catch (Exception e){
                Log.d("TAG","Button Flash Error: "+e.getMessage());
            }

            holder.nameView.setText(item.getActivityName());
            holder.timeView.setText(stime+" ~ "+etime);

            try{

                // Exceptions in this image block, such as a null context, are swallowed and leave
                // the view showing whatever it had.
                File cacheDir = context.getFilesDir();
                final File imgFile = new File(cacheDir,item.getPlayBillName()+".png");
                if(imgFile.exists()){
                    holder.imageView.setImageBitmap(readCachedBitmap(item.getPlayBillName()));
                }else{
                    Drawable placehorder = holder.imageView.getContext().getResources().getDrawable(R.drawable.placeholder2);
                    holder.imageView.setImageDrawable(placehorder);
                }

                holder.imageView.setTag(item.getPlayBillUrl());
                // Downloads only while online and while no PNG exists yet; once PlaybillLoader has
                // written the file, later binds read it from disk.
                if (isNetworkAvailable() && !isImageCached(item.getPlayBillName())){
                    new PlaybillLoader(holder.imageView,item.getPlayBillName(),item.getPlayBillUrl()).execute(new String[]{item.getPlayBillUrl()});
                }

            }catch (Exception e){

            }

            // Same banner rules as the BaseAdapter: expired rows show refunded, losing or expired;
            // live rows show refunded, approving, losing or no banner.
            if(item.isExpired()){
                if("Y".equals(item.getRefundStatus())) {
                    holder.imageView.setImageAlpha(100);
                    holder.expiredView.setText(getResources().getString(R.string.refunded));
                    holder.expiredView.setVisibility(View.VISIBLE);
                    holder.expiredView.setTextSize(24);
                }else if("N".equals(item.getApproved()) && "0".equals(item.getReviewStatus())){
                    holder.imageView.setImageAlpha(100);
                    holder.expiredView.setText(R.string.losing);
                    holder.expiredView.setVisibility(View.VISIBLE);
                    holder.expiredView.setTextSize(24);
                } else{
                    holder.imageView.setImageAlpha(100);
                    holder.expiredView.setText(R.string.expired);
                    holder.expiredView.setVisibility(View.VISIBLE);
                    holder.expiredView.setTextSize(24);
                }
            }else{
                if("Y".equals(item.getRefundStatus())){
                    holder.imageView.setImageAlpha(100);
                    holder.expiredView.setText(R.string.refunded);
                    holder.expiredView.setVisibility(View.VISIBLE);
                    holder.expiredView.setTextSize(24);
                }else if("N".equals(item.getApproved()) && !"0".equals(item.getReviewStatus()) ){
                    holder.imageView.setImageAlpha(100);
                    holder.expiredView.setText(R.string.approving);
                    holder.expiredView.setVisibility(View.VISIBLE);
                    holder.expiredView.setTextSize(24);
                }else if("N".equals(item.getApproved()) && "0".equals(item.getReviewStatus())){
                    holder.imageView.setImageAlpha(100);
                    holder.expiredView.setText(R.string.losing);
                    holder.expiredView.setVisibility(View.VISIBLE);
                    holder.expiredView.setTextSize(24);
                }else{
                    // Only this branch restores full opacity and hides the banner, which a
                    // recycled holder needs after showing a dimmed row.
                    holder.imageView.setImageAlpha(255);
                    holder.expiredView.setVisibility(View.GONE);
                    holder.expiredView.setTextSize(24);
                }
            }

            // If InfoZoneTable has any rows for the activity, ExpandActivity opens with just the
            // ActivityID; otherwise HomeDetailActivity receives the full bundle, including the
            // file arrays built below.
            holder.detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ArrayList fileList = (new ActivityFileTable(v.getContext())).queryActivities(item.getActivityId(),"");
                    if(fileList == null){
                        fileList = new ArrayList();
                    }
                    final String[] fileName = new String[fileList.size()];
                    final String[] fileExt = new String[fileList.size()];
                    final String[] filePath = new String[fileList.size()];

                    for(int i = 0;i<fileList.size();i++){
                        fileName[i] = ((Activity2)fileList.get(i)).getFileName();
                        fileExt[i] = ((Activity2)fileList.get(i)).getFileExt();
                        filePath[i] = ((Activity2)fileList.get(i)).getFilePath();
                    }

                    // A null or empty zone list keeps hasInfo false and leads to the detail page.
                    ArrayList zoneList =(new InfoZoneTable(v.getContext())).queryByActivity(item.getActivityId());
                    boolean hasInfo = false;
                    if (zoneList != null && zoneList.size() > 0) {
                        hasInfo = true;
                    }

                    Bundle bundle = new Bundle();
                    if(hasInfo) {
                        //Expand Page
                        Intent intent = new Intent(getActivity(), ExpandActivity.class);
                        bundle.putString("ActivityID", item.getActivityId());
                        intent.putExtras(bundle);
                        startActivityForResult(intent,0);
                    }else{
                        //Open Detail Page
                        Intent intent = new Intent(getActivity(), HomeDetailActivity.class);
                        bundle.putString("ActivityID", item.getActivityId());
                        bundle.putString("ActivityName", item.getActivityName());
                        bundle.putString("ActivityTime", item.getActivityTime());
                        bundle.putString("ActivityTimeEnd", item.getActivityTimeEnd());
                        bundle.putString("ActivityDescription", item.getDescription());
                        bundle.putString("ActivityContactWindow", item.getContactWindow());
                        bundle.putString("ActivityOrganizer", item.getOrganizer());
                        bundle.putString("ActivityContactEmail", item.getContactEmail());
                        bundle.putString("ActivityContactTel", item.getContactTel());
                        putTicketNum(bundle, item.getTicketNum());
                        bundle.putStringArray("ArrayFileName",fileName);
                        bundle.putStringArray("ArrayFileExt",fileExt);
                        bundle.putStringArray("ArrayFilePath",filePath);
                        bundle.putString("PlayBillName",item.getPlayBillName());
                        bundle.putBoolean("NoShowSignButton",true);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 0);

                    }
                }
            });

            // Two or more stored tickets open the list screen. Otherwise, sub-level rows for this
            // row's SID choose ExpandRegister over MyActivityTicketDetailActivity, and both get
            // the same single-ticket bundle.
            holder.ticketButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean hasEx = false;
                    ArrayList ticketList =(new MyActivityStore(v.getContext())).queryByActivityId(item.getActivityId());
                    ArrayList expandList = (new RegisterSubLevelTable(v.getContext())).querySubLevels(item.getSid());
                    if(expandList != null && expandList.size() > 0) {
                        hasEx = true;
                    }
                    // A null ticket query result ignores the tap entirely.
                    if (ticketList != null ) {
                        if(ticketList.size() >=  2) {//Show Ticket List
                            Intent intent = new Intent(getActivity(), MyActivityTicketDetailListActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("ActivityID", item.getActivityId());
                            bundle.putString("ActivityName", item.getActivityName());
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 0);
                        } else { //Only one ticket
                            Intent intent;
                            if(hasEx){
                                intent = new Intent(v.getContext(), ExpandRegister.class);
                            }else{
                                intent = new Intent(v.getContext(), MyActivityTicketDetailActivity.class);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("ActivityID", item.getActivityId());
                            bundle.putString("SID", item.getSid());
                            bundle.putString("TicketID", item.getTicketId());
                            bundle.putString("RegisterMail", item.getRegisterMail());
                            bundle.putString("Serial", item.getSerial());
                            bundle.putString("TicketRefundStatus",item.getTicketRefundStatus());
                            bundle.putString("RefundStatus",item.getRefundStatus());
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 0);
                        }
                    }
                }
            });
            try{
                // Tapping the playbill image repeats the ticket-button routing exactly.
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean hasEx = false;
                        ArrayList ticketList =(new MyActivityStore(v.getContext())).queryByActivityId(item.getActivityId());
                        ArrayList expandList = (new RegisterSubLevelTable(v.getContext())).querySubLevels(item.getSid());
                        if(expandList != null && expandList.size() > 0) {
                            hasEx = true;
                        }
                        if (ticketList != null ) {
                            if(ticketList.size() >=  2) {//Show Ticket List
                                Intent intent = new Intent(getActivity(), MyActivityTicketDetailListActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("ActivityID", item.getActivityId());
                                bundle.putString("ActivityName", item.getActivityName());
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 0);
                            } else { //Only one ticket
                                Intent intent;
                                if(hasEx){
                                    intent = new Intent(v.getContext(), ExpandRegister.class);
                                }else{
                                    intent = new Intent(v.getContext(), MyActivityTicketDetailActivity.class);
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("ActivityID", item.getActivityId());
                                bundle.putString("SID", item.getSid());
                                bundle.putString("TicketID", item.getTicketId());
                                bundle.putString("RegisterMail", item.getRegisterMail());
                                bundle.putString("Serial", item.getSerial());
                                bundle.putString("TicketRefundStatus",item.getTicketRefundStatus());
                                bundle.putString("RefundStatus",item.getRefundStatus());
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 0);
                            }
                        }
                    }
                });
            }catch (Exception e){

            }

        }



        /**
         * Fields are filled by onCreateViewHolder, not by this constructor, so a holder made
         * elsewhere has null views.
         */
        public class ActivityViewHolder extends RecyclerView.ViewHolder{
            private TextView nameView;
            private TextView timeView;
            private Button detailButton;
            private Button ticketButton;
            private ImageView imageView;
            private TextView expiredView;

            public ActivityViewHolder(View itemLayout){
                super(itemLayout);
                // Registering a listener marks the row clickable, so taps on the row background
                // are consumed and do nothing.
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

        }
    }

    /**
     * True only when the playbill PNG exists in the files directory; any exception, such as a null
     * context, returns false.
     */
    private boolean isImageCached(String fileName){
        try{
            File cacheDir = context.getFilesDir();
            File imgFile = new File(cacheDir,fileName+".png");
            if(imgFile.exists()){
                return true;
            }
        }catch (Exception e){
        }
        return false;
    }

    /**
     * A null or non-numeric ticket count leaves TicketNum out of the bundle.
     */
    private static void putTicketNum(Bundle bundle, String ticketNum) {
        try {
            // For example "3" stores 3, while "3a" or null throws NumberFormatException and skips
            // the key.
            bundle.putInt("TicketNum",Integer.parseInt(ticketNum));
        } catch (NumberFormatException e) {
            Log.d("TAG","Ticket count error: "+e.getMessage());
        }
    }

    /**
     * Reads from the host activity's files directory. decodeFile returns null when the file is
     * missing or cannot be decoded, and setImageBitmap(null) then clears the view.
     */
    private Bitmap readCachedBitmap(String fileName){
        File cacheDir = getActivity().getFilesDir();
        File imgFile = new File(cacheDir,fileName+".png");

        return BitmapFactory.decodeFile(imgFile.getPath());
    }

    /**
     * Writes the bitmap as PNG, replacing any existing file of that name. PNG is lossless, so the
     * quality value 100 has no effect.
     */
    private void saveBitmapFile(Bitmap bitmap,String fileName){
        FileOutputStream fout = null;
        File cacheDir = context.getFilesDir();
        File imgFile = new File(cacheDir,fileName+".png");
        try{
            fout = new FileOutputStream(imgFile);
            bitmap.compress(Bitmap.CompressFormat.PNG,100,fout);
        }catch(IOException e){
            e.printStackTrace();
        }
        // Closes the stream after the write attempt whether or not compress succeeded.
        if(fout !=null){
            try{
                fout.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts only when the key is absent, so the first bitmap stored under a URL stays until the
     * LruCache evicts it.
     */
    private void cacheBitmap(Bitmap bitmap,String fileName){
        if(getCachedBitmap(fileName)== null){
            bitmapCache.put(fileName,bitmap);
        }
    }

    private Bitmap getCachedBitmap(String fileName){
        // Keys are playbill URLs (PlaybillLoader's tagKey); a miss returns null.
        return (Bitmap) bitmapCache.get(fileName);
    }

    /**
     * Returns the decoded image only for an HTTP 200 response. Other status codes, any exception,
     * or a stream BitmapFactory cannot decode all give null.
     */
    private Bitmap downloadBitmap(String urlString){

        HttpURLConnection urlConnection = null;
        InputStream in = null;

        try{
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            int responseCode = urlConnection.getResponseCode();
            if(responseCode == HttpURLConnection.HTTP_OK){
                in = urlConnection.getInputStream();
                if(in != null){
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    return bitmap;
                }
            }
            return null;
        }catch(Exception e){
            return null;
        }finally {
            try{
                if(urlConnection !=null){
                    urlConnection.disconnect();
                }
                if(in !=null) {
                    in.close();
                }
            }catch (Exception e){

            }

        }
    }

    /**
     * Fills the two hooks of BitmapLoaderTask: loadBitmap receives the execute arguments and calls
     * fetchBitmap, and showBitmap passes the result to onBitmapLoaded.
     */
    public class PlaybillLoader extends BitmapLoaderTask{

        /**
         * A weak reference so a pending load does not keep a row's ImageView reachable after the
         * row is gone.
         */
        private final WeakReference imageRef;
        /**
         * Playbill name, used for the PNG file on disk.
         */
        private final String fileName;
        /**
         * Playbill URL, used as the memory-cache key and compared with the ImageView's tag.
         */
        private final String tagKey;

        public PlaybillLoader(ImageView imageView, String eventid, String imageurl){
            imageRef = new WeakReference(imageView);
            fileName = eventid;
            tagKey = imageurl;
        }

        @Override
        protected Object loadBitmap(Object[] params){
            return fetchBitmap((String[]) params);
        }

        @Override
        protected void showBitmap(Object result){
            onBitmapLoaded((Bitmap) result);
        }

        /**
         * Checks the memory cache first. A non-null download result is cached; cacheBitmap
         * only skips keys that are already present.
         */
        protected Bitmap fetchBitmap(String... params){
            try {
                Bitmap bitmap = getCachedBitmap(tagKey);
                if(bitmap !=null){
                    return bitmap;
                }
                // params[0] is the URL given to execute; both callers pass the same URL as tagKey,
                // so the cache key and the downloaded address match.
                bitmap = downloadBitmap(params[0]);
                if(bitmap != null){
                    cacheBitmap(bitmap,tagKey);
                }
                return bitmap;
            }catch (Exception e){
                // Fall back to a default playbill image
                return downloadBitmap("https://events.example/ActivitiesAP/C8D99117-74F0-491B-9D91-33A17308324E/file/downloadplaybill?pic=PlayBill20170302133307.jpg&CompanyID=00001318");
            }

        }

        /**
         * Saves the PNG before the cancellation check, so a cancelled load that produced a bitmap
         * still fills the disk cache.
         */
        protected void onBitmapLoaded(Bitmap bitmap) {
            if(bitmap !=null){
                File cacheDir = context.getFilesDir();
                File imgFile = new File(cacheDir,fileName+".png");
                if(!imgFile.exists()){
                    saveBitmapFile(bitmap,fileName);
                }
            }


            if(isCancelled()){
                bitmap = null;
            }

            // If the view still exists, a bitmap is set only while the tag equals this load's URL.
            // Example: a row re-bound to URL B ignores a late result for URL A. A null bitmap sets
            // the placeholder without checking the tag.
            if(imageRef != null){
                ImageView imageView = (ImageView) imageRef.get();
                if(imageView != null){
                    if(bitmap !=null){
                        if(imageView.getTag()!= null &&  imageView.getTag().equals(tagKey)){
                            imageView.setImageBitmap(bitmap);
                        }
                    }else{
                        imageView.setImageDrawable(imageView.getContext().getResources().getDrawable(R.drawable.placeholder2));
                    }
                }
            }
        }
    }


    /**
     * Hands the saved login certificate, as a bundle, to redirectToLogin, or null when none is
     * saved.
     */
    private void loadLoginInfo() {
        UserPreferences prefs = new UserPreferences(getActivity());
        final Certificate certificate = prefs.getLoginInfo();
        if(certificate != null){
            redirectToLogin(certificate.toBundle());
        } else {
            redirectToLogin(null);
        }
    }

    /**
     * Inflates the layout, captures the context the adapters depend on, loads hideExpired, and
     * wires the login button, the swipe listener and the scroll listener. No data is loaded here;
     * onStart does that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_myactivity_list_r, container, false);
        context = getActivity();
        listAdapter = new ActivityListAdapter(getActivity());
        recyclerView = (RecyclerView)rootView.findViewById(R.id.RecycleViewMyActivity);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.LinerLayoutEmpty);
        emptyLoginText = (TextView) rootView.findViewById(R.id.myactivityEmptyLogin);
        loginButton = (Button)rootView.findViewById(R.id.btnLogin);
        settingsStore = new SystemPrefs(getContext());
        prefsHelper = new AccountPrefs(getContext());
        loadHideExpiredSetting();
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLoginState();
            }
        });

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_view);
        // The refresh spinner cycles through these five colours.
        refreshLayout.setColorSchemeColors(Color.GRAY,Color.GREEN,Color.BLUE,Color.RED,Color.CYAN);


        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Logged in and online, loadActivities fetches remote data and stops the spinner
                // itself. Otherwise the list is rebuilt from local tables, with login prompts
                // shown if it is empty, and the spinner is stopped here.
                if (isLoggedIn() && isNetworkAvailable()) {
                        loadActivities();
                } else {
                    loadLocalTickets();
                    if(ticketList.size() > 0 ) {
                        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                        recyclerAdapter = new ActivityRecyclerAdapter();
                        recyclerView.setAdapter(recyclerAdapter);
                        recyclerAdapter.setItems(ticketList);
                        showRecyclerView();
                    }else{
                        emptyLoginText.setVisibility(View.VISIBLE);
                        loginButton.setVisibility(View.VISIBLE);
                        showEmptyView();
                    }
                    refreshLayout.setRefreshing(false);
                }
            }
        };

        refreshLayout.setOnRefreshListener(refreshListener);
        // The spinner starts at offset 0 and rests 100 px down, without scaling.
        refreshLayout.setProgressViewOffset(false, 0, 100);

        // Allow pull-to-refresh only when the list is scrolled to the top
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Uses the first attached child's top edge. Example: top -30 after scrolling
                // disables refresh; top 0, or an empty list treated as 0, enables it.
                int top = (recyclerView == null || recyclerView.getChildCount() == 0) ?
                        0 : recyclerView.getChildAt(0).getTop();
                refreshLayout.setEnabled(top >= 0);
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Login prompts are hidden whenever a user is logged in, before either branch below runs.
        if(isLoggedIn()){
            loginButton.setVisibility(View.GONE);
            emptyLoginText.setVisibility(View.GONE);
        }

        // The first start while logged in shows local rows at once, then calls onRefresh to fetch
        // remote data, or to rebuild locally again when offline.
        if(isLoggedIn() && firstLoad){
             loginButton.setVisibility(View.GONE);
             loadLocalTickets();
             if(ticketList.size() > 0 ) {
                 recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                 recyclerAdapter = new ActivityRecyclerAdapter();
                 recyclerView.setAdapter(recyclerAdapter);
                 recyclerAdapter.setItems(ticketList);
                 showRecyclerView();
             } else{
                  showEmptyView();
             }
             refreshListener.onRefresh();
            firstLoad = false;
        } else {
                // Every other start, including when logged out, rebuilds only from local tables.
                loadLocalTickets();
                if(ticketList.size() > 0 ) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                    recyclerAdapter = new ActivityRecyclerAdapter();
                    recyclerView.setAdapter(recyclerAdapter);
                    recyclerAdapter.setItems(ticketList);
                    showRecyclerView();
                } else{
                    showEmptyView();
                }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Expands the host's app bar when this page becomes visible after its view exists; a
        // missing app bar or a detached activity is caught and ignored.
        if (isVisibleToUser && getView() != null) {
            try {
                AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbar);
                appBarLayout.setExpanded(true,true);
            }catch (Exception e){
            }

        }
    }

    /**
     * Opens a login screen only when the current user or the company-ID fallback is empty, either
     * name is null, or the user is marked logged out; otherwise it does nothing.
     */
    private void redirectToLogin(Bundle args) {
        UserPreferences userPrefs = new UserPreferences(getActivity());
        String currentUser = userPrefs.loadCurrentUser();
        String deviceUid = userPrefs.getCompanyIdFallback();
        String englishName = userPrefs.getChineseNameOrNull();
        String chineseName = userPrefs.getEnglishNameOrNull();
        String templateString = userPrefs.getDeviceUid();
        if(TextUtils.isEmpty(currentUser) || TextUtils.isEmpty(deviceUid) || (chineseName ==null || englishName ==null) || userPrefs.isLogout())    {
            // Both logins return their results through the host activity.
            if(prefsHelper.getBiometricLogin().equals("Y")){
                Intent intent = new Intent(getActivity(), BiometricLoginActivity.class);
                // The biometric path adds CurrentUser and DeviceUId (taken from getDeviceUid, held
                // in templateString) to the passed bundle, creating one when args is null.
                Bundle bundle = args;
                if(bundle == null){
                    bundle = new Bundle();
                }
                bundle.putString("CurrentUser",currentUser);
                bundle.putString("DeviceUId",templateString);
                intent.putExtras(bundle);
                getActivity().startActivityForResult(intent, MainActivity.REQUEST_BIOMETRIC_LOGIN);
            } else {
                Intent intent = new Intent(getActivity(), LoginNewActivity.class);
                if(args != null) {
                    intent.putExtras(args);
                }
                getActivity().startActivityForResult(intent, MainActivity.REQUEST_LOGIN);
            }
        }
    }

    /**
     * Wired to the empty view's login button.
     */
    private void refreshLoginState(){
        loadLoginInfo();
    }

    public boolean hasRegistration(Activity2 activityFile){
        boolean has = false;
        // True when ActivityFileTable already has a row with this activity ID and file path.
        ArrayList registerList = (new ActivityFileTable(getActivity())).queryActivities(activityFile.getActivityId(),activityFile.getFilePath());
        if(registerList != null && registerList.size()>0){
            has = true;
        }
        return has;
    }

    public boolean hasTicket(Message message){
        boolean has = false;
        // A match on the message's start time, icon and format counts as an existing ticket;
        // storeActivityDetails uses this to choose update over insert.
        ArrayList ticketList = (new MyActivityStore(getActivity())).queryByTicket(message.getStartTime(),message.getIcon(),message.getFormat());

        if(ticketList != null && ticketList.size()>0){
            has = true;
        }
        return has;
    }

    /**
     * An empty setting is initialised to "1". Values other than "0" or "1" leave hideExpired at
     * its previous value.
     */
    public void loadHideExpiredSetting(){
        String slot_1 = settingsStore.getSlotOne();
        // The first read writes "1" back, so expired rows are hidden by default from then on.
        if(slot_1.equals("")){
            settingsStore.setSlotOne("1");
            slot_1 = "1";
        }
        if(slot_1.equals("0")){
            hideExpired = false;
        }else if(slot_1.equals("1")){
            hideExpired = true;
        }
    }

    public void loadActivities() {
        // Offline: a toast and stop the spinner, with no request made.
        if(!isNetworkAvailable()){
            Toast.makeText(getActivity(),R.string.no_network_service,Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
            return;
        }
        loadFinished = false;

        UserPreferences userPrefs = new UserPreferences(getActivity());
        String myemail = userPrefs.getCurrentUser();
        // An empty current user stops the spinner and returns before any request is built.
        if ("".equals(myemail)) {
            refreshLayout.setRefreshing(false);
            return;
        }

        // Re-read so the request is built with the current hide-expired choice.
        loadHideExpiredSetting();

            String mCompanyID = userPrefs.getCurrentUser();
            // The request receives the current user value as its company ID along with
            // hideExpired.
            loader = new RegisterSignUpRequest(getActivity(), mCompanyID, hideExpired);
            RegisterSignUpRequest.SignUpCallback eventCallbacks = new RegisterSignUpRequest.SignUpCallback() {
                @Override
                public void onLoaded(Context ctx, ArrayList items, ArrayList registerForm ,ArrayList sublevel, ArrayList ticketExpand) {

                      // A null result only stops the spinner. An empty result shows the empty view
                      // with login prompts hidden. A non-empty result is written to the four local
                      // tables and the list is then rebuilt from them.
                      if (items != null) {
                            activityList = items;
                            if (activityList.size() > 0) {
                                // Activity details are stored first because loadLocalTickets reads
                                // MyActivityStore right after; the other tables are stored before
                                // the rebuild so the row taps find their rows.
                                storeActivityDetails();
                                storeRegistrations(registerForm);
                                storeUniqueItems(sublevel);
                                storeTicketItems(ticketExpand);
                                loadLocalTickets();
                                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                                recyclerAdapter = new ActivityRecyclerAdapter();
                                recyclerView.setAdapter(recyclerAdapter);
                                recyclerAdapter.setItems(ticketList);
                                if(ticketList.size() > 0 ) {
                                    showRecyclerView();
                                }else {
                                    showEmptyView();
                                }
                            } else {
                                emptyLoginText.setVisibility(View.GONE);
                                loginButton.setVisibility(View.GONE);
                                showEmptyView();
                            }
                    }
                    refreshLayout.setRefreshing(false);
                    loadFinished = true;
                }
            };
            // The listener is set before buildParams so the callback is registered before the
            // request is built.
            loader.setListener(eventCallbacks);
            loader.buildParams();
    }

    /**
     * Rebuilds ticketList from MyActivityStore: upcoming rows first, then past rows, each replaced
     * by findValidActivity's row for the same activity ID. Any exception is logged and leaves the
     * list as filled so far.
     */
    public void loadLocalTickets(){
        try{
            loadHideExpiredSetting();
            ticketList.clear();
            MyActivityStore store = new MyActivityStore(getActivity());
            ArrayList upList = store.queryUpcoming("ActivityID");
            ArrayList pastList = store.queryPast("ActivityID");
            if(pastList != null) {
                 if (upList != null) {
                     // Past rows are appended to the list returned for upcoming; if there are no
                     // upcoming rows, the past list is used alone.
                     for (ActivityDetail item : (ArrayList<ActivityDetail>) pastList) {
                         upList.add(item);
                     }
                 } else {
                     upList = pastList;
                 }
             }

            if(upList!=null) {
                // One output row per merged entry, so an activity ID returned by both queries
                // yields two rows. Example: with hideExpired true an expired row is dropped; with
                // slot one "0" it is kept.
                for (ActivityDetail item : (ArrayList<ActivityDetail>) upList) {
                    ActivityDetail regdetail = store.findValidActivity(item.getActivityId());
                    // A row is kept when it is not expired or when hideExpired is false; null
                    // lookups are dropped.
                    if(regdetail != null && (!regdetail.isExpired() || !hideExpired )){
                        ticketList.add(regdetail);
                    }
                }
            }
        }catch(Exception e){
            Log.e("Error",e.toString());
        }

    }

    public void saveActivities(ArrayList items) {
        // Inserts the given ActivityDetail rows into MyActivityStore.
        new MyActivityStore(getActivity()).insertAll(items);
    }

    public boolean isLoggedIn(){
        UserPreferences userPrefs = new UserPreferences(getActivity());
        String userid = userPrefs.getCurrentUser();
        // Logged in means a non-empty current user who is not marked as logged out.
        return !"".equals(userid) && !userPrefs.isLogout();
    }

    public boolean isNetworkAvailable(){
        // Needs the fragment attached to an activity. A null active network, or one reporting not
        // available, returns false.
        ConnectivityManager manager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable();
    }

    public void storeRegistrations(ArrayList remoteItems) {
            // The table is cleared first, so hasRegistration only finds rows inserted earlier in
            // this same batch. Example: two remote rows with the same activity ID and path store
            // just the first.
            ActivityFileTable store = new ActivityFileTable(getActivity());
            ArrayList tmpList = new ArrayList();
            store.clearAll();
            for(Activity2 item: (ArrayList<Activity2>)remoteItems) {
                if (!hasRegistration(item)) {
                    tmpList.clear();
                    tmpList.add(new Activity2(item.getActivityId(), item.getFileName(), item.getFileExt(), item.getFilePath()));
                    store.insertActivities(tmpList);
                }
            }
    }

    public void storeUniqueItems(ArrayList remoteItems){
        try{
            ArrayList tmpList = new ArrayList();
            ArrayList zoneName = new ArrayList();
            // A null or empty list leaves InfoZoneTable untouched.
            if(remoteItems != null && remoteItems.size() >0) {
                InfoZoneTable store = new InfoZoneTable(getActivity());
                for(InfoZone item : (ArrayList<InfoZone>) remoteItems) {
                    // Existing zones are deleted for every activity ID in the batch before any
                    // insert, so stale zones for those activities do not remain.
                    store.deleteByActivity(item.getActivityId());
                }
                for(InfoZone item : (ArrayList<InfoZone>) remoteItems){
                    // Keeps the first row per zone name across the whole batch, whatever its
                    // activity. Example: zones A, B, A store only the first A and B.
                    if(!zoneName.contains(item.getZoneName())){
                        tmpList.add(item);
                        zoneName.add(item.getZoneName());
                    }
                }
                store.insertItems(tmpList);
            }
        }catch (Exception e){

        }

    }

    public void storeActivityDetails() {
        try {
            // Copies each message from the first ItemBundle into a new ActivityDetail: an insert
            // when hasTicket finds no match, an update otherwise. Both branches copy the same
            // fields. An exception stops the loop with no record of it.
            for (Message item : (ArrayList<Message>) ((ItemBundle) activityList.get(0)).getItems()) {
                if(!hasTicket(item)) {
                    ActivityDetail detail = new ActivityDetail();
                    detail.setName(item.getName());
                    detail.setType(item.getType());
                    detail.setSubject(item.getSubject());
                    detail.setBody(item.getBody());
                    detail.setSender(item.getSender());
                    detail.setRecipient(item.getRecipient());
                    detail.setTopic(item.getTopic());
                    detail.setChannel(item.getChannel());
                    detail.setNote(item.getNote());
                    detail.setLocation(item.getLocation());
                    detail.setStartTime(item.getStartTime());
                    detail.setEndTime(item.getEndTime());
                    detail.setDuration(item.getDuration());
                    detail.setPriority(item.getPriority());
                    detail.setFlags(item.getFlags());
                    detail.setColor(item.getColor());
                    detail.setBadge(item.getBadge());
                    detail.setFormat(item.getFormat());
                    detail.setIcon(item.getIcon());
                    detail.setTheme(item.getTheme());
                    detail.setEncoding(item.getEncoding());
                    detail.setPath(item.getPath());
                    detail.setOwner(item.getOwner());
                    detail.setReference(item.getReference());
                    detail.setScope(item.getScope());
                    detail.setUnit(item.getUnit());
                    detail.setSummary(item.getSummary());
                    detail.setCaption(item.getCaption());
                    detail.setLabel(item.getLabel());
                    detail.setSignature(item.getSignature());
                    detail.setVersion(item.getVersion());
                    detail.setExtra(item.getExtra());
                    detail.setLanguage(item.getLanguage());
                    detail.setAlias(item.getAlias());
                    detail.setTag(item.getTag());
                    ArrayList tmpList = new ArrayList();
                    tmpList.add(detail);
                    saveActivities(tmpList);
                } else{
                    ActivityDetail detail = new ActivityDetail();
                    detail.setName(item.getName());
                    detail.setType(item.getType());
                    detail.setSubject(item.getSubject());
                    detail.setBody(item.getBody());
                    detail.setSender(item.getSender());
                    detail.setRecipient(item.getRecipient());
                    detail.setTopic(item.getTopic());
                    detail.setChannel(item.getChannel());
                    detail.setNote(item.getNote());
                    detail.setLocation(item.getLocation());
                    detail.setStartTime(item.getStartTime());
                    detail.setEndTime(item.getEndTime());
                    detail.setDuration(item.getDuration());
                    detail.setPriority(item.getPriority());
                    detail.setFlags(item.getFlags());
                    detail.setColor(item.getColor());
                    detail.setBadge(item.getBadge());
                    detail.setFormat(item.getFormat());
                    detail.setIcon(item.getIcon());
                    detail.setTheme(item.getTheme());
                    detail.setEncoding(item.getEncoding());
                    detail.setPath(item.getPath());
                    detail.setOwner(item.getOwner());
                    detail.setReference(item.getReference());
                    detail.setScope(item.getScope());
                    detail.setUnit(item.getUnit());
                    detail.setSummary(item.getSummary());
                    detail.setCaption(item.getCaption());
                    detail.setLabel(item.getLabel());
                    detail.setSignature(item.getSignature());
                    detail.setLanguage(item.getLanguage());
                    detail.setVersion(item.getVersion());
                    detail.setExtra(item.getExtra());
                    detail.setAlias(item.getAlias());
                    detail.setTag(item.getTag());
                    new MyActivityStore(getActivity()).updateActivity(detail);
                }
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    public void storeTicketItems(ArrayList remoteItems){

        // Rows are replaced per key: every key taken from getStreet is deleted first, then the
        // whole batch is inserted. A null or empty list leaves the table as it was.
        if(remoteItems != null && remoteItems.size() >0) {
            RegisterSubLevelTable store = new RegisterSubLevelTable(getActivity());
            for(Address item: (ArrayList<Address>)remoteItems){
                store.deleteBySid(item.getStreet());
            }
            store.insertSubLevels(remoteItems);
        }

    }

    /**
     * Login prompts are hidden only for a logged-in user; when logged out their visibility is left
     * as the caller set it.
     */
    public void showEmptyView(){
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        if(isLoggedIn()){
            loginButton.setVisibility(View.GONE);
            emptyLoginText.setVisibility(View.GONE);
        }
    }
    /**
     * Hides the empty layout so only the list shows.
     */
    public void showRecyclerView(){
        recyclerView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Runs for any result from screens started by this fragment. It rebuilds from local
        // tables, then calls onRefresh, which fetches remote data when logged in and online.
        loadLocalTickets();
        if(ticketList.size() > 0 ) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            recyclerAdapter = new ActivityRecyclerAdapter();
            recyclerView.setAdapter(recyclerAdapter);
            recyclerAdapter.setItems(ticketList);
            showRecyclerView();
        } else{
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            recyclerAdapter = new ActivityRecyclerAdapter();
            recyclerView.setAdapter(recyclerAdapter);
            recyclerAdapter.setItems(ticketList);
            showEmptyView();
        }
        refreshListener.onRefresh();
        firstLoad = false;
    }

    @Override
    public void onDestroy() {
        // An unfinished remote request is cancelled so its callback does not touch views of a
        // destroyed fragment.
        if(loader !=null && !loadFinished){
            loader.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the two optional string arguments when the fragment was given a bundle.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // In-memory playbill cache, sized by bitmap bytes
        final int cacheSize = (int) Runtime.getRuntime().maxMemory()/4;
        // Each entry is weighed by its bitmap's byte count, so the limit above counts bytes, not
        // entries.
        bitmapCache = new LruCache(cacheSize){
            protected int sizeOfBitmap(String fileKey,Bitmap bitmap){
                return bitmap.getByteCount();
            }

            @Override
            protected int sizeOf(Object key ,Object value){
                return sizeOfBitmap((String)key,(Bitmap) value);
            }
        };
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Memory cache of downloaded playbills, keyed by URL and filled by PlaybillLoader through
     * cacheBitmap.
     */
    LruCache bitmapCache;
}
