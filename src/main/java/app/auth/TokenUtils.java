/*
 * Reads the expiry time out of a JWT without checking its signature and answers whether a token
 * runs out within a given window. It also keeps a process-wide cache seeded with one entry from
 * string resources, and saves a user token through TokenStore. All members are static, and the
 * abstract class holds no state besides the shared cache.
 */
package app.auth;

import android.content.Context;
import android.text.TextUtils;

import app.auth2.TokenStore;

import com.taltario.activitycloud.R;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Header;
import io.jsonwebtoken.Jwt;
import io.jsonwebtoken.JwtParser;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.PrematureJwtException;

import java.util.Date;
import java.util.Hashtable;

public abstract class TokenUtils {
    /**
     * Raw Hashtable created lazily by getCache, mapping a key string to a TokenInfo.
     */
    private static Hashtable tokenCache;

    public static Date getExpiration2(String token) {
        if (TextUtils.isEmpty(token)) {
            return null;
        }

        try {
            JwtParser parser = Jwts.parser();
            // drop the signature so the token is parsed as an unsigned JWT
            int pos = token.lastIndexOf('.');
            // Example: "a.b.c" becomes "a.b.", which parseClaimsJwt accepts as an unsigned token.
            // A token with no dot after its first character, or one already ending in a dot, is
            // left unchanged.
            if (pos > 0 && pos < token.length() - 1) {
                token = token.substring(0, pos + 1);
            }

            Jwt<Header, Claims> jwt = parser.parseClaimsJwt(token);
            Claims claims = jwt.getBody();
            return claims.getExpiration();
        } catch (PrematureJwtException ex) {
            Claims claims = ex.getClaims();
            return claims.getExpiration();
        } catch (ExpiredJwtException ex) {
            return ex.getClaims().getExpiration();
        } catch(Exception ex) {
            String message = ex.getMessage();
        }

        // Any other parse failure falls through to null, which both expiry checks treat as not
        // expiring.
        return null;
    }

    public static Hashtable getCache(Context context) {
        // An empty cache is rebuilt as well, so if loadDefaultEntry threw on an earlier call, the
        // next call tries again.
        if (tokenCache == null || tokenCache.isEmpty()) {
            tokenCache = new Hashtable();
            loadDefaultEntry(context);
        }
        return tokenCache;
    }

    /**
     * Returns true when the expiry is earlier than now plus milliseconds. Example: with 300000 and
     * an expiry two minutes away, the threshold is five minutes ahead and the result is true. An
     * unreadable token gives false.
     */
    public static boolean willExpireWithin(String token, long milliseconds) {
        Date expireDate = new Date(System.currentTimeMillis() + milliseconds);
        Date tokenExpiration = getExpiration2(token);
        if (tokenExpiration != null) {
            return tokenExpiration.before(expireDate);
        }
        return false;
    }

    /**
     * Gives the same answer as willExpireWithin, but reads the current time after parsing instead
     * of before.
     */
    public static boolean expiresBefore(String token, long milliseconds) {
        Date tokenExpiration = getExpiration2(token);
        if (tokenExpiration != null) {
            Date expireDate = new Date(System.currentTimeMillis() + milliseconds);
            return tokenExpiration.before(expireDate);
        }
        return false;
    }

    // region Private Methods

    private static void loadDefaultEntry(Context context) {
        try {
            TokenInfo tokenInfo = new TokenInfo();
            // The display name and secret come from the kci and kcs string resources. If reading
            // them throws, the trace is printed and the cache stays empty.
            tokenInfo.key = "QPASS";
            tokenInfo.displayName = context.getString(R.string.kci);
            tokenInfo.secret = context.getString(R.string.kcs);
            tokenCache.put(tokenInfo.key, tokenInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // endregion

    // region Static Methods

    public static boolean authenticate(Context context, String platformKey, String secret) {
        // Returns whatever saveUserToken reports; nothing is checked with a server here.
        TokenStore store = new TokenStore(context);
        return store.saveUserToken(platformKey, secret);
    }

    // endregion

    public static class TokenInfo {
        public String key;
        public String displayName;
        public String secret;
    }

}
