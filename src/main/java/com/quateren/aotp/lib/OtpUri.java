/*
 * Converts accounts to and from an "&"-separated key=value text and extracts a label from a
 * provisioning URI. parse reads the version key and hands the table to the reader for hex-encoded
 * version 1 or URL-encoded version 2. Each reader rebuilds the Account from the card value and
 * maps the other keys to fields or attributes. format writes only the version 2 layout, which
 * parseVersion2 reads back. The constructor splits a URI into scheme, label and three more parts,
 * keeps only the scheme and label, and extracts the other parts only so that malformed input
 * fails.
 */
package com.quateren.aotp.lib;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import unnamed.DebugLogger;
import unnamed.HexUtil;
import unnamed.OtpParser;
import unnamed.UriParseException;

public class OtpUri {
  private String scheme;
  private String label;

  public OtpUri() {
  }

  public static Account parse(String str) {
    Account account = null;
    OtpParser tok = new OtpParser(str, "&");
    String param;
    Hashtable table = new Hashtable();
    while ((param = tok.nextToken()) != null) {
      // The token is split at the first "=", so a value may itself contain "=". A token with no
      // "=" makes substring throw here, outside the try below, and that exception reaches the
      // caller. A repeated key keeps its last value.
      int pos = param.indexOf("=");
      String key = param.substring(0, pos);
      String value = param.substring(pos + 1);
      table.put(key, value);
    }
    String version = (String) table.get("version");
    try {
      // A missing version or "1.0" means the hex layout, and "1.1" or "2.0" means the URL-encoded
      // one; any other version gives null.
      if (version == null || version.equals("1.0")) {
        account = parseVersion1(table);
      } else if (version.equals("2.0") || version.equals("1.1")) {
        account = parseVersion2(table);
      } else {
        account = null;
      }
    } catch (Exception e) {
      account = null;
    }

    return account;
  }

  public static String format(Account account) {
    return formatVersion2(account);
  }

  private static Account parseVersion1(Hashtable table) {
    Account account = null;
    String cardText = (String) table.get("card");
    // In version 1 the card is hex text whose decoded form is the Account's serialized data.
    byte[] buff = HexUtil.fromHex(cardText);
    String data = new String(buff);
    try {
      account = new Account(data);
    } catch (Exception e) {
      throw new RuntimeException("Error parsing account - " + e.getMessage());
    }
    account.version = "1.0";
    Enumeration en = table.keys();
    String value;
    while (en.hasMoreElements()) {
      String key = (String) en.nextElement();
      if (key.equals("card")) {
        continue;
      } else if (key.equals("version")) {
        continue;
      }
      value = (String) table.get(key);
      buff = HexUtil.fromHex(value);
      // Every value, like the card, is hex-decoded with the platform default charset.
      if (key.equals("userid")) {
        account.accountId = new String(buff);
      } else if (key.equals("domain")) {
        account.ns = new String(buff);
      } else if (key.equals("org")) {
        account.org = new String(buff);
      } else if (key.equals("name")) {
        account.name = new String(buff);
      } else if (key.equals("algo")) {
        account.algo = new String(buff);
      } else if (key.equals("logoUrl")) {
        account.logoUrl = new String(buff);
      } else if (key.equals("provUrl")) {
        account.provUrl = new String(buff);
        // provUrl fills both URL fields, as the version 2 reader does.
        account.provisioningURL = new String(buff);
      } else if (key.equals("uses")) {
        account.uses = Integer.parseInt(new String(buff));
      } else if (key.equals("begin")) {
        account.creationTime = Long.parseLong(new String(buff));
      } else if (key.equals("end")) {
        account.expiryTime = Long.parseLong(new String(buff));
      } else if (key.equals("last")) {
        account.lastUsed = Long.parseLong(new String(buff));
      } else {
        try {
          account.setAttribute(key, new String(buff));
        } catch (OTPException e) {
          throw new RuntimeException("Error parsing account - " + e.getMessage());
        }
      }
      // This runs only after a key other than card or version; with no such key, the field keeps
      // whatever the Account constructor set.
      account.isResetSupported = false;
    }
    return account;
  }

  private static Account parseVersion2(Hashtable table) {
    Account account = null;
    String cardText = (String) table.get("card");
    String data = null;
    try {
      // In version 2 the card is URL-encoded, and decoding it yields the serialized Account.
      data = DebugLogger.urlDecode(cardText);
      account = new Account(data);
    } catch (Exception e) {
      throw new RuntimeException("Error parsing account" + e.getMessage());
    }
    Enumeration en = table.keys();
    while (en.hasMoreElements()) {
      String key = (String) en.nextElement();
      if (key.equals("card")) {
        continue;
      } else if (key.equals("version")) {
        continue;
      }

      String value = (String) table.get(key);
      try {
        value = DebugLogger.urlDecode(value);
      } catch (UnsupportedEncodingException e) {
        throw new RuntimeException("Error parsing account - " + e.getMessage());
      }

      // Keys are case-sensitive. Unknown keys become attributes; a reserved name in another case,
      // like "domain", is refused.
      if (key.equals("Domain")) {
        account.ns = value;
      } else if (key.equals("Name")) {
        account.name = value;
      } else if (key.equals("Creation")) {
        account.creationTime = Long.parseLong(value);
      } else if (key.equals("Expiry")) {
        account.expiryTime = Long.parseLong(value);
      } else if (key.equals("Last")) {
        account.lastUsed = Long.parseLong(value);
      } else if (key.equals("Uses")) {
        account.uses = Integer.parseInt(value);
      } else if (key.equals("ProvUrl")) {
        account.provUrl = value;
        account.provisioningURL = value;
      } else if (key.equals("LogoUrl")) {
        account.logoUrl = value;
      } else if (key.equals("RSUP")) {
        account.isResetSupported = "true".equalsIgnoreCase(value);
        // RSUP and PVER set their typed fields and are also stored raw in att.
        account.att.put(key, value);
      } else if (key.equals("PVER")) {
        account.protocolVersion = value;
        account.att.put(key, value);
      } else {
        try {
          account.setAttribute(key, value);
        } catch (Exception e) {
          throw new RuntimeException("Error parsing account - " + e.getMessage());
        }
      }
    }
    // The version is set after the loop, so a "1.1" input also comes back marked "2.0".
    account.version = "2.0";
    return account;
  }

