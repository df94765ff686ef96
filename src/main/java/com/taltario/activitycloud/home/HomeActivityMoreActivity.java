/*
 * Displays an HTML description taken from the launching intent in a WebView, with an up button
 * that closes the screen.
 */
package com.taltario.activitycloud.home;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.taltario.activitycloud.R;

/**
 * Shows an activity's whole description (extra ActivityDescription, HTML), images included, which
 * the detail screen strips.
 */
public class HomeActivityMoreActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_activity_more);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		String description = getIntent().getStringExtra("ActivityDescription");
		// Without this, concatenating a missing extra would show the text "null".
		if (description == null) {
			description = "";
		}
		WebView webView = (WebView) findViewById(R.id.webViewDescription);
		// The prepended style keeps images inside the view's width at their own aspect ratio. No
		// base URL or history URL is given.
		webView.loadDataWithBaseURL(null, "<style>img{display: inline;height: auto;max-width: 100%;}</style>" + description,
				"text/html", "UTF-8", null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
