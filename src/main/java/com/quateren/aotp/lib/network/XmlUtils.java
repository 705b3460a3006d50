package com.quateren.aotp.lib.network;

import java.util.Hashtable;

final class XmlUtils {

    /**
     * Reads the integer between "::PTYP=" and the next "::". It returns 0 for null input, a
     * missing marker or a value that is not a number.
     */
    public static int parsePtyp(String s)
    {
        if(s == null)
        {
            NetworkOtpComm.log("Null xml");
            return 0;
        }
        try
        {
            String s3 = "::PTYP=";
            int i = s.indexOf(s3);
            // When the marker is missing, i is -1 and the search starts early. The i < 0 test
            // below still rejects that case.
            int k = s.indexOf("::", i + s3.length());
            if(i < 0 || k < 0)
            {
                NetworkOtpComm.log("No PTYP found in card string, reverting to default");
                throw new Exception("No PTYP found in card string");
            }
            String s1 = s.substring(i + s3.length(), k);
            int j;
            try
            {
                j = Integer.parseInt(s1);
                return j;
            }
            catch(Exception exception1) { }
            return 0;
        }
        catch(Exception exception) { }
        return 0;
    }

    /**
     * Returns 0 for roaming cards, -1 when there is no "::MPL_=" marker, and 0 when the value is
     * not a number. Any other failure, such as having no roam node, gives defaultValue, which is
     * 4.
     */
    public static int parseMpl(String s)
    {
        if(s == null)
        {
            NetworkOtpComm.log("Null xml");
            return 0;
        }
        try
        {
            String s3 = XmlUtils.getXmlNodeValue(s, "roam");
            // getXmlNodeValue returns null for a null node name or a null document, and the
            // exception that follows leads to defaultValue.
            if(s3.equalsIgnoreCase("true"))
                return 0;
            s3 = "::MPL_=";
            int i = s.indexOf(s3);
            int k = s.indexOf("::", i + s3.length());
            if(i < 0 || k < 0)
            {
                return -1;
            }
            String s1 = s.substring(i + s3.length(), k);
            int j;
            try
            {
                j = Integer.parseInt(s1);
                return j;
            }
            catch(Exception exception1) { }
            return 0;
        }
        catch(Exception exception) { }
        return defaultValue;
    }

    /**
     * Tag matching ignores case, but the text returned comes from the original string. Nested or
     * repeated tags are not handled: the first opening tag is paired with the first closing tag.
     */
    public static String getXmlNodeValue(String s, String s1)
    {
        if(s == null)
        {
            NetworkOtpComm.log("Null xml");
            return null;
        }
        if(s1 == null)
        {
            NetworkOtpComm.log("Null node");
            return null;
        }
        String s6 = s.toLowerCase();
        s1 = s1.toLowerCase();
        String s8 = "";
        String s4 = (new StringBuilder()).append("<").append(s1).append(">").toString();
        String s3 = (new StringBuilder()).append("</").append(s1).append(">").toString();
        try
        {
            int i = s6.indexOf(s4);
            if(i < 0)
                return s8;
            // If there is no closing tag, k is -1, substring throws, and "" is returned.
            int k = s6.indexOf(s3);
            String s7 = s.substring(i + s4.length(), k);
            return s7;
        }
        catch(Exception exception)
        {
            return "";
        }
    }

    /**
     * Finds the first "<s1" tag and returns the text between s2=" and the next quote inside it. It
     * returns null when either is missing.
     */
    public static String getXmlAttribute(String s, String s1, String s2)
    {
        if(s == null)
        {
            NetworkOtpComm.log("Null data");
            return null;
        }
        try
        {
            int i = s.indexOf((new StringBuilder()).append("<").append(s1).toString());
            int k = s.indexOf(">", i);
            // The search looks for s2 anywhere inside the tag text, so a longer attribute name
            // that contains s2 can match first.
            String s6 = s.substring(i + s1.length() + 1, k);
            i = s6.indexOf(s2);
            if(i == -1)
                return null;
            String s4 = s6.substring(i + s2.length() + 2, s6.indexOf("\"", i + s2.length() + 2));
            return s4;
        }
        catch(Exception exception) { }
        return null;
    }

	/**
	 * Adds a <s2>s3</s2> element just before "</response>". It returns null when "</response>" is
	 * missing, because substring then throws.
	 */
	public static String insertElement(String s1, String s2, String s3) {
		try {
			int pos = s1.indexOf("</response>");
			String s4 = s1.substring(0, pos);
			s4 = (new StringBuilder(String.valueOf(s4))).append("<").append(s2).append(">").append(s3).append("</").append(s2).append(">").append("</response>").toString();
			return s4;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

    public static String normalizeUrl(String s)
    {
        String as[] = {
            "biz", "com", "edu", "gov", "info", "mil", "mobi", "net", "org"
        };
        Hashtable hashtable = new Hashtable();
        // Neither the TLD table nor the digit scan below changes the result.
        Integer integer = new Integer(1);
        for(int i = 0; i < as.length; i++)
            hashtable.put(as[i], integer);

        String s2 = "https";
        boolean flag = false;
        String s6 = "/otp/cprov";
        int j = s.indexOf("://");
        if(j > 0)
        {
            s2 = s.substring(0, j);
            s = s.substring(j + 3);
            flag = true;
        }
        j = s.indexOf('/');
        String s4;
        if(j > 0)
        {
            s4 = s.substring(0, j).toLowerCase();
            s6 = s.substring(j);
            if(s6.equals("/"))
                s6 = "/otp/cprov";
        } else
        {
            s4 = s.toLowerCase();
        }
        if(s4.length() == 0)
            s4 = "otp.provider.example";
        String s7 = "";
        j = s4.indexOf(':');
        if(j > 0)
        {
            s7 = s4.substring(j);
            s4 = s4.substring(0, j);
            // Plain http is used only when no scheme was given and the port ends in 80.
            if(!flag && s7.endsWith("80"))
                s2 = "http";
        }
        int k = s4.lastIndexOf('.');
        if(k > 0)
        {
            String s5 = s4.substring(k + 1);
            int l = s5.length();
            for(j = 0; j < l; j++)
            {
                char c = s5.charAt(j);
                if(c < '0' || c > '9')
                    break;
            }

        }
        return (new StringBuilder()).append(s2).append("://").append(s4).append(s7).append(s6).toString();
    }

    private static int defaultValue = 4;

}
