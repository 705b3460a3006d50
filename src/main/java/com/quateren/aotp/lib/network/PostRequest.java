/*
 * Sends one form-encoded HTTP POST for the owning NetworkOtpComm and routes the outcome back to
 * it. send adds lang, reqid and version to the parameters, opens or reuses a connection, writes
 * the body built by owner.buildPostData, reads the reply with owner.readResponse and passes it to
 * owner.handleResponse. A failure, including one thrown by handleResponse, becomes a
 * QuaterenOTPCommException passed to owner.notifyError with the request type.
 */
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

final class PostRequest {

    /**
     * If a connection is passed in, its URL takes the place of url. The connection is then reused
     * instead of a new one being opened.
     */
    public PostRequest(NetworkOtpComm owner, int type, String url, Hashtable params, HttpURLConnection connection)
    {
        this.owner = owner;
        this.url = connection != null ? connection.getURL().toString() : url;
        this.params = params;
        this.type = type;
        this.connection = connection;
    }

    public final void send()
    {
        DataOutputStream out = null;
        String charset = "UTF-8";
        try
        {
            String language = Locale.getDefault().getLanguage();
            // These puts go into the caller's own Hashtable, so the added fields also appear in
            // reqparams below and to whoever passed params in.
            params.put("lang", language);
            params.put("reqid", "1");
            params.put("version", "2.0");
            if(connection == null)
            {
                NetworkOtpComm.log("Connecting to url " + url);
                connection = (HttpURLConnection)new URL(url).openConnection();
                // The 60-second timeouts apply only to connections opened here; a passed-in
                // connection keeps whatever settings it already has.
                connection.setConnectTimeout(60000);
                connection.setReadTimeout(60000);
            } else
            {
                NetworkOtpComm.log("Connecting using passed in conneciton- url " + connection.getURL());
            }
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept-Charset", charset);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);
            connection.setRequestProperty("Connection", "close");
            String postData = owner.buildPostData(params);
            // writeBytes writes one byte per char, the low byte, so the character count used here
            // equals the number of bytes sent.
            connection.setRequestProperty("Content-Length", "" + postData.length());
            out = new DataOutputStream(connection.getOutputStream());
            out.writeBytes(postData);
            out.flush();
            out.close();
            NetworkOtpComm.log("reponse code: " + connection.getResponseCode());
            String response = owner.readResponse(connection);
            NetworkOtpComm.log("response string length: " + response.length());
            // handleResponse gets the request context as a map: the type as a string, the URL, the
            // activation code taken from the "code" parameter (null if absent) and the full
            // parameter table.
            HashMap request = new HashMap();
            request.put("type", "" + type);
            request.put("url", url);
            request.put("activationcode", params.get("code"));
            request.put("reqparams", params);
            owner.handleResponse(request, response);
        }
        catch(SocketTimeoutException e)
        {
            // This catch has to come before the IOException one, its superclass, so that timeouts
            // get E_TIMEOUT rather than E_NETWORK.
            NetworkOtpComm.log("Caught SocketTimeout: " + e);
            owner.notifyError(type, QuaterenOTPCommException.create(Err.E_TIMEOUT));
        }
        catch(IOException e)
        {
            NetworkOtpComm.log("Caught IOException: " + e);
            owner.notifyError(type, QuaterenOTPCommException.create(Err.E_NETWORK));
        }
        catch(Exception e)
        {
            NetworkOtpComm.log("Caught Generic Exception: " + e);
            owner.notifyError(type, QuaterenOTPCommException.create(Err.E_UNKNOWN));
        }
        finally
        {
            try
            {
                // out is still null if the failure happened before the stream was opened; the
                // catch below absorbs that.
                out.close();
            }
            catch(Exception e) { }
        }
    }

    private NetworkOtpComm owner;
    private int type;
    private String url;
    private Hashtable params;
    private HttpURLConnection connection;
}
