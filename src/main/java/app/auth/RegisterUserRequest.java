/*
 * Submits a new-user registration to the User/Register endpoint and reports only whether it
 * succeeded. The constructor captures thirteen profile fields, and submit posts them as body pairs
 * without extra headers. ApiRequest later passes the status and body to onResponse, which forwards
 * a success flag and a message to the registered RegisterListener.
 */
package app.auth;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import app.net.ApiRequest;
import app.data.ApiResponse;

public class RegisterUserRequest extends ApiRequest {
    private String email = null;
    private String agreementId = null;
    private String password = null;
    private String name  = null;
    private String englishName  = null;
    private String sex  = null;
    private String companyName  = null;
    private String phone1  = null;
    private String phone2  = null;
    private String fax  = null;
    private String country  = null;
    private String postCode  = null;
    private String address1  = null;

    /**
     * Optional; with no listener set, onResponse reads nothing and reports nothing.
     */
    private RegisterListener listener = null;


    public RegisterUserRequest(Context context, String email, String agreementId, String password, String name,
                               String englishName, String sex, String companyName, String phone1, String phone2,
                               String fax, String country, String postCode, String address1) {
        super(context, ApiRequest.getBaseUrl(context), "User/Register");
        this.email = email;
        this.agreementId = agreementId;
        this.password = password;
        this.name = name;
        this.englishName = englishName;
        this.sex = sex;
        this.companyName = companyName;
        this.phone1 = phone1;
        this.phone2 = phone2;
        this.fax = fax;
        this.country = country;
        this.postCode = postCode;
        this.address1 = address1;
    }

    @Override
    public void onResponse(Pair responseResult) {
        // errorMsg starts as null and stays null when the result is null, the status is not 200 or
        // parsing throws. It becomes an empty string only when the server returns a failure code
        // with no message.
        if(this.listener != null){
            boolean success = false;
            String errorMsg = null;
            if(responseResult != null && (int)responseResult.first == 200){
                try{
                    ApiResponse r = new ApiResponse((String)responseResult.second, "1");

                    // Code "0" counts as success and leaves the message null; the response data is
                    // not read.
                    if(r.getCode().equals("0")){
                        success = true;
                    }else{
                        errorMsg = r.getMessage();
                        if(errorMsg == null)
                            errorMsg = "";
                    }
                }catch(Exception ex) {
                }
            }


            this.listener.onResult(success, errorMsg);
        }
    }

    /**
     * Sends all thirteen fields in this fixed order, null values included. Unlike the CampApp
     * requests it passes null headers, so no container, authentication or role values go with it.
     */
    public void submit(){
        List<Pair> bodies = new ArrayList<Pair>();
        bodies.add(new Pair("Email", this.email));
        bodies.add(new Pair("AgreementId", this.agreementId));
        bodies.add(new Pair("Password", this.password));
        bodies.add(new Pair("Name", this.name));
        bodies.add(new Pair("EnglishName", this.englishName));
        bodies.add(new Pair("Sex", this.sex));
        bodies.add(new Pair("CompanyName", this.companyName));
        bodies.add(new Pair("Phone1", this.phone1));
        bodies.add(new Pair("Phone2", this.phone2));
        bodies.add(new Pair("Fax", this.fax));
        bodies.add(new Pair("Country", this.country));
        bodies.add(new Pair("PostCode", this.postCode));
        bodies.add(new Pair("Address1", this.address1));
        super.sendRequest(bodies, null, null);
    }

    public void setListener(RegisterListener listener) {
        this.listener = listener;
    }

    /**
     * message is null on success and on transport or parse failure, and non-null only for a server
     * failure code.
     */
    public interface RegisterListener {
        public void onResult(boolean success, String message);
    }
}
