/*
 * Checks provisioning and sync requests passed in as Hashtables, then starts a new thread for each
 * accepted request so the HTTP exchange runs off the caller's thread. Validation problems are
 * thrown at once as QuaterenOTPCommException, while later outcomes are reported only through the
 * registered callback as "success" or "fail" with a detail Hashtable. The worker objects get this
 * instance, and the package-level helpers cover form encoding, response reading, interpreting
 * server XML, storing accounts in the OtpManager and reporting. setCallback must run before either
 * public request method, or both fail with E_INVALID_CALLBACK.
 */
package com.quateren.aotp.lib.network;

import com.quateren.aotp.lib.Account;
import com.quateren.aotp.lib.Err;
import com.quateren.aotp.lib.OTPException;
import com.quateren.aotp.lib.OtpManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import unnamed.Log2;

/**
 * Implementation of the IQuaterenOTPComm interface.
 */
public final class NetworkOtpComm implements IQuaterenOTPComm {

    /**
     * Store used to provision, resync, look up and save accounts, both after a provisioning
     * response and after a sync response.
     */
    OtpManager accountStore;
    /**
     * Stays null until setCallback runs; both public request methods reject a null callback, and
     * notifyError and handleResponse drop their results while it is null.
     */
    IQuaterenAppCallback callback;

    public NetworkOtpComm(OtpManager accountStore) {
        this.accountStore = accountStore;
    }

    /**
     * Runs in one of two phases chosen by REQUESTTYPE. With no type, it posts the user id and
     * activation code to the server. With a type set, the caller is handing back the server XML
     * together with a PIN, and after the PIN is checked the account is provisioned from that XML
     * on a worker thread.
     */
    public final void provisionRequest(Hashtable provRequest) throws QuaterenOTPCommException {

        try {
            Object o = null;
            if (provRequest == null) {
                throw QuaterenOTPCommException.create(Err.E_UNKNOWN);
            }
            String url = (String) provRequest.get("URL");
            final String accountID = (String) provRequest.get("USER_ID");
            final String activationCode = (String) provRequest.get("ACTIVATION_CODE");
            // An object under this key that is not an HttpURLConnection is ignored, so the plain
            // URL string then becomes mandatory.
            o = provRequest.get("CONN_OBJEC");
            HttpURLConnection conn = null;
            if (o instanceof HttpURLConnection) {
                conn = (HttpURLConnection) o;
            }
            // The activation code is masked so that it never reaches the log.
            log("url: " + url + ", "
                    + "accountID: " + accountID + ", "
                    + "activationCode: " + (activationCode == null ? null : "****") + " connection: " + conn);

            if (callback == null) {
                throw QuaterenOTPCommException.create(Err.E_INVALID_CALLBACK);
            }
            // Either a connection whose URL is non-blank or a non-blank url string is required;
            // when a connection is given, the url string is not checked.
            if (conn == null) {
                if (url == null || url.trim().length() == 0) {
                    throw QuaterenOTPCommException.create(Err.E_WRONG_URL);
                }
            } else {
                if ((conn.getURL() == null) || (conn.getURL().toString().trim().length() == 0)) {
                    throw QuaterenOTPCommException.create(Err.E_WRONG_CONNECTION_OBJ);
                }
            }
            if (accountID == null || accountID.trim().length() == 0) {
                throw QuaterenOTPCommException.create(Err.E_WRONG_ACCOUNT);
            }
            if (activationCode == null || activationCode.trim().length() == 0) {
                throw QuaterenOTPCommException.create(Err.E_INVALID_ACTIVATIONCODE);
            }

            String reqType = (String) provRequest.get("REQUESTTYPE");
            log("requestType: " + reqType);
            // The literal text "null" counts as no type, just like a missing or blank value.
            if (reqType == null || reqType.equals("null") || reqType.trim().length() == 0) {
                Hashtable params = new Hashtable();
                params.put("reqtype", "provisioning");
                params.put("uid", accountID);
                params.put("code", activationCode);
                // Type 0 is the provisioning request type, which requestTypeName reports as
                // "provisioning".
                final PostRequest pr = new PostRequest(NetworkOtpComm.this, 0, url, params, conn);
                new Thread(new PostRequestTask(NetworkOtpComm.this, pr)).start();
            } else {
                final String provresponse = (String) provRequest.get("XML");
                if (provresponse == null || provresponse.trim().length() == 0) {
                    throw QuaterenOTPCommException.create(Err.E_WRONG_XML);
                }

                o = provRequest.get("PIN_VALUE");
                StringBuffer buffer = null;
                // Only a StringBuffer is accepted as the PIN, so a String PIN fails with
                // E_WRONG_PIN; a new buffer is built from its text.
                if (o instanceof StringBuffer) {
                    // pin is StringBuffer
                    buffer = new StringBuffer(o.toString());
                } else {
                    throw QuaterenOTPCommException.create(Err.E_WRONG_PIN);
                }
                o = provRequest.get("PIN_TYPE");
                if (o == null || !(o instanceof String) || ((String) o).trim().length() == 0) {
                    throw new QuaterenOTPCommException(Err.E_WRONG_PIN, " PINTYPE cannot be determined ", null);
                }
                // The first parse only checks that PIN_TYPE is numeric. A value of 1 then requires
                // the trimmed PIN to parse as an int, so "12a4" fails and so does "12345678901",
                // which overflows int.
                try {
                    Integer.parseInt((String) o);
                } catch (Exception e) {
                    throw new QuaterenOTPCommException(Err.E_WRONG_PIN, " wrong PINTYPE " + e, null);
                }
                if (Integer.parseInt((String) o) == 1) {
                    try {
                        Integer.parseInt(buffer.toString().trim());
                    } catch (Exception e) {
                        throw new QuaterenOTPCommException(Err.E_WRONG_PIN, " PIN doesn't meet type criteria", null);
                    }
                }
                // A missing or non-numeric MINPINLENGTH throws NumberFormatException, which the
                // outer catch reports as E_UNKNOWN. A negative value turns the check off. Length
                // is measured after trimming, so with 6 the PIN " 1234 " fails.
                int iPinLength = Integer.parseInt((String) provRequest.get("MINPINLENGTH"));
                log("PinLength: " + iPinLength);

                if (iPinLength >= 0) {
                    if (buffer.toString().trim().length() < iPinLength) {
                        throw new QuaterenOTPCommException(Err.E_WRONG_PIN, " Min PIN length is " + iPinLength, null);
                    }
                }
                new Thread(new ProvisionFromResponseTask(NetworkOtpComm.this, provresponse, url, activationCode, buffer, conn, accountID)).start();

            }
        } catch (Exception e) {
            // The method's own validation exceptions pass through unchanged; anything else, such
            // as a ClassCastException from a non-String value, becomes E_UNKNOWN.
            if (e instanceof QuaterenOTPCommException) {
                throw (QuaterenOTPCommException) e;
            }
            throw QuaterenOTPCommException.create(Err.E_UNKNOWN);
        }
    }

