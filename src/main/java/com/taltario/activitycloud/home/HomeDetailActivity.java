/*
 * Shows one activity's details from the launching intent's extras and routes the user onward.
 * onCreate reads the extras, cuts the start and end timestamps down to dates, fills the text
 * views, and loads the poster image from app-private storage. It then styles the sign-up button
 * from the booking status and the no-sign flag. The sign-up button and the ticket count both open
 * HomeTicketsActivity with the same extras, differing only in IsShowSignButton. Each attachment
 * becomes a link that fetches the file with ActivityDfsFileRequest and opens it through a URI from
 * ShareFileProvider.
 */
package com.taltario.activitycloud.home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.taltario.activitycloud.R;
import com.taltario.activitycloud.ShareFileProvider;

import app.attrs.TextEscaper;
import app.activity.ActivityDfsFileRequest;
import app.activity.model.ActivityInfo2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HomeDetailActivity extends AppCompatActivity {
	private ArrayList tickets;
	private ActivityInfo2 ticket;
	private String activityId;
	private String activityName;
	private String bookingStatus;
	private String startTime;
	private String startDate;
	private String endTime;
	private String endDate;
	private String organizer;
	private String contactWindow;
	private String contactEmail;
	private String contactTel;
	private String description;
	private int ticketNum;
	private String noNeedSign;
	private String noNeedSignRemark;
	private TextView nameView;
	private TextView timeView;
	private TextView ticketNumView;
	private TextView descriptionView;
	private TextView companyView;
	private TextView contactPeopleView;
	private TextView telView;
	private TextView mailView;
	private TextView moreView;
	private ImageView imageView;
	private boolean noShowSignButton = false;
	private String playBillName;
	private String[] fileNames;
	private String[] fileExts;
	private String[] filePaths;
	/**
	 * Marker strings that buildLayoutParams compares against to choose LayoutParams constants.
	 */
	private String wrapContent = "WRAP_CONTENT";
	private String matchParent = "MATCH_PARENT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// getExtras returns null for an intent without extras, and the getString calls below would
		// then throw, so this screen expects to be launched with them.
		Bundle bd = intent.getExtras();

		activityId = bd.getString("ActivityID");
		activityName = bd.getString("ActivityName");
		startTime = bd.getString("ActivityTime");
		endTime = bd.getString("ActivityTimeEnd");
		organizer = bd.getString("ActivityOrganizer");
		contactWindow = bd.getString("ActivityContactWindow");
		contactEmail = bd.getString("ActivityContactEmail");
		contactTel = bd.getString("ActivityContactTel");
		description = bd.getString("ActivityDescription");
		// getInt yields 0 when TicketNum is absent.
		ticketNum = bd.getInt("TicketNum");
		// The name and path arrays are read in parallel below: fileNames must be non-null and
		// filePaths at least as long.
		fileNames = bd.getStringArray("ArrayFileName");
		fileExts = bd.getStringArray("ArrayFileExt");
		filePaths = bd.getStringArray("ArrayFilePath");
		// getBoolean defaults to false, so the sign-up area is shown unless the caller asks to
		// hide it.
		noShowSignButton = bd.getBoolean("NoShowSignButton");
		bookingStatus = bd.getString("BookingStatus");
		playBillName = bd.getString("PlayBillName");
		noNeedSign = bd.getString("IsNoNeedSign");
		noNeedSignRemark = bd.getString("NoNeedSignRemark");

		ticket = new ActivityInfo2(activityId, activityName, startTime, description, organizer, contactWindow, ticketNum);
		tickets = new ArrayList();
		tickets.add(ticket);

		try {
			// The input pattern has a time part; the second pattern keeps only year, month and
			// day.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date d1 = sf.parse(startTime);
			Date d2 = sf.parse(endTime);

			// Formatting runs only after both parses succeed, so any failure, including a null
			// timestamp, leaves both date fields unset.
			sf = new SimpleDateFormat("yyyy-MM-dd");
			startDate = sf.format(d1);
			endDate = sf.format(d2);
		} catch (Exception e) {
			// d1、d2 parse是錯誤時，會直接跳到這裡
		}

		setContentView(R.layout.activity_home_detail2);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 顯示返回按钮
		nameView = (TextView) findViewById(R.id.txtActivityNameDetail);
		timeView = (TextView) findViewById(R.id.txtActivityTimeDetail);
		ticketNumView = (TextView) findViewById(R.id.txtActivityTicketNum);
		descriptionView = (TextView) findViewById(R.id.txtActivityDescription);
		companyView = (TextView) findViewById(R.id.txtContactCompany);
		contactPeopleView = (TextView) findViewById(R.id.txtContactPeople);
		telView = (TextView) findViewById(R.id.txtContactTel);
		mailView = (TextView) findViewById(R.id.txtContactMail);

		nameView.setText(activityName);
		timeView.setText(startDate + " ~ " + endDate);
		// The count is placed between the two location strings with single spaces, so a count of 3
		// reads as the front string, 3, then the end string.
		ticketNumView.setText(getResources().getText(R.string.location_front) + " " + String.valueOf(ticketNum) + " " + getResources().getString(R.string.location_end));
		companyView.setText(organizer);
		contactPeopleView.setText(contactWindow);
		mailView.setText(contactEmail);
		telView.setText(contactTel);
		// The non-greedy pattern removes each img tag up to its first closing bracket, and the
		// rest is rendered as styled HTML; a null description throws here.
		descriptionView.setText(Html.fromHtml(description.replaceAll("<img.+?>", "")));

		moreView = (TextView) findViewById(R.id.txtActivityDescriptionMore);
		moreView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				// The raw description, img tags included, is passed to the full-text screen.
				bundle.putString("ActivityDescription", description);

				intent.setClass(v.getContext(), HomeActivityMoreActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

		imageView = (ImageView) findViewById(R.id.imageViewIndexDetail);
		// decodeFile returns null when the poster file is missing or cannot be decoded, leaving
		// the ImageView empty.
		imageView.setImageBitmap(loadPlayBillBitmap(playBillName));

		Button button = (Button) findViewById(R.id.buttonSign);
		// 如果bookingStatus是N，則報名按鈕顯示報名尚未開放，以灰色背景顯示
		try {
			// A null bookingStatus throws and is swallowed, leaving the button as laid out;
			// statuses other than N and E also leave it unchanged.
			if (bookingStatus.equals("N")) {
				button.setBackgroundResource(R.color.text999999);
				button.setText(R.string.sign_not_open);
				button.setTextColor(getResources().getColor(R.color.white));
				button.setEnabled(false);
			} else if (bookingStatus.equals("E")) {
				button.setBackgroundResource(R.color.text999999);
				button.setText("截止報名");
				button.setTextColor(getResources().getColor(R.color.white));
				button.setEnabled(false);
			}
		} catch (Exception e) {

		}

		// 如果需要顯示不需報名原因說明，則報名按鈕顯示說明，以灰色背景顯示
		try {
			// Runs after the booking-status check, so when the flag is Y its remark replaces any N
			// or E label.
			if (noNeedSign.equals("Y")) {
				button.setBackgroundResource(R.color.text999999);
				button.setText(noNeedSignRemark);
				button.setTextColor(getResources().getColor(R.color.white));
				button.setEnabled(false);
			}
		} catch (Exception e) {

		}

		LinearLayout containLayout = (LinearLayout) findViewById(R.id.buttons);
		// Hiding the container hides the button, but the click listener below is still attached.
		if (noShowSignButton) {
			containLayout.setVisibility(LinearLayout.GONE);
			imageView = (ImageView) findViewById(R.id.imageViewIndexDetail);
		} else {
			containLayout.setVisibility(LinearLayout.VISIBLE);
		}

		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				bundle.putString("ActivityID", activityId);
				bundle.putString("ActivityTime", startTime);
				bundle.putString("ActivityName", activityName);
				bundle.putString("ActivityTimeEnd", endTime);
				bundle.putString("ActivityOrganizer", organizer);
				bundle.putString("ActivityContactWindow", contactWindow);
				bundle.putString("ActivityDescription", description);
				bundle.putString("ActivityContactEmail", contactEmail);
				bundle.putString("ActivityContactTel", contactTel);
				bundle.putInt("TicketNum", ticketNum);
				// This flag is the only value that differs from the launch done by the
				// ticket-count link, which passes false.
				bundle.putBoolean("IsShowSignButton", true);

				intent.setClass(v.getContext(), HomeTicketsActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		ticketNumView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				bundle.putString("ActivityID", activityId);
				bundle.putString("ActivityTime", startTime);
				bundle.putString("ActivityName", activityName);
				bundle.putString("ActivityTimeEnd", endTime);
				bundle.putString("ActivityOrganizer", organizer);
				bundle.putString("ActivityContactWindow", contactWindow);
				bundle.putString("ActivityDescription", description);
				bundle.putString("ActivityContactEmail", contactEmail);
				bundle.putString("ActivityContactTel", contactTel);
				bundle.putInt("TicketNum", ticketNum);
				bundle.putBoolean("IsShowSignButton", false);

				intent.setClass(v.getContext(), HomeTicketsActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// Each attachment becomes a blue 12sp link with a 16dp left and an 8dp top margin,
		// followed by one 16dp-high divider.
		if (fileNames.length > 0) {
			LinearLayout linearLayoutFile = (LinearLayout) findViewById(R.id.linearLayoutFile);

			for (int i = 0; i < fileNames.length; i++) {

				LinearLayout.LayoutParams txtFileName = buildLayoutParams(wrapContent, wrapContent);
				txtFileName.setMargins(dpToPx(16), dpToPx(8), 0, 0);

				final TextView fn = new TextView(this);
				// Copied into finals on each pass so that every click handler captures its own
				// name and path.
				final String fileName = fileNames[i];
				final String filePath = filePaths[i];
				fn.setText(fileName);
				fn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				fn.setTextColor(this.getResources().getColor(R.color.blue));
				fn.setLayoutParams(txtFileName);
				fn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openAttachment(fileName, filePath);
					}
				});

				linearLayoutFile.addView(fn, txtFileName);
			}

			// The divider spans the full width, is 16dp tall, and sits 16dp below the last link.
			LinearLayout.LayoutParams viewMarginParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(16));
			viewMarginParams.setMargins(0, dpToPx(16), 0, 0);
			View v1 = new View(HomeDetailActivity.this);
			v1.setBackgroundResource(R.color.textebecee);
			linearLayoutFile.addView(v1, viewMarginParams);

		} else {
			LinearLayout containerFile = (LinearLayout) findViewById(R.id.linearLayoutFile);
			// With no attachments the whole attachment section is hidden.
			containerFile.setVisibility(LinearLayout.GONE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// The action-bar up arrow closes this screen rather than navigating to a declared
			// parent.
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	private Bitmap loadPlayBillBitmap(String playBillName) {
		File filesDir = this.getFilesDir();
		// The poster is looked up as TextEscaper.escape(name) plus .png in the internal files
		// directory, so whatever saved it must use the same escaping.
		File imageFile = new File(filesDir, TextEscaper.escape(playBillName) + ".png");
		return BitmapFactory.decodeFile(imageFile.getPath());
	}

	/**
	 * dp 轉換為像素
	 */
	public int dpToPx(int dp) {
		// Rounds to the nearest pixel: at density 2.75, 16dp gives 16 * 2.75 + 0.5 = 44.5, which
		// truncates to 44.
		return (int) (dp * this.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Any pair other than the three explicit combinations, including unknown strings, falls back
	 * to WRAP_CONTENT both ways; a null width throws.
	 */
	public LayoutParams buildLayoutParams(String width, String height) {
		if (width.equals(matchParent) && height.equals(matchParent)) {
			return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		} else if (width.equals(matchParent) && height.equals(wrapContent)) {
			return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		} else if (width.equals(wrapContent) && height.equals(matchParent)) {
			return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		} else {
			return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
	}

	public void openAttachment(String displayName, String filePath) {
		ActivityDfsFileRequest req = new ActivityDfsFileRequest(HomeDetailActivity.this, true, displayName, filePath);
		req.setCallback(new ActivityDfsFileRequest.DfsFileCallback() {
			@Override
			public void onResult(Context context, String localFilePath, String contentType) {
				// A null local path means no file was produced, so nothing is opened.
				if (localFilePath == null) {
					return;
				}

				File file = new File(localFilePath);
				// A URI from ShareFileProvider, combined with the read and write grant flags
				// below, gives the chosen viewer temporary access to the file.
				Uri uri = ShareFileProvider.getShareUri(context, file);

				Intent openIntent = new Intent(Intent.ACTION_VIEW);
				openIntent.setDataAndType(uri, contentType);
				openIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				try {
					// If no installed app can view this content type, the tap has no visible
					// effect.
					HomeDetailActivity.this.startActivity(openIntent);
				} catch (ActivityNotFoundException ex) {
					// Do nothing if no apps can handle this request
				}
			}
		});
		req.buildParams();
	}
}
