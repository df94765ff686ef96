/*
 * Stores one Certificate as a single-line JSON array in a file named SharedInfo inside a CAMP
 * folder under the shared Documents directory, and reads it back. Writing creates the folder when
 * needed, while reading and the existence check never create it. Any failure is printed or
 * ignored, never thrown.
 */
package app.auth2;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.json.JSONArray;

import app.data.Certificate;

public class SharedInfoFile {
    /**
     * With read true, a file is returned only if the folder already exists; with read false,
     * mkdirs is also tried. Null means there is no storage directory, the folder is absent when
     * reading, or creating it failed.
     */
    private File getSharedInfoFile(boolean read) {
        File extFile = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS);

        if(extFile != null) {
            File dir = new File(extFile, "CAMP");
            try {
                if(dir.exists() || (!read && dir.mkdirs())) {
                    return new File(dir, "SharedInfo");
                }
            } catch(Exception ex) {
            }
        }

        return null;
    }

    public boolean sharedInfoExists() {
        File f = getSharedInfoFile(true);

        if(f != null) {
            return f.exists();
        } else {
            return false;
        }
    }

    public Certificate readSharedInfo() {
        File extFile = getSharedInfoFile(true);
        Certificate certificate = null;

        if(extFile != null && extFile.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(extFile));
                // Only the first line is parsed; any I/O or JSON error is printed and leaves the
                // result null.
                String line = br.readLine() ;
                JSONArray array = new JSONArray(line);

                // optString gives "" for a missing index, so a shorter array still parses without
                // error.
                String account = array.optString(0);
                String longDate = array.optString(1);
                String shortDate = array.optString(2);
                String companyName = array.optString(3);
                String companyLogo = array.optString(4);

                // The account alone is not enough: e.g. ["u1","","","",""] yields null.
                if(!TextUtils.isEmpty(longDate) || !TextUtils.isEmpty(shortDate)
                        || !TextUtils.isEmpty(companyName) || !TextUtils.isEmpty(companyLogo)) {
                    certificate = new Certificate(longDate, shortDate, companyLogo, companyName, account);
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            } finally {
                if(br != null) {
                    try { br.close(); } catch (Exception ex) {}
                }
            }
        }

        return certificate;
    }

    public void writeSharedInfo(Certificate c) {
        File extFile = getSharedInfoFile(false);

        if(extFile != null && c != null) {
            BufferedWriter bw = null;
            try {
                // FileWriter without append replaces any previous file content.
                bw = new BufferedWriter(new FileWriter(extFile));
                JSONArray array = new JSONArray();
                // Array order is account, getSd, getLd, company name, company logo, at indices 0
                // to 4.
                array.put(c.getAccount());
                array.put(c.getSd());
                array.put(c.getLd());
                array.put(c.getCompanyName());
                array.put(c.getCompanyLogo());
                bw.write(array.toString());
            } catch(Exception ex) {
                ex.printStackTrace();
            } finally {
                if(bw != null) {
                    // Closing flushes the BufferedWriter; without it the JSON might never reach
                    // the file.
                    try { bw.close(); } catch(Exception ex) {}
                }
            }
        }
    }
}
