package unnamed;

import java.util.Vector;

import org.apache.regexp.RE;

/**
 * Normalizes a host name to its registrable domain, prefixed with a dot, using the public suffix lists.
 */

public final class OTP_DomainNormalizer {
    static private PublicSuffixList domainLists = null;

    public static String normalize(final String s) {
        /**
         * Load the public suffix lists on first use
         */
        try {
            if (domainLists == null) {
                domainLists = new PublicSuffixList();
            }
            // Null or blank input returns null; the suffix lists are loaded before this check, so
            // even such calls pay the first-use load.
            if (s == null || s.trim().length() == 0) {
                return null;
            }
            // Ideographic and full-width full stops become ".".
            String normalized_str = replaceAll(s, "\\.|\u3002|\uff0e|\uff61", ".");
            String result_domain = null;

            if (normalized_str != null && normalized_str.trim().length() != 0) {
                String second_step1_ret = replaceAll(normalized_str.trim().toLowerCase(), "\\.|\u3002|\uff0e|\uff61", ".");

                /**
                 * Check if the domain is semantically correct and within acceptable length restrictions.
                 * The allowable characters are letters, digits, dots, hyphens and underscores.
                 */
                boolean domainSemanticallyCorrect = false;
                if (second_step1_ret != null && second_step1_ret.trim().length() != 0) {
                    String domsepformat_ret = replaceAll(second_step1_ret.toLowerCase(), "\\.|\u3002|\uff0e|\uff61", ".").trim();

                    /**
                     * If the domain name length is greater than 253 characters, indicate error
                     */
                    if (domsepformat_ret.length() > 253) {
                        // Any rejected check leaves result_domain null, which drops to the
                        // fallback at the end rather than returning an error.
                        domainSemanticallyCorrect = false;
                    }
                    /**
                     * If the number of domain parts are greater than 127, indicate error
                     */
                    else if (split(domsepformat_ret, "\\.").length > 127) {
                        domainSemanticallyCorrect = false;
                    }
                    /**
                     * If the name contains spaces, indicate error
                     */
                    else if (split(domsepformat_ret, " ").length <= 1) {
                        /**
                         * If not all valid characters, indicate error
                         */
                        domainSemanticallyCorrect = true;
                        // Character.isLowerCase and isUpperCase accept non-ASCII letters too, so
                        // internationalized labels pass this check.
                        for (int j = 0; j < domsepformat_ret.length(); j++) {
                            char str2 = domsepformat_ret.charAt(j);
                            if (!((Character.isDigit(str2)) || (Character.isLowerCase(str2)) || (Character
                                    .isUpperCase(str2)) || (str2 == '_') || (str2 == '-') || (str2 == '.'))) {
                                domainSemanticallyCorrect = false;
                                break;
                            }
                        }
                    }
                }

                if (domainSemanticallyCorrect) {
                    /**
                     * A domain that is itself a public suffix has no registrable domain
                     */
                    boolean isPublicSuffix = false;
                    if (second_step1_ret != null && second_step1_ret.trim().length() != 0) {
                        String candidate = replaceAll(second_step1_ret.trim().toLowerCase(), "\\.|\u3002|\uff0e|\uff61", ".");
                        if (candidate.endsWith(".")) {
                            candidate = candidate.substring(0, candidate.length() - 1);
                        }
                        // An exception rule overrides both plain and wildcard rules, so a name
                        // listed there is never treated as a public suffix.
                        if (!PublicSuffixList.exceptionSuffixes.contains(candidate)) {
                            if (PublicSuffixList.suffixes.contains(candidate)) {
                                isPublicSuffix = true;
                            } else if (candidate.indexOf(".") != -1) {
                                // A wildcard rule on the parent makes any single label under it a
                                // public suffix, e.g. a rule on "ck" marks "foo.ck" as a suffix.
                                isPublicSuffix = PublicSuffixList.wildcardSuffixes.contains(splitLimit(candidate, "\\.", 2)[1]);
                            }
                        }
                    }

                    if (!isPublicSuffix) {
                        /*
                         * Walk from the left, dropping one label at a time, until the parent is a public suffix
                         * (or a wildcard rule / exception decides the registrable domain).
                         */
                        String sbridgename = second_step1_ret;
                        if (sbridgename.endsWith(".")) {
                            sbridgename = sbridgename.substring(0, sbridgename.length() - 1);
                        }
                        String previous = null;
                        String parent;
                        // Example with suffix "com": "a.b.example.com" steps to "b.example.com",
                        // then "example.com", whose parent "com" is a suffix, giving
                        // ".example.com".
                        for (String current = sbridgename; current.indexOf(".") != -1; current = parent) {
                            if (PublicSuffixList.exceptionSuffixes.contains(current)) {
                                result_domain = current;
                                break;
                            }
                            parent = splitLimit(current, "\\.", 2)[1];
                            if (previous != null) {
                                // Under a wildcard parent the child is itself a suffix, so the
                                // registrable domain is the name one label longer, kept in
                                // previous.
                                if (PublicSuffixList.wildcardSuffixes.contains(parent)) {
                                    result_domain = previous;
                                    break;
                                }
                            } else if (PublicSuffixList.wildcardSuffixes.contains(current)) {
                                // The whole input is a wildcard-rule name with nothing registrable
                                // below it, so the fallback decides.
                                break;
                            }
                            if (PublicSuffixList.suffixes.contains(parent)) {
                                result_domain = current;
                                break;
                            }
                            previous = current;
                        }
                    }
                }
            }

            if ((result_domain == null) || (result_domain.trim().length() == 0)) {
                // Fallback when no rule matched: keep one label as is, prefix a dot to two labels,
                // and drop only the first label for three or more.
                String eff_domain_norm[] = split(normalized_str, "\\.");

                if ((eff_domain_norm == null) || (eff_domain_norm.length == 1) || (eff_domain_norm.length == 0)) {
                    return normalized_str;
                }

                if (eff_domain_norm.length == 2)
                    return "." + normalized_str;
                else {
                    eff_domain_norm = splitLimit(normalized_str, "\\.", 2);
                    return "." + eff_domain_norm[1];
                }
            } else
                return "." + result_domain;
        } catch (Exception e) {
            // Any runtime failure returns the input unchanged, so callers cannot tell a normalized
            // result from an error.
            return s;
        }
    }