    /**
     * The account is required, while the connection is optional; without a connection the post
     * goes to the account's provUrl, which saveProvisionedAccount stores.
     */
    public final void syncRequest(Hashtable syncRequestData) throws QuaterenOTPCommException {
        try {
            Account acc = null;
            HttpURLConnection conn = null;
            try {
                // A wrong type or a null syncRequestData is swallowed here and leaves acc null, so
                // a null table ends as E_INVALID_CALLBACK or E_WRONG_ACCOUNT rather than a
                // NullPointerException.
                acc = (Account) syncRequestData.get("ACCOUNT_OBJ");
            } catch (Exception e) {
            }
            try {
                conn = (HttpURLConnection) syncRequestData.get("CONN_OBJEC");
            } catch (Exception e) {
            }

            if (callback == null) {
                throw QuaterenOTPCommException.create(Err.E_INVALID_CALLBACK);
            }
            if (acc == null) {
                throw QuaterenOTPCommException.create(Err.E_WRONG_ACCOUNT);
            }

            if (conn != null) {
                if ((conn.getURL() == null) || (conn.getURL().toString().trim().length() == 0)) {
                    throw QuaterenOTPCommException.create(Err.E_WRONG_CONNECTION_OBJ);
                }
            }
            Hashtable params = new Hashtable();
            params.put("reqtype", "softsync");
            params.put("uid", acc.getId());
            // If the account has no UIDS attribute and null comes back, Hashtable.put throws
            // NullPointerException, which is reported as E_UNKNOWN.
            params.put("uids", acc.getAttribute("UIDS"));
            log("Syncing request...(starting thread) to url " + acc.provUrl);
            final PostRequest pr = new PostRequest(NetworkOtpComm.this, 1, acc.provUrl, params, conn);
            // Type 1 is the softsync request type.
            new Thread(new RequestRunner(NetworkOtpComm.this, pr)).start();
        } catch (Exception e) {
            if (e instanceof QuaterenOTPCommException) {
                throw (QuaterenOTPCommException) e;
            }
            throw QuaterenOTPCommException.create(Err.E_UNKNOWN);
        }
    }

