/*
 * Completes provisioning from a server XML response. run reads the roam flag and the response
 * namespace and stores the account through owner.saveProvisionedAccount. For a non-roaming TOTP
 * account whose namespace ends in 2.0, it then generates an identify-mode OTP and posts the
 * account's keys back to the provisioning URL. Otherwise it reports success through
 * owner.invokeCallback. Any exception ends in owner.notifyError with type 4 and E_UNKNOWN.
 */
package com.quateren.aotp.lib.network;

import com.quateren.aotp.lib.Account;
import com.quateren.aotp.lib.Err;

import java.net.HttpURLConnection;
import java.util.Hashtable;

final class ProvisionFromResponseTask implements Runnable {

    ProvisionFromResponseTask(NetworkOtpComm owner, String xml, String url, String code, StringBuffer responseData, HttpURLConnection connection, String userId)
    {
        this.owner = owner;
        this.xml = xml;
        this.url = url;
        this.code = code;
        this.responseData = responseData;
        this.connection = connection;
        this.userId = userId;
    }

    public final void run()
    {
        try
        {
            String roamValue = XmlUtils.getXmlNodeValue(xml, "roam");
            // If there is no roam node, roamValue is null and this throws, so the run ends in the
            // error path with code 1.
            boolean roam = roamValue.equalsIgnoreCase("true");
            String namespace = XmlUtils.getXmlAttribute(xml, "response", "xmlns");
            // A missing xmlns attribute leaves version2 false, so such a response takes the plain
            // success path.
            boolean version2 = false;
            if(namespace != null)
                version2 = namespace.endsWith("2.0");
            Account account = owner.saveProvisionedAccount(url, xml, code, responseData);
            if(!roam && version2 && account.algo.equalsIgnoreCase("totp"))
            {
                Hashtable otpParams = new Hashtable();
                otpParams.put("mode", "identify");
                String otp = owner.accountStore.generateOTP(account.getId(), responseData.toString(), otpParams);
                NetworkOtpComm.log("Generated OTP for Upload Keys");
                String keys = owner.accountStore.getRomingKeys(account);
                Hashtable uploadParams = new Hashtable();
                uploadParams.put("reqtype", "uploadkey");
                uploadParams.put("uid", account.accountId);
                uploadParams.put("uids", account.getAttribute("UIDS"));
                uploadParams.put("keys", keys);
                uploadParams.put("otp", otp);
                uploadParams.put("code", code);
                uploadParams.put("uidf", account.getId());
                // The upload reuses the passed connection when there is one and runs on this same
                // thread; its result or error goes through owner.handleResponse or notifyError
                // inside send, so no callback is made here.
                new PostRequest(owner, 4, account.provUrl, uploadParams, connection).send();
            } else
            {
                // The callback table uses the same key strings as the IQuaterenOTPComm constants,
                // with PIN_VALUE empty and the state CB_STATE_DONE.
                Hashtable result = new Hashtable();
                result.put("REQUESTTYPE", "provisioning");
                result.put("URL", url);
                result.put("USER_ID", userId);
                result.put("ACTIVATION_CODE", code);
                result.put("ACCOUNT_KEY", account.getId());
                result.put("PIN_VALUE", "");
                result.put("CALLBACK_STATE", "CB_STATE_DONE");
                owner.invokeCallback("success", result);
            }
        }
        catch(Exception e)
        {
            NetworkOtpComm.log("Error in provisionUsingResponseParams " + e);
            owner.notifyError(4, QuaterenOTPCommException.create(Err.E_UNKNOWN));
        }
    }

    private NetworkOtpComm owner;
    private String xml;
    private String code;
    private String url;
    private StringBuffer responseData;
    private HttpURLConnection connection;
    private String userId;
}
