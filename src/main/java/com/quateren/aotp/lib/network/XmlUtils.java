/*
 * String-based helpers for provisioning XML and URLs that work without an XML parser. Tag and
 * attribute lookups use indexOf and substring, and card values are read from "::NAME=value::"
 * markers. Failures mostly turn into fallback values (0, -1, 4, "" or null) instead of exceptions,
 * so callers must check results. normalizeUrl builds a full provisioning URL from partial input.
 */
package com.quateren.aotp.lib.network;

import java.util.Hashtable;

final class XmlUtils {

    /**
     * Reads the integer between "::PTYP=" and the next "::"; for example "::PTYP=3::" gives 3. A
     * null string, a missing marker or a non-numeric value all give 0.
     */
    public static int parsePtyp(String xml)
    {
        if(xml == null)
        {
            NetworkOtpComm.log("Null xml");
            return 0;
        }
        try
        {
            String marker = "::PTYP=";
            int i = xml.indexOf(marker);
            int k = xml.indexOf("::", i + marker.length());
            if(i < 0 || k < 0)
            {
                NetworkOtpComm.log("No PTYP found in card string, reverting to default");
                throw new Exception("No PTYP found in card string");
            }
            String value = xml.substring(i + marker.length(), k);
            try
            {
                return Integer.parseInt(value);
            }
            catch(Exception exception1) { }
            return 0;
        }
        catch(Exception exception) { }
        return 0;
    }

    /**
     * Returns 0 when the roam node reads true, otherwise the integer after "::MPL_="; for example
     * "::MPL_=6::" gives 6. A missing marker gives -1, a non-numeric value gives 0, and an
     * exception inside the block gives defaultValue.
     */
    public static int parseMpl(String xml)
    {
        if(xml == null)
        {
            NetworkOtpComm.log("Null xml");
            return 0;
        }
        try
        {
            String roam = XmlUtils.getXmlNodeValue(xml, "roam");
            if(roam.equalsIgnoreCase("true"))
                return 0;
            String marker = "::MPL_=";
            int i = xml.indexOf(marker);
            int k = xml.indexOf("::", i + marker.length());
            if(i < 0 || k < 0)
            {
                return -1;
            }
            String value = xml.substring(i + marker.length(), k);
            try
            {
                return Integer.parseInt(value);
            }
            catch(Exception exception1) { }
            return 0;
        }
        catch(Exception exception) { }
        return defaultValue;
    }

    /**
     * Matches tags case-insensitively on a lowercased copy but cuts the text from the original, so
     * the value keeps its case. A missing open or close tag gives "", while null xml or node gives
     * null; an open tag carrying attributes does not match.
     */
    public static String getXmlNodeValue(String xml, String node)
    {
        if(xml == null)
        {
            NetworkOtpComm.log("Null xml");
            return null;
        }
        if(node == null)
        {
            NetworkOtpComm.log("Null node");
            return null;
        }
        String lowerXml = xml.toLowerCase();
        node = node.toLowerCase();
        String openTag = "<" + node + ">";
        String closeTag = "</" + node + ">";
        try
        {
            int i = lowerXml.indexOf(openTag);
            if(i < 0)
                return "";
            int k = lowerXml.indexOf(closeTag);
            return xml.substring(i + openTag.length(), k);
        }
        catch(Exception exception)
        {
            return "";
        }
    }

    /**
     * Finds the first "<element" tag and returns the text between attribute=" and the next quote
     * inside it. It returns null when either is missing.
     */
    public static String getXmlAttribute(String xml, String element, String attribute)
    {
        if(xml == null)
        {
            NetworkOtpComm.log("Null data");
            return null;
        }
        try
        {
            int i = xml.indexOf("<" + element);
            int k = xml.indexOf(">", i);
            // The search looks for attribute anywhere inside the tag text, so a longer attribute
            // name that contains it can match first.
            String tag = xml.substring(i + element.length() + 1, k);
            // Example: for <response xmlns="urn:2.0"> the tag text is ' xmlns="urn:2.0"', the
            // match is at 1, the value starts at 1+5+2 = 8, just past =", and ends at the next
            // quote, giving urn:2.0.
            i = tag.indexOf(attribute);
            if(i == -1)
                return null;
            return tag.substring(i + attribute.length() + 2, tag.indexOf("\"", i + attribute.length() + 2));
        }
        catch(Exception exception) { }
        return null;
    }

	/**
	 * Adds a <element>value</element> element just before "</response>". It returns null when
	 * "</response>" is missing, because substring then throws.
	 */
	public static String insertElement(String xml, String element, String value) {
		try {
			int pos = xml.indexOf("</response>");
			// Anything after the first </response> is dropped, since only the prefix before it is
			// kept and a fresh closing tag is appended.
			return xml.substring(0, pos) + "<" + element + ">" + value + "</" + element + ">" + "</response>";
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

    public static String normalizeUrl(String url)
    {
        String tlds[] = {
            "biz", "com", "edu", "gov", "info", "mil", "mobi", "net", "org"
        };
        Hashtable tldTable = new Hashtable();
        Integer one = new Integer(1);
        for(int i = 0; i < tlds.length; i++)
            tldTable.put(tlds[i], one);

        String scheme = "https";
        boolean hasScheme = false;
        String path = "/otp/cprov";
        int j = url.indexOf("://");
        if(j > 0)
        {
            scheme = url.substring(0, j);
            url = url.substring(j + 3);
            hasScheme = true;
        }
        j = url.indexOf('/');
        String host;
        if(j > 0)
        {
            host = url.substring(0, j).toLowerCase();
            path = url.substring(j);
            if(path.equals("/"))
                path = "/otp/cprov";
        } else
        {
            host = url.toLowerCase();
        }
        if(host.length() == 0)
            host = "otp.provider.example";
        String port = "";
        j = host.indexOf(':');
        if(j > 0)
        {
            port = host.substring(j);
            host = host.substring(0, j);
            if(!hasScheme && port.endsWith("80"))
                scheme = "http";
        }
        int k = host.lastIndexOf('.');
        if(k > 0)
        {
            String tld = host.substring(k + 1);
            int l = tld.length();
            for(j = 0; j < l; j++)
            {
                char c = tld.charAt(j);
                if(c < '0' || c > '9')
                    break;
            }

        }
        return scheme + "://" + host + port + path;
    }

    /**
     * parseMpl returns this only when its block throws.
     */
    private static int defaultValue = 4;

}
