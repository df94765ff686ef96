/*
 * Lazily loads three string resources and caches them in static fields, so the first Context
 * passed to each getter fixes that value for the life of the process.
 */
package app.download;

import android.content.Context;

import com.taltario.activitycloud.R;

import java.util.Locale;

public abstract class LocalizedStrings {
	private static String cachedKhc;
	private static String cachedKhr;
	private static String cachedKha;

	/**
	 * Captured once when the class loads, so a later change of locale is not reflected here.
	 */
	public static final String language = Locale.getDefault().getLanguage();

	public static String getKhaString(Context context) {
		if (cachedKha == null) {
			cachedKha = context.getString(R.string.kha);
		}
		return cachedKha;
	}

	public static String getKhcString(Context context) {
		if (cachedKhc == null) {
			cachedKhc = context.getString(R.string.khc);
		}
		return cachedKhc;
	}

	public static String getKhrString(Context context) {
		if (cachedKhr == null) {
			cachedKhr = context.getString(R.string.khr);
		}
		return cachedKhr;
	}
}
