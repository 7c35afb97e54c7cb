// Stands in for AppAuth's client authentication by client secret over HTTP Basic (ClientSecretBasic).
package oauth;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

public class ClientSecretBasic {

    /** The client secret. */
    public String clientSecret;

    public ClientSecretBasic() {
    }

    /** Authorization header: Basic base64(urlencode(clientId) ":" urlencode(secret)). */
    public Map<String, String> getRequestHeaders(String clientId) {
        String credentials = formEncode(clientId) + ":" + formEncode(clientSecret);
        String basic;
        try {
            basic = Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException("UTF-8 not supported", ex);
        }
        return Collections.singletonMap("Authorization", "Basic " + basic);
    }

    /** No body parameters: the secret goes in the header. */
    public Map<String, String> getRequestParameters(String clientId) {
        return null;
    }

    private static String formEncode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException("UTF-8 not supported", ex);
        }
    }
}
