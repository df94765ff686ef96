/*
 * Persists branding and login details as a one-line JSON array in a fixed subfolder of the public
 * Documents directory. writeLoginInfo stores the fields in the order account, short description,
 * long description, company name, logo path, and readLoginInfo reads them back by the same
 * positions, so the two must change together. Both find the file through getSharedInfoFile, which
 * returns null when external storage or the folder is unavailable.
 */
package app.download;

import android.os.Environment;
import android.text.TextUtils;

import app.image.BrandingInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.json.JSONArray;

public class LoginInfoFile {
	private File getSharedInfoFile(boolean isReadOnly) {
		File externalDocuments = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
		File sharedInfoFile = null;
		if (externalDocuments != null) {
			File campDir = new File(externalDocuments, "CAMP");
			try {
				// Precedence makes this exists || (!isReadOnly && mkdirs). Readers never create
				// the folder and get null when it is absent, while writers create it if needed.
				if (campDir.exists() || !isReadOnly && campDir.mkdirs())
					sharedInfoFile = new File(campDir, "SharedInfo");
			} catch (Exception e) {
			}
		}
		return sharedInfoFile;
	}

	public boolean hasSharedInfo() {
		File sharedInfoFile = getSharedInfoFile(true);
		if (sharedInfoFile != null)
			return sharedInfoFile.exists();
		else
			return false;
	}

	public BrandingInfo readLoginInfo() {
		File sharedInfoFile = getSharedInfoFile(true);
		BrandingInfo info = null;
		if (sharedInfoFile != null && sharedInfoFile.exists()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(sharedInfoFile));
				String line = reader.readLine();
				JSONArray jsonArr = new JSONArray(line);
				String account = jsonArr.optString(0);
				String shortDescription = jsonArr.optString(1);
				String longDescription = jsonArr.optString(2);
				String companyName = jsonArr.optString(3);
				String logoURL = jsonArr.optString(4);

				// An account alone is not enough: at least one descriptive field must be
				// non-empty. Otherwise null is returned, as it also is for a missing file or an
				// unparsable line.
				if (!TextUtils.isEmpty(shortDescription)
						|| !TextUtils.isEmpty(longDescription)
						|| !TextUtils.isEmpty(logoURL)
						|| !TextUtils.isEmpty(companyName))
					info = new BrandingInfo(shortDescription, longDescription,
							logoURL, companyName, account);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (reader != null)
					try {
						reader.close();
					} catch (Exception e) {
					}
			}
		}
		return info;
	}

	public void writeLoginInfo(BrandingInfo info) {
		File sharedInfoFile = getSharedInfoFile(false);
		if (sharedInfoFile != null && info != null) {
			BufferedWriter writer = null;
			try {
				writer = new BufferedWriter(new FileWriter(sharedInfoFile));
				JSONArray jsonArr = new JSONArray();
				jsonArr.put(info.getLoginAccount());
				jsonArr.put(info.getShortDescription());
				jsonArr.put(info.getLongDescription());
				jsonArr.put(info.getCompanyName());
				jsonArr.put(info.getLogoPath());
				writer.write(jsonArr.toString());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (writer != null)
					try {
						writer.close();
					} catch (Exception e) {
					}
			}
		}
	}
}
