/*
 * Shows a welcome screen with the company name and logo, then finishes with RESULT_OK after one
 * second. Company data comes from the launching intent's extras or, when those carry no
 * CompanyName, from the login certificate held in UserPreferences. The logo is taken from bundled
 * bytes, then from a cached CompanyLogo.png in the app files directory, then from its URL through
 * HttpRequestTask, and a decoded logo is written back to that cache. Before finishing,
 * activateAndFinish may request the certificate through CompanyInfoRequest when none is stored,
 * and copies an existing certificate to the shared info file when that file is missing.
 */
package com.taltario.activitycloud.loginutil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltario.activitycloud.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.data.Certificate;

import app.auth2.SharedInfoFile;
import app.auth2.UserPreferences;
import app.download.HttpRequestTask;

import app.auth.CompanyInfoRequest;

public class WelcomeNew2Activity extends Activity {
	
	/**
	 * Set in onDestroy so the download callback leaves the view and the cache alone once the
	 * activity is gone.
	 */
	private boolean destroyed = false;
	private String companyId;
	/**
	 * Holds the logo view only while a download is pending, so the asynchronous callback can set
	 * the bitmap.
	 */
	private ImageView companyLogoView;
	
	/**
	 * Fills the company panel from the given extras, or from the stored certificate when the
	 * extras are null or lack CompanyName; with neither, the panel is hidden.
	 */
	private void applyCompanyInfo(Bundle bundle) {
		
		if (bundle==null || bundle.getString("CompanyName")==null) {
			UserPreferences pref = new UserPreferences(this);
			 Certificate obj = pref.getLoginInfo();
			 if (obj!=null){ 
				bundle = obj.toBundle();
			 }else{
			    bundle = null;
			 }
		}
		
		if (bundle!=null) {
		
			String cpName = bundle.getString("CompanyName");
		    String logoUrl = bundle.getString("CompanyLogoPath");
		    // A name that is empty or only whitespace counts as missing, e.g. "  " hides the
		    // panel.
		    if (TextUtils.isEmpty(cpName)||TextUtils.isEmpty(cpName.trim())) {
		    	findViewById(R.id.companyInfo).setVisibility(View.GONE);
		    }else {
		    	findViewById(R.id.companyInfo).setVisibility(View.VISIBLE);
		    	ImageView companyLogo = (ImageView)findViewById(R.id.companyLogo);
		    	((TextView)findViewById(R.id.companyName)).setText(cpName);
		    	byte[] data = bundle.getByteArray("Logo");
		    	// Logo sources are tried in order: bundle bytes, cached file, then URL; only the
		    	// first and last refresh the cache.
		    	if (data!=null && data.length>0) {
		    		Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
		    		companyLogo.setImageBitmap(bm);
		    		writeLogoFile(bm);
		    	}else {
		    		Bitmap bm = loadSavedLogo();
		    		if (bm!=null) {
		    			companyLogo.setImageBitmap(bm);
		    		}else {
		    			companyLogo.setImageDrawable(null);
			    		if (TextUtils.isEmpty(logoUrl)) {
			    			companyLogo.setImageBitmap(null);
			    		}else {
			    			companyLogoView = companyLogo;
			    			loadLogoFromUrl(logoUrl);
			    		}
		    		}
		    	}
		    }
		}else{
			findViewById(R.id.companyInfo).setVisibility(View.GONE);
		}
	    
	}
	
	/**
	 * Only a result whose first element is status 200 is used; its second element is a pair whose
	 * second half holds the image bytes.
	 */
	private void loadLogoFromUrl(String url) {
		HttpRequestTask task = new HttpRequestTask();
		task.setCallback(new HttpRequestTask.ResultCallback(){

			@Override
			public void onResult(Pair result,
					Bundle outState) {
				if (result!=null && ((Integer) result.first).intValue()==200) {
					byte[] value = (byte[]) ((Pair) result.second).second;
					if (value!=null && value.length>0) {
						Bitmap bm = BitmapFactory.decodeByteArray(value, 0, value.length);
						if (!destroyed) {
							if (companyLogoView!=null) companyLogoView.setImageBitmap(bm);
							writeLogoFile(bm);
						}
					}
				}
			}
			
		});
		task.execute(url);
	}
	
	/**
	 * With no stored certificate but a saved company id, requests company info; the listener
	 * attaches the saved login account and passes the result to showActivateResult. Finishing does
	 * not wait for that listener.
	 */
	private void activateAndFinish() {
		
		UserPreferences pref = new UserPreferences(this);
		Certificate obj = pref.getLoginInfo();
		if (obj==null) {
			String cId = pref.getCompanyId();
			if (!TextUtils.isEmpty(cId)) {
				final String loginAccount = pref.getLoginAccount();
				CompanyInfoRequest task = new CompanyInfoRequest(this, cId);
				task.setListener(new CompanyInfoRequest.CompanyInfoListener() {

					@Override
					public void onResult(String companyId, Certificate data) {
						if (data!=null) data.setAccount(loginAccount);
						showActivateResult(data);
					}
				});
		
				task.submitRequest();
			}
		}
		
		SharedInfoFile file = new SharedInfoFile();
		// The shared file is only created, never overwritten, and only from a certificate stored
		// before this call.
		if (!file.sharedInfoExists() && obj!=null) {
	    	file.writeSharedInfo(obj);
	    }
		
	
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	/**
	 * decodeFile returns null when the file is absent or undecodable, which sends applyCompanyInfo
	 * on to the URL.
	 */
	private Bitmap loadSavedLogo() {
		File filesDir = getFilesDir();
		File file = new File(filesDir, "CompanyLogo.png");
		return BitmapFactory.decodeFile(file.getPath());
	}
	
	/**
	 * Saves a received certificate as the login info; a null one shows a centered long toast
	 * through the application context, which outlives this activity after finish.
	 */
	private void showActivateResult(Certificate data) {
		
		if (data!=null) {
			new UserPreferences(this).setLoginInfo(data);
		}else {
			int resId = R.string.activate_failed;
			Context context = this.getApplicationContext();
		    CharSequence text = context.getText(resId);
		    int duration = Toast.LENGTH_LONG;
		    Toast toast = Toast.makeText(context, text, duration);
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();
		}
	}
	
	/**
	 * Overwrites CompanyLogo.png with a PNG of the bitmap; a null bitmap, e.g. from undecodable
	 * bytes, is ignored.
	 */
	private void writeLogoFile(Bitmap bitmap) {
		if (bitmap==null) return;
		File filesDir = getFilesDir();
		File file = new File(filesDir, "CompanyLogo.png");
		FileOutputStream f = null;
		try {
			 f = new FileOutputStream(file);
			 bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// f stays null when the file can't be opened, so close is only attempted on an opened
		// stream.
		if (f!=null) {
			try {
					f.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_new2);
		
		companyId = getIntent().getStringExtra("CompanyID");
		applyCompanyInfo(getIntent().getExtras());
		
		// The 1000 ms delay keeps the welcome screen visible before activateAndFinish closes it.
		findViewById(R.id.companyInfo).postDelayed(new Runnable(){

			@Override
			public void run() {
				activateAndFinish();
			}
			
		}, 1000);
	}
	
	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}
}
