/*
 * Stand-in for the provisioning server that the library talks to over HTTP: a small working
 * replacement for the tests and the README example, not the real server. It listens on this
 * machine only and answers the form posts that PostRequest sends with the XML that NetworkOtpComm
 * and AuthResponse read:
 *   reqtype=provisioning  checks uid and code against the users file and issues a card with a
 *                         fresh random key, sent masked with the activation code
 *   reqtype=uploadkey     accepts the roaming keys when otp is the TOTP of the issued key
 *   reqtype=softsync      gives its clock as syncvalue to a TOTP account it issued a card to
 * Start: java stubs/provisioning/ProvisioningServer.java PORT USERS_FILE [CLOCK_SKEW_SECONDS]
 * The users file has a line a user: uid activationCode algorithm minPinLength (hotp or totp).
 */
package provisioning;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class ProvisioningServer implements HttpHandler {
  /** uid -> {activationCode, algorithm, minPinLength} */
  private final Hashtable users = new Hashtable();
  /** uid -> the key of the last card issued to that user */
  private final Hashtable keys = new Hashtable();
  /** uid -> the roaming keys the user's device uploaded */
  private final Hashtable uploads = new Hashtable();
  private final SecureRandom random = new SecureRandom();
  private final long skewSeconds;
  private final HttpServer server;

  public ProvisioningServer(int port, String usersFile, long skewSeconds) throws IOException {
    this.skewSeconds = skewSeconds;
    BufferedReader in = new BufferedReader(new FileReader(usersFile));
    String line;
    while ((line = in.readLine()) != null) {
      StringTokenizer tok = new StringTokenizer(line);
      if (tok.countTokens() == 4 && !line.startsWith("#")) {
        users.put(tok.nextToken(), new String[] {tok.nextToken(), tok.nextToken(), tok.nextToken()});
      }
    }
    in.close();
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this);
    server.start();
  }

  public static void main(String[] args) throws IOException {
    ProvisioningServer s = new ProvisioningServer(Integer.parseInt(args[0]), args[1],
        args.length > 2 ? Long.parseLong(args[2]) : 0);
    System.out.println("Provisioning stand-in on http://localhost:" + s.getPort() + "/otp/cprov");
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  /** The roaming keys that uid's device uploaded with an accepted passcode, or null. */
  public String uploadedKeys(String uid) {
    return (String) uploads.get(uid);
  }

  /** Seconds on this server's clock: the system clock plus the skew. */
  long clock() {
    return System.currentTimeMillis() / 1000 + skewSeconds;
  }

  public void handle(HttpExchange exchange) throws IOException {
    InputStream is = exchange.getRequestBody();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    int c;
    while ((c = is.read()) != -1) {
      body.write(c);
    }
    Hashtable form = new Hashtable();
    StringTokenizer pairs = new StringTokenizer(body.toString("UTF-8"), "&");
    while (pairs.hasMoreTokens()) {
      String pair = pairs.nextToken();
      int eq = pair.indexOf('=');
      if (eq > 0) {
        form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    byte[] out = answer(form).getBytes("UTF-8");
    exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
    exchange.sendResponseHeaders(200, out.length);
    OutputStream os = exchange.getResponseBody();
    os.write(out);
    os.close();
  }

  synchronized String answer(Hashtable form) {
    String type = (String) form.get("reqtype");
    String uid = (String) form.get("uid");
    if ("softsync".equals(type) && uid != null) {
      // the account id is user::org::namespace
      uid = uid.substring(0, uid.indexOf("::") < 0 ? uid.length() : uid.indexOf("::"));
    }
    String[] user = uid == null ? null : (String[]) users.get(uid);
    if (user == null) {
      return failure("Unknown user", "1");
    }
    if ("provisioning".equals(type)) {
      if (!user[0].equals(form.get("code"))) {
        return failure("Wrong activation code", "2");
      }
      byte[] key = new byte[20];
      random.nextBytes(key);
      keys.put(uid, key);
      String cs = "::TYPE=" + user[1] + "::USER=" + uid + "::ORG_=Example::UIDS=" + uid
          + "::UDK_=" + hex(xorMask(key, user[0].getBytes())) + "::MPL_=" + user[2]
          + "::PTYP=1::DIGS=" + ("totp".equals(user[1]) ? "8::TVAR=0::TSTP=30::" : "6::CTR_=0000000000000000::");
      return "<response xmlns=\"urn:otp:prov:2.0\"><status>success</status><aid>" + uid
          + "</aid><displayName>" + uid + "</displayName><logoUrl>http://localhost/logo.png</logoUrl>"
          + "<algoType>" + user[1] + "</algoType><cs>" + cs + "</cs><roam>false</roam>"
          + "<resetsupport>true</resetsupport><utc>" + clock() + "</utc></response>";
    }
    boolean totp = "totp".equals(user[1]) && keys.get(uid) != null;
    if ("uploadkey".equals(type) && totp && accepts(uid, (String) form.get("otp"))) {
      uploads.put(uid, "" + form.get("keys"));
      return "<response><status>success</status></response>";
    }
    if ("softsync".equals(type) && totp) {
      return "<response><status>success</status><syncvalue>" + clock() + "</syncvalue></response>";
    }
    return failure("Request refused", "3");
  }

  /** True when otp is the TOTP of the key issued to uid at this server's clock, a step either side. */
  public synchronized boolean accepts(String uid, String otp) {
    byte[] key = (byte[]) keys.get(uid);
    for (long step = clock() / 30 - 1; key != null && step <= clock() / 30 + 1; step++) {
      if (totp(key, step).equals(otp)) {
        return true;
      }
    }
    return false;
  }

  private static String failure(String msg, String errcode) {
    return "<response><status>failure</status><msg>" + msg + "</msg><errcode>" + errcode
        + "</errcode></response>";
  }

  /** RFC 6238 with HMAC-SHA1 and eight digits, for the given 30-second step. */
  static String totp(byte[] key, long step) {
    try {
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(new SecretKeySpec(key, "HmacSHA1"));
      byte[] counter = new byte[8];
      for (int i = 7; i >= 0; i--, step >>>= 8) {
        counter[i] = (byte) step;
      }
      byte[] h = mac.doFinal(counter);
      int o = h[h.length - 1] & 0xf;
      int bin = (h[o] & 0x7f) << 24 | (h[o + 1] & 0xff) << 16 | (h[o + 2] & 0xff) << 8 | (h[o + 3] & 0xff);
      String digits = "0000000" + (bin % 100000000);
      return digits.substring(digits.length() - 8);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** XORs data with SHA-1(mask || 4-byte big-endian block counter), block after block. */
  static byte[] xorMask(byte[] data, byte[] mask) {
    try {
      MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
      byte[] out = new byte[data.length];
      byte[] block = null;
      for (int i = 0; i < data.length; i++) {
        if (i % 20 == 0) {
          int n = i / 20;
          sha1.update(mask);
          block = sha1.digest(new byte[] {(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        }
        out[i] = (byte) (data[i] ^ block[i % 20]);
      }
      return out;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private static String hex(byte[] b) {
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < b.length; i++) {
      s.append(Integer.toHexString((b[i] & 0xff) | 0x100).substring(1).toUpperCase());
    }
    return s.toString();
  }
}
