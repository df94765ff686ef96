/*
 * Plain splash screen: shows its layout, then after a one-second delay posted on the image view
 * returns RESULT_OK and finishes.
 */
package com.taltario.activitycloud.loginutil;

import android.app.Activity;
import android.os.Bundle;

import com.taltario.activitycloud.R;

public class WelcomeNewActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_new);
		
		findViewById(R.id.image).postDelayed(new Runnable(){

			@Override
			public void run() {
				finishOk();
			}
			
		}, 1000);
	}
	
	private void finishOk() {
		setResult(Activity.RESULT_OK);
		finish();
	}
}
