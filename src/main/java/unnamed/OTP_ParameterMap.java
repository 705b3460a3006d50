/*
 * Holds string parameters parsed from text such as "::A=1::B=2::". Each "::" token is split at
 * "=", and tokens lacking a key or a value are dropped. serialize writes the map back in that
 * form, in Hashtable key order.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public class OTP_ParameterMap {
    private Hashtable map;

    public OTP_ParameterMap() {
    }

    /**
     * A "PAN_" entry is also stored as "UID_", and "PANS" as "UIDS", keeping the original key too.
     */
    public OTP_ParameterMap(String s) {
        map = new Hashtable();
        OtpParser tp = new OtpParser(s, "::");
        String s1;
        while ((s1 = tp.nextToken()) != null) {
            OtpParser t1 = new OtpParser(s1, "=");
            String s2 = t1.nextToken();
            String s3 = t1.nextToken();
            if (s2 == null || s3 == null)
                continue;
            if (s2.equals("PAN_"))
                map.put("UID_", s3);
            else if (s2.equals("PANS"))
                map.put("UIDS", s3);
            map.put(s2, s3);
        }
    }

    public final String get(String s) {
        return (String) map.get(s);
    }

    /**
     * Null values are ignored, so put never clears a key; use remove for that.
     */
    public final void put(String s, String s1) {
        if (s1 == null)
            return;
        else {
            map.put(s, s1);
            return;
        }
    }

    public final void remove(String s) {
        map.remove(s);
    }

    public final String serialize() {
        Enumeration enumeration = map.keys();
        StringBuffer stringbuffer = new StringBuffer();
        while (enumeration.hasMoreElements()) {
            String s = (String) enumeration.nextElement();
            String s1 = get(s);
            if (s1 != null)
                stringbuffer.append("::").append(s + "=").append(s1);
        }

        // Output always ends with "::", and an empty map gives just "::".
        stringbuffer.append("::");
        return stringbuffer.toString();
    }
}