    private static String[] split(String s, String p) {
        String[] splittedStrings = null;
        // Each call has its own splitter, so concurrent calls do not interfere.
        RE splitter = new RE(p);
        splittedStrings = splitter.split(s);
        return splittedStrings;
    }

    /**
     * Splits on the pattern and puts everything after the first limit-1 pieces, delimiters
     * included, into the last slot; limit 0 also drops trailing empty pieces.
     */
    private static String[] splitLimit(String s, String p, int limit) {
        // Pieces of the split string
        String[] splittedStrings = null;
        RE splitter = new RE(p);
        String str = s;
        int limit1 = limit;
        Vector v = new Vector();
        //Matcher #1: search for the delimiter pattern
        int pos = 0;
        int arrLen = str.length();
        while (pos < arrLen) {
            if (splitter.match(str, pos)) {
                int start = splitter.getParenStart(0);
                int end = splitter.getParenEnd(0);
                // A zero-length match would otherwise never advance pos, so one character is
                // consumed to guarantee progress.
                if (end == pos) {

                    // Zero-length match at the end of previous token.
                    // Return a substring starting with the separator and
                    // advance the position to take it into consideration.
                    v.addElement(str.substring(pos, start + 1));
                    pos = end + 1;
                } else {
                    // Normal match - return a substring between the matches.
                    v.addElement(str.substring(pos, start));
                    pos = end;
                }
            } else {
                break;
            }
        }
        // Return the rest of the string
        v.addElement(str.substring(pos));

        splittedStrings = new String[v.size()];
        v.copyInto(splittedStrings);


        // A limit above the number of pieces is clamped, and zero or negative means no limit.
        if (limit > v.size()) {
            limit = v.size();
        }
        if (limit <= 0) {
            limit = v.size();
        }


        String[] sVector = new String[limit];
        //Constructing the split string based on the limit
        String str_split = "";
        // Concatenates the leading pieces without delimiters so the loop below can count how often
        // the last piece's text occurs earlier.
        for (int i = 0; i < (limit - 1); i++) {
            sVector[i] = splittedStrings[i];
            str_split = str_split + splittedStrings[i];
        }
        int delimCount = 0;
        int last_pos = 0;
        //Calculating the number of the times the delimiter has occured
        while ((str_split.length() > 0) && str_split.indexOf(splittedStrings[limit - 1]) != -1) {
            delimCount = delimCount + 1;
            str_split = str_split.substring(str_split.indexOf(splittedStrings[limit - 1]) + 1);
        }

        //Finding the position of the nth occurance of delimiter in the input string
        if (delimCount > 0) {
            for (int i = 0; i < delimCount; i++) {
                last_pos = (str.indexOf(splittedStrings[limit - 1], last_pos) + 1);
            }
        }
        //Setting the last position for the next substring()
        if (last_pos > 0) {
            // Skips earlier occurrences of the last piece so the remainder starts at the correct
            // instance in the original string.
            last_pos = s.indexOf(splittedStrings[limit - 1], last_pos + 1);

        } else {
            last_pos = limit - 1;
        }
        //Splitting and storing the rest of the string in the last array position.
        sVector[limit - 1] = s.substring(s.indexOf(splittedStrings[limit - 1], last_pos), s.length());


        if (limit1 == 0) {
            int resultSize = sVector.length;

            int i = sVector.length - 1;
            while ((i > 0) && sVector[i].equals("")) {
                resultSize--;
                i--;
            }

            String[] fl_out = sVector;

            sVector = new String[resultSize];
            for (int j = 0; j < resultSize; j++)
                sVector[j] = fl_out[j];
        }
        return sVector;
    }

    /**
     * Replaces every match of the regular expression v_pattern with v_replace.
     */
    private static String replaceAll(String v_orig, String v_pattern, String v_replace) {
        return new RE(v_pattern).subst(v_orig, v_replace);
    }
}
