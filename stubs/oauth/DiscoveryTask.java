// Stands in for AppAuth's discovery-document fetch (AuthorizationServiceConfiguration's retrieval task).
package oauth;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import connection.DefaultConnectionBuilder;
import logging.Logger;

public class DiscoveryTask extends AsyncTask<Void, Void, AuthServiceConfiguration> {

    public Uri discoveryUri;

    public DefaultConnectionBuilder connectionBuilder;

    public ConfigCallback callback;

    public AuthException error;

    public DiscoveryTask() {
    }

    @Override
    protected AuthServiceConfiguration doInBackground(Void... voids) {
        HttpURLConnection conn = null;
        try {
            DefaultConnectionBuilder builder = connectionBuilder != null ? connectionBuilder : DefaultConnectionBuilder.INSTANCE;
            conn = builder.openConnection(discoveryUri);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");
            conn.setDoInput(true);
            conn.connect();
            int status = conn.getResponseCode();
            // Any status other than 200 fails here as network_error without reading the body,
            // while AppAuth reads the input stream anyway and fails only when that read or the
            // parse throws.
            if (status != HttpURLConnection.HTTP_OK) {
                error = AuthException.general("network_error",
                        "discovery document request answered HTTP " + status, null);
                return null;
            }
            String body = readAll(conn.getInputStream());
            return new AuthServiceConfiguration(new JSONObject(body));
        } catch (IOException ex) {
            Logger.getInstance().log(Log.ERROR, ex, "Network error when retrieving discovery document", new Object[0]);
            error = AuthException.general("network_error", "Network error when retrieving discovery document", ex);
        } catch (JSONException ex) {
            Logger.getInstance().log(Log.ERROR, ex, "Error parsing discovery document", new Object[0]);
            error = AuthException.general("json_deserialization_error", "Error parsing discovery document", ex);
        } catch (RuntimeException ex) {
            Logger.getInstance().log(Log.ERROR, ex, "Error retrieving discovery document", new Object[0]);
            error = AuthException.general("invalid_discovery_document", String.valueOf(ex.getMessage()), ex);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(AuthServiceConfiguration configuration) {
        if (callback == null) {
            return;
        }
        if (error != null) {
            callback.onFetchConfigurationCompleted(null, error);
        } else {
            callback.onFetchConfigurationCompleted(configuration, null);
        }
    }

    /** Reads a stream to its end as UTF-8 and closes it; null gives "". */
    static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
