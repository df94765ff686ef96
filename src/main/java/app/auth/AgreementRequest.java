/*
 * Fetches the agreement document in the device's language. The constructor appends a code from
 * getLanguageCode to the endpoint path, and submitRequest sends a GET with no extra parameters or
 * headers. onResponse turns the reply into an AgreementData for the listener, or null on any
 * failure. The listener should be set before the reply arrives, because without a listener the
 * reply is dropped.
 */
package app.auth;

import android.content.Context;
import android.util.Pair;

import java.util.Locale;

import org.json.JSONObject;

import app.model.AgreementData;
import app.data.ApiResponse;
import app.net.ApiRequest;

/**
 * AgreementRequest can retrieve the current agreement document.
 */
public class AgreementRequest extends ApiRequest {

    public interface AgreementListener {
        void onResult(AgreementData data);
    }

    private AgreementListener listener;


    /**
     * Only English and Chinese are told apart, and every other language falls back to en-US. For
     * example, a zh locale with country TW or HK yields zh-TW, and only country CN, in any case,
     * yields zh-CN.
     */
    public static String getLanguageCode() {
        String lang = Locale.getDefault().getLanguage();

        if (lang.equals("en")) {
            lang = "en-US";
        }
        else if (lang.equals("zh")) {
            if (Locale.getDefault().getCountry().equalsIgnoreCase("cn")) {
                lang = "zh-CN";
            }
            else {
                lang = "zh-TW";
            }
        }
        else {
            lang = "en-US";
        }

        return lang;
    }

    /**
     * Instantiate the request for the agreement in the device's language.
     * @param context context
     */
    public AgreementRequest(Context context) {
        super(context, ApiRequest.getBaseUrl(context), "User/Agreement?Language=" + getLanguageCode());
    }

    @Override
    public void onResponse(Pair<Integer, String> response) {
        if (listener != null) {
            AgreementData data = null;

            if (response != null && response.first == 200) {
                try {
                    ApiResponse ca = new ApiResponse(response.second,"1");
                    if (ca.getCode().equals("0")) {
                        JSONObject json = ca.getData();
                        // Fields go into a local object that is published only after all six reads
                        // succeed, so a missing key leaves data null rather than half filled.
                        AgreementData parsed = new AgreementData();
                        parsed.agreementId = json.getString("Id");
                        parsed.title = json.getString("AgreementTitle");
                        parsed.content = json.getString("AgreementContent");
                        parsed.type = json.getString("Type");
                        parsed.version = json.getString("Version");
                        parsed.language = json.getString("Langauge");
                        data = parsed;
                    }
                } catch (Exception ex) { }
            }

            listener.onResult(data);
        }
    }

    public void submitRequest() {
        super.getRequest(null, null);
    }

    public void setListener(AgreementListener listener) {
        this.listener = listener;
    }

}
