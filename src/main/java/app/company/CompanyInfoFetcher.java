package app.company;

import android.os.AsyncTask;

import app.image.BrandingInfo;
import app.image.JsonResponse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * AsyncTask takes companyId to bring the BrandingInfo of the given company
 */
public class CompanyInfoFetcher extends AsyncTask<String, String, String[]> {

    /**
     * Receives null when the request fails, the status is not 200, the body's code is not "0" or
     * any branding field is missing.
     */
    public interface CompanyInfoCallback {
        public void onCompanyInfo(BrandingInfo brandingInfo);
    }

    private String companyId;
    private CompanyInfoCallback callback;

    public CompanyInfoFetcher(String companyId) {
        this.companyId = companyId;
    }

    /**
     * Fetches the json response from the rest api and returns it as an array of strings.
     *
     * @param params not used
     * @return array of strings. The first item is the response code, the second item is the response json
     * string and the third item is always null
     */
    protected String[] fetchResponse(String... params) {
        String apiUrl = "https://api.service.example/campapi/api/campapp/GetCompanyInformation?CompanyId=" + companyId;

        String responseCode = null;
        String resultText = null;
        BufferedReader bufferedreader = null;

        try {

            URL url = new URL(apiUrl);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setRequestProperty("x-api-key", "YOUR_API_KEY");

            // HttpURLConnection throws here for error statuses, so the catch below leaves both the
            // code and the text null.
            bufferedreader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));

            StringBuffer stringBuffer = new StringBuffer();

            String tmp = null;

            // readLine drops line breaks, so the body is joined into a single line.
            while ((tmp = bufferedreader.readLine()) != null) {
                stringBuffer.append(tmp);
            }

            bufferedreader.close();
            resultText = stringBuffer.toString();
            // Read after the body, so a status is only reported when the body was read in full.
            responseCode = String.valueOf(connection.getResponseCode());

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (bufferedreader != null) bufferedreader.close();
            } catch (Exception ex) {
            }
        }

        return new String[]{responseCode, resultText, null};
    }

    /**
     * Parses the json string, obtains the branding info and reports it to the caller
     *
     * @param result result coming from fetchResponse. The first item is the response code,
     *               the second item is the response contents and the third item is unused
     */
    protected void deliverResult(String[] result) {
        // Without a callback the result is dropped, so set it before the task finishes.
        if (callback != null) {
            String responseCode = result[0];
            String responseString = result[1];
            String fetchError = result[2];
            BrandingInfo brandingInfo = null;
            if (responseString != null && responseCode != null && "200".equals(responseCode)) {
                try {
                    JsonResponse response = new JsonResponse(responseString, "1");
                    if (response.getCode().equals("0")) {
                        JSONObject dataObj = response.getDataObject();
                        // getString throws if any of the four fields is missing, and the empty
                        // catch then delivers null.
                        brandingInfo = new BrandingInfo(dataObj.getString("LoginShortDescription"),
                                dataObj.getString("LoginLongDescription"),
                                dataObj.getString("CompanyLogoPath"),
                                dataObj.getString("CompanyName"));
                    }
                } catch (Exception ex) {
                }
            }
            callback.onCompanyInfo(brandingInfo);
        }
    }

    /**
     * Runs on a background thread; onPostExecute then hands the array over on the UI thread.
     */
    @Override
    protected String[] doInBackground(String... params) {
        return fetchResponse(params);
    }

    @Override
    protected void onPostExecute(String[] result) {
        deliverResult(result);
    }

    public void setCallback(CompanyInfoCallback callback) {
        this.callback = callback;
    }
}
