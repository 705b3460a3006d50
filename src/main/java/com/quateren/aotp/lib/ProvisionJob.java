/*
 * Turns a server response into a stored account. It validates the provisioning URL and response
 * text, decodes the response, and rejects a server failure or an expiry in the past. For
 * non-roaming accounts it binds the OTP key to the PINs, then relocks the key data. It builds the
 * Account with its metadata and saves it through the manager's storage.
 */
package com.quateren.aotp.lib;

import java.util.Date;

import unnamed.AuthResponse;
import unnamed.OTP_DomainNormalizer;
import unnamed.OTP_ParameterMap;
import unnamed.OtpOperationBase;
import unnamed.OtpParser;

final class ProvisionJob extends OtpJob {
  private final OtpManager manager;
  private final char[] pin;
  private final String provUrl;
  private final String otpUri;
  private final char[] lockPin;

  ProvisionJob(OtpManager manager, char[] pin, String provUrl, String otpUri, char[] lockPin) {
    this.manager = manager;
    this.pin = pin;
    this.provUrl = provUrl;
    this.otpUri = otpUri;
    this.lockPin = lockPin;
  }

  public final Object run() throws Exception {
    // This local copy lets a default PIN be substituted without changing the field.
    char[] pin = this.pin;
    if (!OtpManager.validStr(provUrl)) {
      throw OtpManager.err(Err.E_WRONG_URL);
    }
    if (!OtpManager.validStr(otpUri)) {
      throw OtpManager.err(Err.E_WRONG_XML);
    }
    OtpUri uri;
    try {
      uri = new OtpUri(provUrl);
    } catch (Exception e) {
      throw Err.createError(Err.E_WRONG_URL);
    }
    byte[] lockPinBytes = null;
    byte[] pinBytes = null;
    // With a lock PIN, a non-zero count from parseMplCount makes the user PIN mandatory, while a
    // zero count replaces it with DEFAULT_PIN; without a lock PIN, pin is used as given.
    if (this.lockPin != null) {
      lockPinBytes = OtpManager.toBytes(this.lockPin);
      int count;
      if ((count = AuthResponse.parseMplCount(otpUri)) != 0) {
        if (pin == null) {
          throw OtpManager.err(Err.E_WRONG_PIN);
        }
      } else if (count == 0) {
        pin = OtpManager.DEFAULT_PIN.toCharArray();
      }
    }
    if (pin != null) {
      pinBytes = OtpManager.toBytes(pin);
    }
    AuthResponse response;
    response = new AuthResponse(otpUri);
    boolean roam;
    // The roam flag is true only when the "roam" element reads "true", ignoring case.
    String roamStr = AuthResponse.getElementText(otpUri, "roam");
    if (roamStr != null && roamStr.equalsIgnoreCase("true")) {
      roam = true;
    } else {
      roam = false;
    }
    if (!response.success) {
      // A failed response is reported with the server's own message.
      throw Err.createErrorWithMessage(Err.E_PROC_SERVER, response.msg);
    }
    long now = new Date().getTime();
    long expiryTime = 0;
    if ((roamStr = response.expiry) != null) {
      // expiry is in seconds, so "100" becomes 100000 ms.
      expiryTime = Long.parseLong(roamStr) * 1000;
    }
    if (expiryTime == 0) {
      // no expiry given: one year from now
      expiryTime = now + 31536000000L;
    }
    // Only a time before now is rejected, so an expiry equal to now passes.
    if (expiryTime - now < 0) {
      throw OtpManager.err(Err.E_PROC_EXPIRED);
    }
    OTP_ParameterMap otpData = OtpParser.createOtp(response.csValue);
    // Roaming accounts keep the key as delivered. Otherwise deriveKey uses both PINs when a lock
    // PIN exists, updateKey uses the PIN alone, and the key is unchanged when neither is set.
    if (!roam) {
      OtpOperationBase typedOtp = OtpParser.toTypedOtp(otpData);
      if (this.lockPin != null) {
        typedOtp.deriveKey(lockPinBytes, pinBytes);
      } else if (pin != null) {
        typedOtp.updateKey(pinBytes);
      }
    }
    manager.locking.relock(otpData);
    Account account = new Account(otpData.serialize());
    String namespace = uri.getLabel();
    // The URL's label is normalized into a domain for the account, while ns keeps the raw label.
    String host = OTP_DomainNormalizer.normalize(namespace);
    if (host != null) {
      account.addDomain(host);
    }
    account.ns = namespace;
    account.accountId = response.aid;
    account.name = response.displayName != null ? response.displayName : response.aid;
    account.provUrl = provUrl;
    account.provisioningURL = provUrl;
    account.logoUrl = response.logoUrl;
    account.creationTime = now;
    account.lastUsed = 0;
    account.expiryTime = expiryTime;
    account.uses = 0;
    account.protocolVersion = response.protocolVersion;
    // Reset is supported only when the protocol version is not "1.0" and resetSupport trims to
    // exactly "true", with case mattering here; RSUP mirrors the result in the form parseVersion2
    // reads.
    account.isResetSupported = !"1.0".equals(response.protocolVersion)
        && response.resetSupport != null && response.resetSupport.trim().equals("true");
    account.att.put("RSUP", account.isResetSupported ? "true" : "false");
    account.pinType = 0;
    manager.storage.saveAccount(account);
    return account;
  }
}
