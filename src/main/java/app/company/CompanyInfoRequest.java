/*
 * Fetches a company's branding details through BaseRestApi and passes them to a listener as a
 * BrandingInfo. The constructor fixes the request path for one company id. requestCompanyInfo then
 * sends a GET with auth headers taken from stored preferences. onResult overrides the base class's
 * result hook and expects a Pair of HTTP status and body text. The listener must be set before the
 * reply arrives, or the result is dropped. It receives null when the status is not 200, the JSON
 * code is not "0", or parsing throws.
 */
package app.company;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.taltario.activitycloud.R;

import app.image.BrandingInfo;
import app.image.JsonResponse;
import app.image.NameValue;
import app.auth2.UserPreferences;
import app.prefs.AuthPrefs;
import app.restapi.BaseRestApi;

import java.util.ArrayList;

import org.json.JSONObject;

public class CompanyInfoRequest extends BaseRestApi {
    public interface CompanyInfoListener {
        void onCompanyInfo(Context context, BrandingInfo brandingInfo);
    }

    private Context context;
    private CompanyInfoListener listener;

    public CompanyInfoRequest(Context context, String companyId, boolean showProgress) {
        // The company id is appended to the query string as given, with no URL encoding.
        super(context, "https://api.service.example/campapi/api/", "CampApp/GetCompanyInformation?CompanyId=" + companyId, showProgress);
        this.context = context;
    }

    @Override
    public void onResult(Pair pair) {
        // Unchecked cast: the body below reads first as an Integer status and second as the raw
        // JSON string.
        Pair<Integer, String> responseData = (Pair<Integer, String>) pair;
        if (listener != null) {
            BrandingInfo result = null;
            // The listener still gets called with a null result on a null pair or any non-200
            // status.
            if (null != responseData && responseData.first == 200) {
                try {
                    // Any exception from JsonResponse or a missing data key is swallowed, leaving
                    // result null.
                    JsonResponse response = new JsonResponse(responseData.second, "1");
                    // "0" marks success in the JSON envelope; any other code only logs the
                    // server's message.
                    if (response.getCode().equals("0")) {
                        JSONObject dataObj = response.getDataObject();

                        result = new BrandingInfo(dataObj.getString("LoginShortDescription"),
                                dataObj.getString("LoginLongDescription"),
                                dataObj.getString("CompanyLogoPath"),
                                dataObj.getString("CompanyName"));
                    } else {
                        Log.v("API_GetCompanyInformation", response.getMessage());
                    }
                } catch (Exception e) {
                }
            }
            listener.onCompanyInfo(context, result);
        }
    }

    /*
     * Api Calls
     */
    public void requestCompanyInfo() {
        ArrayList<NameValue> headers = new ArrayList<>();
        // The first three headers come from AuthPrefs for this context; the last carries the
        // stored user token as a Bearer value.
        headers.add(new NameValue("ContainerName", AuthPrefs.getContainerName(context)));
        headers.add(new NameValue("AuthenticationCode", AuthPrefs.getAuthenticationCode(context)));
        headers.add(new NameValue("Roles", AuthPrefs.getRoles(context)));

        UserPreferences userPreferences = new UserPreferences(context);
        headers.add(new NameValue("Authorization", "Bearer " + userPreferences.getUserToken()));

        String waitMessage = context.getResources().getString(R.string.loading_data);
        // The wait message comes from the loading_data string resource and is passed along with
        // the headers.
        super.get(waitMessage, headers);
    }

    public void setListener(CompanyInfoListener listener) {
        this.listener = listener;
    }
}