  /**
   * The output order is: version, card, every attribute, then the fixed fields, each as
   * key=value&. Numeric fields are always written because concatenation turns them into text. Null
   * strings are dropped by formatParam.
   */
  private static String formatVersion2(Account account) {
    String data = null;
    try {
      data = account.getString();
    } catch (Exception e) {
      throw new RuntimeException("Error formatting account - " + e.getMessage());
    }
    StringBuffer buff = new StringBuffer();
    buff.append("version=2.0&");
    buff.append(formatParam("card", data));
    Enumeration en = account.getAttributeNames();
    while (en.hasMoreElements()) {
      String key = (String) en.nextElement();
      try {
        buff.append(formatParam(key, account.getAttribute(key)));
      } catch (OTPException e) {
        throw new RuntimeException("Error formatting account - " + e.getMessage());
      }
    }
    buff.append(formatParam("Domain", account.ns));
    buff.append(formatParam("Name", account.name));
    buff.append(formatParam("Creation", account.creationTime + ""));
    buff.append(formatParam("Expiry", account.expiryTime + ""));
    buff.append(formatParam("Last", account.lastUsed + ""));
    buff.append(formatParam("Uses", account.uses + ""));
    buff.append(formatParam("ProvUrl", account.provUrl));
    buff.append(formatParam("LogoUrl", account.logoUrl));
    buff.append(formatParam("PVER", account.protocolVersion));
    buff.append(formatParam("RSUP", account.isResetSupported + ""));

    // This removes the trailing "&"; the buffer always starts with "version=2.0&", so there is
    // always a character to delete.
    buff.deleteCharAt(buff.length() - 1);
    return buff.toString();
  }

  /**
   * The value is URL-encoded as UTF-8, so a name "A B" becomes "Name=A+B&"; a null value writes
   * nothing, not even the key.
   */
  private static String formatParam(String key, String value) {
    if (value == null) {
      return "";
    }
    try {
      return key + "=" + URLEncoder.encode(value, "UTF-8") + "&";
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException("Error formatting account - " + e.getMessage());
    }
  }

  public OtpUri(String uri) throws UriParseException {
    String work = uri;
    int[] tok = new int[7];

    // Without "://" the scheme is empty and the whole string is treated as the rest of the URI.
    tok[0] = work.indexOf("://");
    if (tok[0] == -1) {
      scheme = "";
    } else {
      scheme = work.substring(0, tok[0]);
      work = work.substring(tok[0] + 3);
    }
    scheme = scheme.toLowerCase();

    // The leading space puts a start marker at position 0, so the label begins at position 1.
    work = " " + work;
    tok[1] = 0;
    tok[2] = work.indexOf(":", tok[1]);
    tok[3] = work.indexOf("/", tok[1]);
    // Part 4 begins at whichever of "?" and ";" comes first, and -1 marks an absent delimiter.
    int t1 = work.indexOf("?", tok[1]);
    int t2 = work.indexOf(";", tok[1]);

    if (t1 == -1) {
      tok[4] = t2;
    } else {
      if (t2 == -1)
        tok[4] = t1;
      else if (t1 < t2)
        tok[4] = t1;
      else
        tok[4] = t2;
    }
    tok[5] = work.length();
    try {
      label = extractPart(work, 1, tok);
      // the remaining parts are only extracted to validate the uri
      extractPart(work, 2, tok);
      // A ":" after the first "/" ends part 2 at an earlier position than it starts, so substring
      // throws and this becomes a UriParseException.
      extractPart(work, 3, tok);
      extractPart(work, 4, tok);
    } catch (Exception e) {
      throw new UriParseException(e.getMessage());
    }
  }

  /**
   * A part runs from just after its marker to the next marker in index order, not in position
   * order. tok[5] always holds the length, so the search stops there at the latest. An absent
   * marker gives "".
   */
  private static String extractPart(String work, int tokIndex, int[] tok) {
    if (tok[tokIndex] == -1)
      return "";
    String res = null;
    for (int i = tokIndex + 1; i < tok.length; i++) {
      if (tok[i] != -1) {
        res = work.substring(tok[tokIndex] + 1, tok[i]);
        break;
      }
    }
    if (res == null)
      res = "";
    return res;
  }

  public String getLabel() {
    return this.label;
  }
}
