/*
 * Thin wrapper over a java.security.MessageDigest that XorMask drives through reset, update and
 * digest, plus a static helper that decodes XML character entities.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digest {
    /**
     * Set only by the int constructor; the no-argument constructor leaves it null.
     */
    private MessageDigest digest;

    public void update(byte[] data) {
        digest.update(data, 0, data.length);
    }

    /**
     * As with any MessageDigest, producing the hash also resets it for the next use.
     */
    public byte[] digest() {
        return digest.digest();
    }

    public void reset() {
        digest.reset();
    }

    // Type 1 is SHA-1; any other type is rejected
    public Digest(int algorithm) {
        // A missing provider is swallowed here and reported by the null check below with the same
        // message as an unknown type.
        try {
            if (algorithm == 1) {
                digest = MessageDigest.getInstance("SHA-1");
            }
        } catch (NoSuchAlgorithmException ex) {
        }

        if (digest == null) {
            throw new RuntimeException("Digest type " + algorithm + " not supported");
        }
    }

    public Digest() {
    }

    /**
     * Decodes the five predefined XML entities; an unrecognized '&' is copied as-is and scanning
     * resumes after it, e.g. "a&lt;b&x" becomes "a<b&x".
     */
    public static String unescapeXml(String text) {
        // Fast path returns the same string when it contains no '&' to decode.
        if (text.indexOf('&') == -1) {
            return text;
        }

        StringBuffer result = new StringBuffer();
        int lastIndex = 0;
        int index = 0;

        while ((index = text.indexOf('&', index)) != -1) {
            result.append(text.substring(lastIndex, index));

            if (text.startsWith("&lt;", index)) {
                result.append('<');
                index += 4;
            } else if (text.startsWith("&amp;", index)) {
                result.append('&');
                index += 5;
            } else if (text.startsWith("&gt;", index)) {
                result.append('>');
                index += 4;
            } else if (text.startsWith("&quot;", index)) {
                result.append('"');
                index += 6;
            } else if (text.startsWith("&apos;", index)) {
                result.append('\'');
                index += 6;
            } else {
                result.append('&');
                index++;
            }

            // lastIndex marks where the next run of literal text begins.
            lastIndex = index;
        }

        result.append(text.substring(lastIndex));
        return result.toString();
    }
}