    public final void setCallback(IQuaterenAppCallback cb) throws QuaterenOTPCommException {
        callback = cb;
    }

    /**
     * Builds a form body of key=value pairs joined by "&". Only the values are URL-encoded as
     * UTF-8. Hashtable enumeration order is unspecified, so {uid="a b", reqtype="softsync"} may
     * come out as "uid=a+b&reqtype=softsync" or the reverse. A null table gives null.
     */
    static String buildPostData(Hashtable params) throws Exception {
        if (params == null) {
            return null;
        }
        try {
            Enumeration keys = params.keys();
            final StringBuffer postdata = new StringBuffer();
            while (keys.hasMoreElements()) {
                if (postdata.length() != 0) {
                    postdata.append("&");
                }
                final String key = (String) keys.nextElement();
                final String val = (String) params.get(key);
                final String encVal = URLEncoder.encode(val, "UTF-8");
                postdata.append(key + "=" + encVal);
            }
            log("post data length: " + postdata.length());
            return postdata.toString();
        } catch (Exception e) {
            log("Error constructing post data " + e);
            // The cause is only logged; callers receive an Exception with an empty message.
            throw new Exception("");
        }
    }

    /**
     * Internal Utility method use to read the response.
     *
     * @param conn the http connection object.
     * @return the response returned back from the Server
     */
    static String readResponse(URLConnection conn) throws Exception {
        String resp = null;
        InputStream is = null;
        try {
            is = conn.getInputStream();
            int len = conn.getContentLength();

            // The content length is -1 when it is not known.
            log("Content length of the Response " + len);
            // A known Content-Length fills an array of exactly that many bytes, stopping early at
            // end of stream. An unknown length (-1) is read one byte at a time until end of
            // stream. Either way the bytes are decoded as UTF-8.
            if (len != -1) {
                byte[] datarr = new byte[len];
                int off = 0;
                while (off < len) {
                    int n = is.read(datarr, off, len - off);
                    if (n == -1) {
                        break;
                    }
                    off += n;
                }
                resp = new String(datarr, "UTF-8");
            } else {
                int c;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                while ((c = is.read()) != -1) {
                    baos.write(c);
                }
                resp = new String(baos.toByteArray(), "UTF-8");
                baos.close();
            }
            log("resp! length " + resp.length());
            return resp;
        } catch (Exception e) {
            log("Unable to read from the Stream! " + e);
            throw new Exception("Unable to read from the Stream " + e);
        } finally {
            // If getInputStream failed, is is still null; the resulting NullPointerException is
            // swallowed here so the original read error is the one thrown.
            try {
                is.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Synchronized on this instance, so failure reports are built one at a time. The error code is
     * turned into a string, and a request type that requestTypeName does not know becomes an empty
     * REQUESTTYPE.
     */
    synchronized void notifyError(int requestType, QuaterenOTPCommException e) {
        if (callback == null) {
            log("Callback is null and hence unable to notify the caller about the error !!");
            return;
        }
        final String requestTypeStr = requestTypeName(requestType);
        Hashtable hashtable = new Hashtable();
        hashtable.put("REQUESTTYPE", requestTypeStr);
        hashtable.put("ERR_CODE", "" + e.getCode());          // Error code
        hashtable.put("ERR_MSG", e.getMessage());            // User message
        hashtable.put("INTERNAL_ERROR", e.getRawMessage());   // Internal details
        invokeCallback("fail", hashtable);
    }

    /**
     * Maps 0 and 4 to "provisioning" and 1 to "softsync"; any other number maps to "".
     */
    private static String requestTypeName(int requestType) {

        String requestTypeStr = "";
        switch (requestType) {
            case 0:
            case 4:
                requestTypeStr = "provisioning";
                break;
            case 1:
                requestTypeStr = "softsync";
                break;
        }
        return requestTypeStr;
    }

    /**
     * Checks whether the status of the response is failure.
     *
     * @param s response
     * @return whether the response status is failure
     */
    final boolean isFailure(String s) {
        return "failure".equalsIgnoreCase(XmlUtils.getXmlNodeValue(s, "status"));
    }

    /**
     * handleResponse treats a response as an error unless this returns true, so a missing status
     * node counts as an error. The comparison ignores case, so "SUCCESS" is accepted.
     */
    final boolean isSuccess(String s) {
        return "success".equalsIgnoreCase(XmlUtils.getXmlNodeValue(s, "status"));
    }

    final Account saveProvisionedAccount(String url, String xml, String
            activationCode, StringBuffer buffer) throws OTPException {
        try {
            // The normalized URL is used both for provisioning and as the provUrl that later sync
            // requests post to.
            url = XmlUtils.normalizeUrl(url);
            log(" activationCode: " + (activationCode == null ? null : "****")
                    + " ns: " + url + " xml: " + (xml == null ? null : "****"));
            Account a = accountStore.provisionAccount(xml, url, activationCode,
                    buffer != null ? buffer.toString() : null);
            String utc = XmlUtils.getXmlNodeValue(xml, "utc");
            String clientTs = XmlUtils.getXmlNodeValue(xml, "clientts");

            // When the server sent a non-empty utc and the account is not "hotp", the clock is
            // resynced from the server utc and the clientts stamped by handleResponse. The account
            // is then fetched again by id so the save below keeps the resynced state.
            if ( utc.length() > 0) {
                if (!a.algo.equalsIgnoreCase("hotp")) {
                    accountStore.resync(a, utc, clientTs);
                    a = accountStore.getAccount(a.getId());
                }
            }
            // provUrl is set on the latest copy just before saving so that syncRequest can find
            // the server later.
            a.provUrl = url;
            accountStore.saveAccount(a);
            return a;
        } catch (OTPException ae) {
            System.err.println("Error in saving/provisioning account " + ae);
            throw ae;
        } catch (Exception e) {
            System.err.println("Unexpected error in saving/provisioning account " + e);
            // Only OTPException passes through unchanged; any other failure is turned into an
            // E_UNKNOWN error.
            throw Err.createError(Err.E_UNKNOWN);
        }
    }

    /**
     * Locking on the callback object keeps callbacks from concurrent worker threads from running
     * at the same time. Exceptions thrown by client code are logged and swallowed, so the worker
     * thread that reports is not disturbed.
     */
    void invokeCallback(String statusString, Hashtable statusDetail) {
        try {
            synchronized (callback) {
                callback.callback(statusString, statusDetail);
            }
        } catch (Exception e) {
            log("Exception in client callback().  " + e);
        }
    }

    public static void log(String msg) {
        Log2.log("Lib:CL -" + msg);
    }

    /**
     * Handles the server response of a request and notifies the callback.
     *
     * @param request the request details (type, url, parameters)
     * @param resp    the response returned back from the Server
     */
    void handleResponse(Map request, String resp) {
        // The type is parsed before the try block, so a non-numeric "type" throws
        // NumberFormatException to the caller instead of being reported through the callback.
        int requestType = Integer.parseInt((String) request.get("type"));
        String url = (String) request.get("url");
        if (callback == null) {
            log("Callback is null and hence unable to notify the caller about the server response !!");
            return;
        }
        Hashtable result = new Hashtable();
        try {
            switch (requestType) {
                case 0:
                    try {
                        log("Provision request(part 1) response received");
                        // A null resp skips this status check and continues down the success path.
                        if (resp != null && (isFailure(resp) || !isSuccess(resp))) {
                            String serverMsg = XmlUtils.getXmlNodeValue(resp, "msg");
                            String msg = serverMsg != null && serverMsg.trim().length() != 0 ? serverMsg
                                    : "Error in data from Server";
                            String errCode = XmlUtils.getXmlNodeValue(resp, "errcode");
                            notifyError(requestType, new QuaterenOTPCommException(Err.E_SERVER_MSG, msg, errCode, null));
                            break;
                        }
                        String activationCode = (String) request.get("activationcode");
                        // Stamps the client time in whole seconds, for example 1,500,000 ms
                        // becomes 1500. saveProvisionedAccount later reads this clientts for the
                        // resync.
                        String xml = XmlUtils.insertElement(resp, "clientts", "" + System.currentTimeMillis() / 1000L);
                        int minPinLength = XmlUtils.parseMpl(xml);
                        Map params = (Map) request.get("reqparams");
                        result.put("REQUESTTYPE", "provisioning");
                        result.put("URL", url);
                        result.put("USER_ID", (String) params.get("uid"));
                        result.put("ACTIVATION_CODE", activationCode);
                        // A non-zero minimum PIN length means the caller must supply a PIN. The
                        // result carries XML, PIN_TYPE, MINPINLENGTH and a non-empty REQUESTTYPE,
                        // so passing it back with PIN_VALUE sends provisionRequest into its second
                        // phase.
                        if (minPinLength != 0) {
                            int pinType = XmlUtils.parsePtyp(xml);
                            log("pintype: " + pinType);
                            result.put("PIN_TYPE", "" + pinType);
                            result.put("MINPINLENGTH", "" + minPinLength);
                            result.put("XML", xml);
                            result.put("CALLBACK_STATE", "CB_STATE_PINREQUIRED");
                        } else {
                            // When no PIN is required, the account is saved at once and the
                            // callback reports it as done with an empty PIN.
                            result.put("ACCOUNT_KEY", saveProvisionedAccount(url, xml, activationCode, null).getId());
                            result.put("PIN_VALUE", "");
                            result.put("CALLBACK_STATE", "CB_STATE_DONE");
                        }
                        invokeCallback("success", result);
                        return;
                    } catch (Exception e) {
                        notifyError(requestType,
                                new QuaterenOTPCommException(Err.E_UNKNOWN,
                                "Exception while handling response of type :" + requestTypeName(requestType), " " + e, null));
                        return;
                    }
                case 1:
                    try {
                        result.put("REQUESTTYPE", "softsync");
                        if (resp != null && (isFailure(resp) || !isSuccess(resp))) {
                            String serverMsg = XmlUtils.getXmlNodeValue(resp, "msg");
                            String msg = serverMsg != null && serverMsg.trim().length() != 0 ? serverMsg
                                    : "Error in data from Server";
                            String errCode = XmlUtils.getXmlNodeValue(resp, "errcode");
                            notifyError(requestType, new QuaterenOTPCommException(Err.E_SERVER_MSG, msg, errCode, null));
                            return;
                        }
                        String syncValue = XmlUtils.getXmlNodeValue(resp, "syncvalue");
                        log("syncvalue: " + syncValue);
                        Map params = (Map) request.get("reqparams");
                        // The server must return a syncvalue; the account named by the uid that
                        // was posted is resynced with it, and a missing value is reported as a
                        // server error.
                        if (syncValue != null) {
                            try {
                                Account account = accountStore.getAccount((String) params.get("uid"));
                                accountStore.resync(account, syncValue);
                            } catch (Exception e) {
                                notifyError(requestType,
                                        new QuaterenOTPCommException(Err.E_UNKNOWN, "Error in resync",
                                        "Error in resync for userID: " + (String) params.get("uid") + ", syncvalue: " + syncValue
                                        + " Error " + e, null));
                                return;
                            }
                        } else {
                            notifyError(requestType,
                                    new QuaterenOTPCommException(Err.E_SERVER_MSG, "Error in resync", "no syncvalue from the server",
                                    null));
                            return;
                        }
                        invokeCallback("success", result);
                        // Every path of this switch calls invokeCallback or notifyError exactly
                        // once and then returns, so the caller hears about each request once; the
                        // break in case 0 falls through to the plain return below.
                        return;
                    } catch (Exception e) {
                        log("SYNC_REQUEST Error trace: " + e);
                        // Any unexpected failure here is reported as E_NETWORK, with the raw
                        // response included in the message.
                        notifyError(requestType, new QuaterenOTPCommException(Err.E_NETWORK, "Unknown reponse Msg" + resp, null));
                        return;
                    }
                case 4:
                    try {
                        Map params = (Map) request.get("reqparams");
                        log("uploadkey response received");
                        // The account is looked up by the "uidf" parameter, while USER_ID in the
                        // result comes from "uid".
                        String accountID = (String) params.get("uidf");
                        log("accountID: " + accountID);
                        Account account = accountStore.getAccount(accountID);
                        String activationCode = (String) request.get("activationcode");
                        result.put("REQUESTTYPE", "provisioning");
                        result.put("URL", url);
                        result.put("USER_ID", (String) params.get("uid"));
                        result.put("ACTIVATION_CODE", activationCode);
                        result.put("ACCOUNT_KEY", account.getId());
                        result.put("PIN_VALUE", "");
                        result.put("CALLBACK_STATE", "CB_STATE_DONE");
                        invokeCallback("success", result);
                        return;
                    } catch (Exception e) {
                        notifyError(requestType,
                                new QuaterenOTPCommException(Err.E_UNKNOWN, "" + e, "Error in Upload request response handling ", null));
                        return;
                    }
                // Any other type is reported as E_UNKNOWN, with the raw response both in the
                // message and in the internal details.
                default:
                    notifyError(requestType, new QuaterenOTPCommException(Err.E_UNKNOWN, "Unknown reponse Msg" + resp, resp, null));
                    return;
            }
            return;
        } catch (Exception e) {
            // Catches failures that escape the per-case handlers and reports them under the
            // request's type name.
            notifyError(requestType,
                    new QuaterenOTPCommException(Err.E_UNKNOWN, "Exception while handling response of type :" + requestTypeName(requestType), "" + e,
                    null));
            return;
        }
    }
}
