package com.quateren.aotp.lib.network;

import com.quateren.aotp.lib.Account;
import com.quateren.aotp.lib.Err;

import java.net.HttpURLConnection;
import java.util.Hashtable;

// Referenced classes of package com.quateren.aotp.lib.network:
//            XmlUtils, PostRequest, NetworkOtpComm

final class ProvisionFromResponseTask implements Runnable {

    ProvisionFromResponseTask(NetworkOtpComm networkotpcomm, String s, String s1, String s2, StringBuffer stringbuffer, HttpURLConnection httpurlconnection, String s3)
    {
        owner = networkotpcomm;
        xml = s;
        url = s1;
        code = s2;
        responseData = stringbuffer;
        connection = httpurlconnection;
        userId = s3;
    }

    /**
     * Saves the provisioned account. A non-roaming version 2.0 TOTP account then has its roaming
     * keys uploaded; every other account goes straight to the success callback.
     */
    public final void run()
    {
        try
        {
            String s = XmlUtils.getXmlNodeValue(xml, "roam");
            // If there is no roam node, s is null and this throws, so the run ends in the error
            // path with code 1.
            boolean flag = s.equalsIgnoreCase("true");
            String s1 = XmlUtils.getXmlAttribute(xml, "response", "xmlns");
            boolean flag1 = false;
            // The version 2.0 check is done by matching the end of the response's xmlns attribute.
            if(s1 != null)
                flag1 = s1.endsWith("2.0");
            Account account = owner.saveProvisionedAccount(url, xml, code, responseData);
            if(!flag && flag1 && account.algo.equalsIgnoreCase("totp"))
            {
                Hashtable hashtable = new Hashtable();
                hashtable.put("mode", "identify");
                // The "identify" mode OTP is generated before the keys are read, and it is sent
                // with them for the server to check.
                String s2 = owner.accountStore.generateOTP(account.getId(), responseData.toString(), hashtable);
                NetworkOtpComm.log("Generated OTP for Upload Keys");
                String s3 = owner.accountStore.getRomingKeys(account);
                Hashtable hashtable1 = new Hashtable();
                hashtable1.put("reqtype", "uploadkey");
                hashtable1.put("uid", account.accountId);
                hashtable1.put("uids", account.getAttribute("UIDS"));
                hashtable1.put("keys", s3);
                hashtable1.put("otp", s2);
                hashtable1.put("code", code);
                hashtable1.put("uidf", account.getId());
                // This request reuses the connection passed in. Its result comes back through
                // handleResponse as request type 4, and no success callback is made here.
                PostRequest postrequest = new PostRequest(owner, 4, account.provUrl, hashtable1, connection);
                postrequest.send();
            } else
            {
                Hashtable hashtable2 = new Hashtable();
                hashtable2.put("REQUESTTYPE", "provisioning");
                hashtable2.put("URL", url);
                hashtable2.put("USER_ID", userId);
                hashtable2.put("ACTIVATION_CODE", code);
                hashtable2.put("ACCOUNT_KEY", account.getId());
                hashtable2.put("PIN_VALUE", "");
                hashtable2.put("CALLBACK_STATE", "CB_STATE_DONE");
                owner.invokeCallback("success", hashtable2);
            }
        }
        catch(Exception exception)
        {
            NetworkOtpComm.log((new StringBuilder()).append("Error in provisionUsingResponseParams ").append(exception).toString());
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
