/*
 * Carries the branding shown at login (two descriptions, a logo path, a company name and an
 * optional login account) and copies it into an Android Bundle under fixed string keys. The logo
 * file location is computed separately from the app's internal files directory and does not depend
 * on any instance.
 */
package app.image;

import android.content.Context;
import android.os.Bundle;

import java.io.File;

public class BrandingInfo{

    private String shortDescription;
    private String longDescription;
    private String logoPath;
    private String companyName;
    private String loginAccount;

    public BrandingInfo(String shortDescription,String longDescription,String logoPath,String companyName){
        this.shortDescription = shortDescription;
        this.longDescription = longDescription;
        this.logoPath = logoPath;
        this.companyName = companyName;
    }

    /**
     * Delegates to the four-argument constructor, then sets loginAccount; through the
     * four-argument constructor loginAccount stays null until setLoginAccount is called.
     */
    public BrandingInfo(String shortDescription,String longDescription,
                        String logoPath,String companyName,String loginAccount){
        this(shortDescription,longDescription,logoPath,companyName);
        this.loginAccount = loginAccount;
    }


    /**
     * Always names CompanyLogo.png inside context.getFilesDir(), whatever logoPath holds, and does
     * not check that the file exists.
     */
    public static File getLogoFile(Context context){
        File path = context.getFilesDir();
        File file = new File(path, "CompanyLogo.png");
        return file;
    }

    /**
     * Builds a new Bundle on each call, and a null field is still written under its key as a null
     * value.
     */
    public Bundle toBundle(){
        Bundle result = new Bundle();
        result.putString("LoginShortDescription",shortDescription);
        result.putString("LoginLongDescription",longDescription);
        result.putString("CompanyLogoPath",logoPath);
        result.putString("CompanyName",companyName);
        result.putString("LoginAccount",loginAccount);
        return result;
    }

    public String getLogoPath(){
        return logoPath;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }
}
