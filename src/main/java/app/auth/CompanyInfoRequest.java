/*
 * Requests a company's login branding by company id, signing the query with a time-based check
 * code so the server can match it to the id and the time. buildCheckCode relies on sha512Hex. The
 * constructor puts both the id and the code into the URL, so the code's time is fixed when the
 * object is built, not when submitRequest sends the GET with three headers from LocalizedStrings.
 * onResponse builds a Certificate from four fields and always reports the original companyId, with
 * a null certificate on any failure.
 */
package app.auth;

import android.content.Context;
import android.util.Pair;

import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONObject;

import app.auth2.LocalizedStrings;
import app.data.ApiResponse;
import app.data.Certificate;
import app.data.KeyValue;
import app.net.ApiRequest;

public class CompanyInfoRequest extends ApiRequest {

    public interface CompanyInfoListener {
        void onResult(String companyId, Certificate cert);
    }

    private String companyId;
    private CompanyInfoListener listener;

    /**
     * Returns the 128-character lowercase hex of the SHA-512 of the UTF-8 bytes. The %02x format
     * keeps each byte at two digits, including leading zeros, and null is returned if the digest
     * or the encoding fails.
     */
    public static String sha512Hex(String s) {
        try {
            MessageDigest m = MessageDigest.getInstance("SHA-512");
            byte[] data = s.getBytes("UTF-8");
            m.update(data);
            byte[] digest = m.digest();

            StringBuilder h = new StringBuilder();

            for (byte b : digest) {
                h.append(String.format("%02x", b));
            }

            return h.toString();
        }
        catch (Exception ex) {
            return null;
        }
    }

    public static String buildCheckCode(String companyId) {
        try {
            long t = System.currentTimeMillis() / 1000;
            // Keeps the low eight decimal digits of the Unix time in seconds, zero padded. For
            // example, t = 1700000123 gives r = 123 and rs = 00000123, so the code is 0000, then
            // the hash of companyId followed by 00000123, then 0123, which is 136 characters in
            // all.
            long r = t % 100000000L;
            String rs = String.format("%08d", r);
            String sha512 = sha512Hex(companyId + rs);
            return rs.substring(0, 4) + sha512 + rs.substring(4);
        }
        catch (Exception ex) {
            return "";
        }
    }

    /**
     * This request sends a checkCode that includes a hash key made from timestamp and company id as a sign,
     * showing the caller had someone's company id. Server will check the hash key to match company id
     * and timestamp, then return company information according to the company id.
     * @param context context
     * @param companyId company id
     */
    public CompanyInfoRequest(Context context, String companyId) {
        super(context, ApiRequest.getBaseUrl(context), "CAMPApp/GetCompanyInformation?CompanyId=" + companyId + "&checkCode=" + buildCheckCode(companyId));
        this.companyId = companyId;
    }

    @Override
    public void onResponse(Pair<Integer, String> response) {
        if (listener != null) {
            Certificate cert = null;

            if (response != null && response.first == 200) {
                try {
                    ApiResponse ca = new ApiResponse(response.second, "1");
                    if (ca.getCode().equals("0")) {
                        JSONObject json = ca.getData();
                        cert = new Certificate(
                                json.getString("LoginShortDescription"),
                                json.getString("LoginLongDescription"),
                                json.getString("CompanyLogoPath"),
                                json.getString("CompanyName"));
                    }
                } catch (Exception ex) { }
            }

            listener.onResult(companyId, cert);
        }
    }

    public void submitRequest() {
        ArrayList<KeyValue> headers = new ArrayList<>();
        headers.add(new KeyValue("ContainerName", LocalizedStrings.getContainerName(context)));
        headers.add(new KeyValue("AuthenticationCode", LocalizedStrings.getAuthenticationCode(context)));
        headers.add(new KeyValue("Roles", LocalizedStrings.getRoles(context)));
        super.getRequest(null, headers);
    }

    public void setListener(CompanyInfoListener listener) {
        this.listener = listener;
    }

}
