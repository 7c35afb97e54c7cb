/*
 * Builds SOAP 1.2 envelopes and posts them over HTTP to a web service. buildSoapRequestWithParams
 * checks the parallel name and value arrays and turns them into escaped child elements;
 * buildSoapRequest then checks connectivity and wraps the body. Both return {status, text}, with 1
 * for a ready envelope and -1 otherwise. sendSoapRequest posts the envelope text and returns the
 * response body. The last connection and the content length are kept in public fields.
 */
package app.attendance;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class SoapClient
{
  /**
   * Last connection opened by sendSoapRequest; each call replaces it.
   */
  public HttpURLConnection connection;
  /**
   * Stays -99 until a 200 response stores the header length, which is -1 when the server sends
   * none.
   */
  public int contentLength = -99;
  
  // Wraps the body in a SOAP 1.2 envelope for the named web method; {-1, ""} when offline
  public static Object[] buildSoapRequest(Context context, String methodName, String body)
  {
    NetworkInfo networkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    if ((networkInfo != null) && (networkInfo.isConnected()))
    {
      Log.i("debug", "result " + networkInfo.isConnected());
      // The body is inserted unchanged, so it must already be valid XML.
      String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>".concat("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body><{function_name} xmlns=\"http://tempuri.org/\">" + body + "</{function_name}></soap12:Body></soap12:Envelope>");
      // Replaces both the opening and the closing placeholder: methodName GetEvents gives
      // <GetEvents ...>body</GetEvents>.
      envelope = envelope.replace("{function_name}", methodName);
      return new Object[] { 1, envelope };
    }
    return new Object[] { -1, "" };
  }
  
  public static Object[] buildSoapRequestWithParams(Context context, String methodName, String[] names, String[] values)
  {
    int k = names.length;
    int i;
    if (values.length != k) {
      i = -1;
    } else {
      i = 1;
    }
    for (String name : names) {
      if (name == null) {
        i = -1;
      }
    }
    for (String value : values) {
      if (value == null) {
        i = -1;
      }
    }
    // A length mismatch or any null entry returns {-1, ""} before the network is checked.
    if (i == -1) {
      return new Object[] { i, "" };
    }
    StringBuilder body = new StringBuilder();
    for (int n = 0; n < k; n++) {
      // Values are HTML-escaped and names are used unchanged as element names: names {"id"} with
      // values {"a<b"} give <id>a&lt;b</id>.
      body.append("<" + names[n] + ">" + TextUtils.htmlEncode(values[n]) + "</" + names[n] + ">");
    }
    return buildSoapRequest(context, methodName, body.toString());
  }
  
  /**
   * Decodes the whole stream as UTF-8 in chunks of 1024 chars until read returns -1, then closes
   * the stream. j counts the chars read so the log can compare it with the builder's length.
   */
  public static String readStream(InputStream inputStream)
    throws IOException
  {
    InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
    StringBuilder builder = new StringBuilder();
    char[] buffer = new char[1024];
    int i = 0;
    int j = 0;
    while (i > -1)
    {
      i = reader.read(buffer, 0, 1024);
      if (i != 1024) {
        Log.i("http response", "read data length: " + i + "   buffer size: " + 1024);
      }
      for (int k = 0; k < i; k++) {
        builder.append(buffer[k]);
      }
      if (i > -1) {
        j += i;
      }
    }
    Log.i("http response", "cal total length: " + String.valueOf(j) + "  stream total length: " + builder.length());
    inputStream.close();
    return builder.toString();
  }
  
  public final String sendSoapRequest(String request)
  {
    String localString = "";
    Log.i("http response", "contentlength: " + this.contentLength + "    contentString1Length: " + localString.trim().length());
    try
    {
      // A system property overrides the built-in endpoint when it is set.
      URL localURL = new URL(System.getProperty("icmecpd.soap.url", "https://www.attendance.example/service/WebService.asmx"));
      this.connection = ((HttpURLConnection)localURL.openConnection());
      this.connection.setRequestMethod("POST");
      this.connection.setConnectTimeout(20000);
      this.connection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
      this.connection.setDoInput(true);
      this.connection.setDoOutput(true);
      this.connection.getOutputStream().write(request.getBytes());
      // getResponseCode sends the request and waits for the status. Only a 200 response is read,
      // so any other status, or an exception, returns "".
      int j = this.connection.getResponseCode();
      Log.d("Http Debug", "The response is: " + j);
      if (j == 200)
      {
        this.contentLength = this.connection.getContentLength();
        localString = readStream(this.connection.getInputStream());
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    Log.i("http response", "contentlength: " + this.contentLength + "    contentStringLength: " + localString.trim().length());
    return localString;
  }
}
