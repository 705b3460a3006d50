package com.quateren.aotp.lib.network;

import com.quateren.aotp.lib.Err;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

// Referenced classes of package com.quateren.aotp.lib.network:
//            NetworkOtpComm

final class PostRequest {

    /**
     * If a connection is passed in, its URL takes the place of s. The connection is then reused
     * instead of a new one being opened.
     */
    public PostRequest(NetworkOtpComm networkotpcomm, int i, String s, Hashtable hashtable, HttpURLConnection httpurlconnection)
    {
        owner = networkotpcomm;
        connection = null;
        url = httpurlconnection != null ? httpurlconnection.getURL().toString() : s;
        params = hashtable;
        type = i;
        connection = httpurlconnection;
    }

    /**
     * Sends the params as a form-encoded POST and passes the response to the owner. Every failure
     * is reported through owner.notifyError rather than thrown to the caller.
     */
    public final void send()
    {
        DataOutputStream dataoutputstream = null;
        String s2 = "UTF-8";
        try
        {
            String s = Locale.getDefault().getLanguage();
            // These entries are written into the caller's own params table, so the caller will see
            // them afterwards.
            params.put("lang", s);
            params.put("reqid", "1");
            params.put("version", "2.0");
            if(connection == null)
            {
                URL url1 = new URL(url);
                NetworkOtpComm.log((new StringBuilder()).append("Connecting to url ").append(url).toString());
                connection = (HttpURLConnection)url1.openConnection();
                // Both timeouts apply only to a connection opened here. A connection passed in
                // keeps its own settings.
                connection.setConnectTimeout(60000);
                connection.setReadTimeout(60000);
            } else
            {
                NetworkOtpComm.log((new StringBuilder()).append("Connecting using passed in conneciton- url ").append(connection.getURL().toString()).toString());
            }
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept-Charset", s2);
            connection.setRequestProperty("Content-Type", (new StringBuilder()).append("application/x-www-form-urlencoded;charset=").append(s2).toString());
            connection.setRequestProperty("Connection", "close");
            String s1 = owner.buildPostData(params);
            // The length is counted in chars. writeBytes sends one byte per char, so the two agree
            // only when every char is below 256.
            connection.setRequestProperty("Content-Length", (new StringBuilder()).append("").append(s1.length()).toString());
            dataoutputstream = new DataOutputStream(connection.getOutputStream());
            dataoutputstream.writeBytes(s1);
            dataoutputstream.flush();
            dataoutputstream.close();
            NetworkOtpComm.log((new StringBuilder()).append("reponse code: ").append(connection.getResponseCode()).toString());
            String s3 = owner.readResponse(connection);
            NetworkOtpComm.log((new StringBuilder()).append("response string length: ").append(s3.length()).toString());
            HashMap hashmap = new HashMap();
            hashmap.put("type", (new StringBuilder()).append("").append(type).toString());
            hashmap.put("url", url);
            // The activation code is taken from the "code" entry in params, so it may be null.
            hashmap.put("activationcode", params.get("code"));
            hashmap.put("reqparams", params);
            owner.handleResponse(hashmap, s3);
        }
        catch(SocketTimeoutException sockettimeoutexception)
        {
            NetworkOtpComm.log((new StringBuilder()).append("Caught SocketTimeout: ").append(sockettimeoutexception.toString()).toString());
            owner.notifyError(type, QuaterenOTPCommException.create(Err.E_TIMEOUT));
        }
        catch(java.io.IOException ioexception1)
        {
            NetworkOtpComm.log((new StringBuilder()).append("Caught IOException: ").append(ioexception1.toString()).toString());
            owner.notifyError(type, QuaterenOTPCommException.create(Err.E_NETWORK));
        }
        catch(Exception exception)
        {
            NetworkOtpComm.log((new StringBuilder()).append("Caught Generic Exception: ").append(exception.toString()).toString());
            owner.notifyError(type, QuaterenOTPCommException.create(Err.E_UNKNOWN));
        }
        finally
        {
            try
            {
                // dataoutputstream is still null if the failure happened before the stream was
                // opened; the catch below absorbs that.
                dataoutputstream.close();
            }
            catch(Exception exception1) { }
        }
    }

    private NetworkOtpComm owner;
    private int type;
    private String url;
    private Hashtable params;
    private HttpURLConnection connection;
}
