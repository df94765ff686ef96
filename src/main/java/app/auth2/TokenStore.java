/*
 * Keeps a token per user id both in a static table shared by every instance and in a private
 * preference file under the key user_token_ plus the id, e.g. user_token_u1.
 */
package app.auth2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Dictionary;
import java.util.Hashtable;

public class TokenStore {

    private static Dictionary tokenCache;
    private SharedPreferences prefs;

    public TokenStore(Context context) {

        if (tokenCache == null) {
            tokenCache = new Hashtable();
        }

        if (prefs == null) {
            prefs = context.getSharedPreferences("com.syriza.cmp.preference.token", 0);
        }
    }

    public boolean saveUserToken(String userId, String token) {
        // Hashtable throws NullPointerException on a null id or token, before prefs is touched.
        tokenCache.put(userId, token);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_token_" + userId, token);
        return editor.commit();
    }
}
