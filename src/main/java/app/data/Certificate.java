/*
 * Carries login details (short and long descriptions, company logo path and name, account and
 * login time) and converts them to and from an Android Bundle. The Bundle constructor reads the
 * same six keys that toBundle writes, so every value survives a round trip. The static getFile
 * builds the logo's path inside the app's private files directory, separately from the stored logo
 * path.
 */
package app.data;

import android.content.Context;
import android.os.Bundle;

import java.io.File;

public class Certificate {

	private String shortDescription;
	private String longDescription;
	private String companyLogoPath;
	private String companyName;
	private String loginAccount;
	/**
	 * Stays 0 when one of the shorter constructors is used and setLoginDate is never called.
	 */
	private long loginDate;
	
	public Certificate(String shortDescription, 
			String longDescription, 
			String companyLogoPath,
			String companyName) {
		this.shortDescription = shortDescription;
		this.longDescription = longDescription;
		this.companyLogoPath = companyLogoPath;
		this.companyName = companyName;
	}

	/**
	 * Each longer constructor delegates to the next shorter one and then sets its one extra field.
	 */
	public Certificate(String shortDescription, 
			String longDescription, 
			String companyLogoPath,
			String companyName,
			String loginAccount) {
		this(shortDescription, longDescription, companyLogoPath, companyName);
		this.loginAccount = loginAccount;
	}
	
	public Certificate(String shortDescription, 
			String longDescription, 
			String companyLogoPath,
			String companyName,
			String loginAccount,
			long loginDate) {
		this(shortDescription, longDescription, companyLogoPath, companyName, loginAccount);
		this.loginDate = loginDate;
	}
	
	/**
	 * A missing string key is read as null and a missing LoginDate as 0, following Bundle's
	 * getters. A null bundle throws a NullPointerException.
	 */
	public Certificate(Bundle bundle) {
		this(bundle.getString("LoginShortDescription"), 
				bundle.getString("LoginLongDescription"), 
				bundle.getString("CompanyLogoPath"),
				bundle.getString("CompanyName"),
				bundle.getString("LoginAccount"),
				bundle.getLong("LoginDate"));
	}
	
	/**
	 * Returns the file of the company logo.
	 */
	public static File getFile(Context context) {

		// Only a path is built here; the file is neither created nor checked for existence.
		File file = context.getFilesDir();

		return new File(file, "CompanyLogo.png");
	}

	/**
	 * Returns the data from this instance in a Bundle. 
	 */
	public Bundle toBundle() {

		// Key names must stay identical to those read by the Bundle constructor, or values will be
		// lost on the way back.
		Bundle bundle = new Bundle();

		bundle.putString("LoginShortDescription", shortDescription);
		bundle.putString("LoginLongDescription", longDescription);
		bundle.putString("CompanyLogoPath", companyLogoPath);
		bundle.putString("CompanyName", companyName);
		bundle.putString("LoginAccount", loginAccount);
		bundle.putLong("LoginDate", loginDate);

		return bundle;
	}
	
	public String getCompanyLogo() {
		return companyLogoPath;
	}


	public String getCompanyName() {
		return companyName;
	}


	public String getAccount() {
		return loginAccount;
	}


	public long getLoginDate() {
		return loginDate;
	}


	/**
	 * Returns the long description passed to the constructor.
	 */
	public String getLd() {
		return longDescription;
	}


	/**
	 * Returns the short description passed to the constructor.
	 */
	public String getSd() {
		return shortDescription;
	}


	public void setAccount(String loginAccount) {
		this.loginAccount = loginAccount;
	}


	public void setLoginDate(long loginDate) {
		this.loginDate = loginDate;
	}

}
